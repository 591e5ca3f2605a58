/*
 * Fetches the items of one order from the sync service and parses them into PedidoItemJson
 * objects. A first GET asks whether PEDIDO_ITEM has deletions since dataSinc. The second element
 * of that reply decides whether the item request uses dataSinc or the fixed date 01-01-1899. Both
 * raw replies stay in the public lateinit fields, which are set only once getJson has run.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.PedidoItemJson
import br.com.evvania.models.response.ResponseSidiApi

class PedidoItemREST : GenericRest<PedidoItemJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/pedidoitem/"
    }

    override fun convertJson(data: String, classe: Class<PedidoItemJson>): List<PedidoItemJson>? {
        return super.convertJson(data, classe)
    }

    fun getJson(servidor: String, codUsuario: Int, context: Context, NumPed: Int, prefIdEmp: String, dataSinc: String) : List<PedidoItemJson>?{

        // Verifica se existe registros de exclusao na base de dados do Servidor.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/PEDIDO_ITEM/dataSinc/$dataSinc",context)
        if (responseExclusoes.response[1] == "1"){
            responseData = WebServiceCliente().get("http://$servidor$URL_WS${"codUser/"}$codUsuario/pedido/$NumPed/dataSinc/01-01-1899", context)
        }else{
            responseData = WebServiceCliente().get("http://$servidor$URL_WS${"codUser/"}$codUsuario/pedido/$NumPed/dataSinc/$dataSinc", context)
        }

        // Element 1 of the reply array holds the JSON text parsed here; both branches above assign
        // responseData first.
        return convertJson(responseData.response[1], PedidoItemJson::class.java)
    }
}
