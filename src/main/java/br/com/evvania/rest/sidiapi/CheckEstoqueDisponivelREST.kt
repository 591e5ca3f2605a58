/*
 * Gets a stock-check count for one sync date and turns the reply into one integer code. The raw
 * reply stays in responseData.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.response.ResponseSidiApi

class CheckEstoqueDisponivelREST {

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/checkestoque/"
    }

    lateinit var responseData: ResponseSidiApi

    fun getAllJson(servidor: String, context: Context, dataSinc: String):Int {

        responseData = WebServiceCliente().get("http://$servidor$URL_WS" + "dataSinc/" + dataSinc, context)

        var ret = 0

        // Status "200" with an empty body gives 0, and with body "15" gives 15. Any other status
        // gives -404. A non-numeric body makes parseInt throw NumberFormatException.
        if (responseData.response[0].equals("200", true)) {
            ret = if (responseData.response[1].equals("", true)) {
                0
            } else {
                Integer.parseInt(responseData.response[1])
            }
        }
        else
        {
            ret = -404
        }

        return ret
    }

}
