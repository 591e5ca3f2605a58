/*
 * Syncs the grade rows of one order, pedido, for the user code stored in default shared
 * preferences. Each call rereads that code and queries PEDIDO_ITEM_GRADE exclusions since
 * dataSinc. Based on that answer, it requests the order's rows either since dataSinc or from the
 * base date, and convertJson turns the second element of the response into the list.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager
import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.PedidoItemGradeJson
import br.com.evvania.models.response.ResponseSidiApi

class PedidoItemGradeREST: GenericRest<PedidoItemGradeJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi
    /**
     * getJson overwrites this before its first use, so this initial value never reaches a URL.
     */
    private var codUser = "0"

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/pedidoitemgrade/"
    }

    fun getJson(
        context: Context,
        servidor: String,
        codUsuario: Int,
        pedido: Int,
        prefIdEmp: String,
        dataSinc: String
    ): List<PedidoItemGradeJson>? {
        // A missing key leaves the codUser segment empty.
        codUser = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_cod_usuario", "") ?: ""

        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/PEDIDO_ITEM_GRADE/dataSinc/$dataSinc", context)

        // "1" means everything is fetched again from the base date
        responseData = if (responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://$servidor$URL_WS"+ "codUser/$codUser/pedido/$pedido/dataSinc/01-01-1899", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS"+ "codUser/$codUser/pedido/$pedido/dataSinc/$dataSinc", context)
        }

        return convertJson(responseData.response[1], PedidoItemGradeJson::class.java)
    }

}
