/*
 * Downloads city records for sync in two steps. It first queries the exclusions endpoint for table
 * CIDADE and the sync date. Then it fetches either every city or only those for that date, and
 * parses the reply body into CidadeJson objects through the inherited convertJson.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.CidadeJson
import br.com.evvania.models.response.ResponseSidiApi

class CidadeREST : GenericRest<CidadeJson> {

    lateinit var responseData: ResponseSidiApi
    /**
     * Holds the reply of the exclusions query; only its second entry decides which download runs.
     */
    lateinit var responseExclusoes: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String):List<CidadeJson>? {

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/CIDADE/dataSinc/" + dataSinc, context)

        // "1" from the exclusions call: reload the whole table since 01-01-1899
        if (responseExclusoes.response[1] == "1") {
            responseData =  WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/cidade/dataSinc/01-01-1899", context)
        }
        else
        {
            responseData =  WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/cidade/dataSinc/" + dataSinc, context)
        }

        // Only the body in the second entry of the reply is parsed; the status entry is not
        // checked here.
        return convertJson(responseData.response[1], CidadeJson::class.java)

    }

}
