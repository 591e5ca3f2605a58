/*
 * Downloads available stock for a sync date in a single request, with no exclusions check. It
 * parses the reply body straight into EstoqueDisponivel objects, and the raw reply stays in
 * responseData.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.database.EstoqueDisponivel
import br.com.evvania.models.response.ResponseSidiApi

class EstoqueDisponivelREST : GenericRest<EstoqueDisponivel> {

    lateinit var responseData: ResponseSidiApi

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/estoque/"
    }

    fun getJson(servidor: String, context: Context, dataSinc: String):List<EstoqueDisponivel>? {

        responseData = WebServiceCliente().get("http://$servidor$URL_WS" + "dataSinc/" + dataSinc, context)

        return convertJson(responseData.response[1], EstoqueDisponivel::class.java)

    }
}
