/*
 * Syncs the MARCA table with the same two-step flow as the other sync classes here. An exclusions
 * query for the table since dataSinc decides whether the brand request uses dataSinc or the base
 * date, and the second element of the brand response is converted to the list.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.MarcaJson
import br.com.evvania.models.response.ResponseSidiApi

class MarcaREST: GenericRest<MarcaJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/marca/"
 }

    fun getJson(
        servidor: String,
        codUsuario: Int,
        context: Context,
        prefIdEmp: String, dataSinc: String): List<MarcaJson>? {

        // The second element of this response is read before any data request is made.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/MARCA/dataSinc/$dataSinc", context)

        // "1" means everything is fetched again from the base date
        responseData = if (responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://$servidor$URL_WS" + "dataSinc/01-01-1899", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS" + "dataSinc/${dataSinc}", context)
        }


        return convertJson(responseData.response[1], MarcaJson::class.java)
    }


}
