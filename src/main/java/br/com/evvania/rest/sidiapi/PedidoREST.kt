/*
 * Syncs orders for the user code stored in preferences and uploads a single order. getJson asks
 * whether PEDIDO has deletions since dataSinc. If element 1 of that reply is "1", it clears the
 * company's local orders, items and grade rows, then requests orders since 01-01-1899; otherwise
 * it requests only those since dataSinc. postPedido sends the given JSON text to an endpoint keyed
 * by hash and returns the raw reply.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.dao.PedidoDao
import br.com.evvania.dao.PedidoItemDao
import br.com.evvania.dao.PedidoItemGradeDao
import br.com.evvania.models.apiSincronizacao.PedidoJson
import br.com.evvania.models.response.ResponseSidiApi

import java.sql.SQLException

class PedidoREST : GenericRest<PedidoJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi
    private var codUser = "0"

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/pedido/"
    }

    override fun convertJson(
        data: String,
        classe: Class<PedidoJson>
    ): List<PedidoJson>? {
        return super.convertJson(data, classe)
    }

    fun getJson(servidor: String, context: Context, prefIdEmp: String, dataSinc: String) : List<PedidoJson>?{
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing or null preference gives an empty code, which still goes into the URL after
        // codUser/.
        codUser = sharedPrefs.getString("pref_key_cod_usuario", "") ?: ""

        // Verifica se existe registros de exclusao na base de dados do Servidor.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/PEDIDO/dataSinc/$dataSinc",
            context
        )
        responseData = if (responseExclusoes.response[1] == "1"){
            // A SQLException only prints its trace, so the full download below still runs even if
            // deletion stopped partway.
            try {
                val pedidoDao = PedidoDao.getInstance(context)
                val pedidoItemDao = PedidoItemDao.getInstance(context)
                val pedidoItemGradeDao = PedidoItemGradeDao.getInstance(context)
                // Items and grade rows are deleted first, per idPedido, before the orders of
                // prefIdEmp are removed.
                pedidoDao.getListPedido(prefIdEmp, "").forEach { pedidoItemDao.DeletePedidoItem(it.idPedido); pedidoItemGradeDao.DeletePedidoItemGrade(it.idPedido) }
                pedidoDao.pedidoDeleteAllIdEmp(prefIdEmp)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            WebServiceCliente().get("http://$servidor$URL_WS${"codUser/"}${codUser}/dataSinc/01-01-1899", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS${"codUser/"}${codUser}/dataSinc/$dataSinc", context)
        }
        return convertJson(responseData.response[1], PedidoJson::class.java)
    }

    @Throws(Exception::class)
    fun postPedido(mPedidoJson: String, hash: String, servidor: String): Array<String>{

        val url = "http://$servidor/ws-sidi-mobile/public/sincronizar/insertpedido/hash/$hash"

        val response = WebServiceCliente().post(
            url,
            mPedidoJson
        )

        Log.i("Info","$url/$mPedidoJson")

        // The array is returned unparsed, and errors from post are not caught here, so they reach
        // the caller.
        return response.response
    }
}
