/*
 * Downloads payment conditions for one user code. An exclusions query on CONDICAO_PAGAMENTO
 * chooses between a full and a date-limited download, and the reply body is parsed into
 * CondicaoPagamentoJson objects.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.CondicaoPagamentoJson
import br.com.evvania.models.response.ResponseSidiApi

class CondicaoPagamentoREST : GenericRest<CondicaoPagamentoJson> {

    companion object {
        /**
         * Base path ending in a slash, to which codUser/<code>/dataSinc/<date> is appended.
         */
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/condicaopagamento/"
    }

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String):List<CondicaoPagamentoJson>? {
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/CONDICAO_PAGAMENTO/dataSinc/" + dataSinc, context)

        // "1" from the exclusions call: reload the whole table since 01-01-1899
        if (responseExclusoes.response[1] == "1")
        {
            // For user 7 this builds .../condicaopagamento/codUser/7/dataSinc/01-01-1899; only the
            // date segment differs from the branch below.
            responseData =  WebServiceCliente().get("http://$servidor$URL_WS" + "codUser/" + codUsuario +  "/dataSinc/01-01-1899", context)
        }
        else
        {
            responseData =  WebServiceCliente().get("http://$servidor$URL_WS" + "codUser/" + codUsuario +  "/dataSinc/" + dataSinc, context)
        }
        // The body in the second entry of the reply is what gets parsed.
        return convertJson(responseData.response[1], CondicaoPagamentoJson::class.java)
    }

}
