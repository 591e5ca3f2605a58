/*
 * Fetches line types by letting the TIPO_LINHA exclusions endpoint decide the dataSinc and then
 * passing the data body to convertJson from GenericRest. No preference or CGC is read, so the data
 * URL carries only dataSinc.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.TipoLinhaJson
import br.com.evvania.models.response.ResponseSidiApi

class TipoLinhaREST : GenericRest<TipoLinhaJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<TipoLinhaJson>? {

        responseExclusoes = WebServiceCliente()
                .get("http://" + servidor + "/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/TIPO_LINHA" + "/dataSinc/" + dataSinc, context)

        // An exclusions body of "1" replaces dataSinc with a fixed early date, and otherwise the
        // caller's dataSinc is sent.
        if (responseExclusoes.response[1] == "1") {
            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "dataSinc/01-01-1899", context)
        } else {
            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "dataSinc/" + dataSinc, context)
        }
        return this.convertJson(responseData.response[1], TipoLinhaJson::class.java)
    }

    /*
       Constantes
    */

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/tipolinha/"
    }
}
