/*
 * Syncs the MODELOS table, filtered by the representative's cgc stored in default shared
 * preferences. The stored value is read again on each call. An exclusions query since dataSinc
 * then chooses between a request since dataSinc and one from the base date, and the second element
 * of the chosen response is converted to the list.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager
import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.ModelosJson
import br.com.evvania.models.response.ResponseSidiApi

class ModelosREST: GenericRest<ModelosJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi
    private var cgcRepresentante = ""

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/modelos/"
    }

    fun getJson(
        servidor: String,
        codUsuario: Int,
        context: Context,
        prefIdEmp: String, dataSinc: String): List<ModelosJson>? {
        // A missing key yields an empty string, which leaves an empty cgc path segment in both
        // URLs.
        cgcRepresentante = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_cgc_representante", "") ?: ""

        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/MODELOS/dataSinc/$dataSinc", context)

        // "1" means everything is fetched again from the base date
        responseData = if (responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://$servidor$URL_WS"+"cgc/$cgcRepresentante/dataSinc/01-01-1899", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS"+"cgc/$cgcRepresentante/dataSinc/$dataSinc", context)
        }

        return convertJson(responseData.response[1], ModelosJson::class.java)
    }

}
