/*
 * Syncs table CLASSIFICACAO with the same two-step pattern. An exclusions query for the sync date
 * picks between a full download and one limited to that date, and the chosen reply body is parsed
 * into ClassificacaoJson objects.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.ClassificacaoJson
import br.com.evvania.models.response.ResponseSidiApi

class ClassificacaoREST : GenericRest<ClassificacaoJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String ,dataSinc: String):List<ClassificacaoJson>? {
        // This must run before the data request, because its second entry decides which date is
        // sent below. Both replies remain in the fields after the call.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/CLASSIFICACAO/dataSinc/" + dataSinc, context)

        // "1" from the exclusions call: reload the whole table since 01-01-1899
        if (responseExclusoes.response[1] == "1")
        {
            responseData =  WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/classificacao/dataSinc/01-01-1899", context)
        }
        else
        {
            responseData =  WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/classificacao/dataSinc/" + dataSinc, context)
        }
        return convertJson(responseData.response[1], ClassificacaoJson::class.java)
    }
}
