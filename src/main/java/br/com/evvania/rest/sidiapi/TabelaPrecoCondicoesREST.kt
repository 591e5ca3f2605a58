/*
 * Downloads price-table conditions for the representative whose CGC is stored in preferences.
 * getJson checks TABELA_PRECOS_CONDICOES for deletions since dataSinc. If element 1 of that reply
 * is "1", it first deletes the local conditions for prefId and then requests rows since
 * 01-01-1899; otherwise it requests only those since dataSinc. Element 1 of the chosen reply is
 * parsed into TabelaPrecoCondicoesJson objects.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.dao.TabelaPrecoCondicoesDao
import br.com.evvania.models.apiSincronizacao.TabelaPrecoCondicoesJson
import br.com.evvania.models.response.ResponseSidiApi

import java.sql.SQLException

class TabelaPrecoCondicoesREST : GenericRest<TabelaPrecoCondicoesJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi
    private var cgcRepresentante = ""

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/tabelaprecocond/"
    }

    override fun convertJson(data: String, classe: Class<TabelaPrecoCondicoesJson>): List<TabelaPrecoCondicoesJson>? {
        return super.convertJson(data, classe)
    }

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefId: String, dataSinc: String) : List<TabelaPrecoCondicoesJson>?{

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing or null preference yields an empty CGC, which is still placed after cgc/ in
        // the URL.
        cgcRepresentante = sharedPrefs.getString("pref_key_cgc_representante", "") ?: ""

        // Verifica se existe registros de exclusao na base de dados do Servidor.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/TABELA_PRECOS_CONDICOES/dataSinc/$dataSinc", context)

        responseData = if (responseExclusoes.response[1] == "1"){
            // A SQLException is only printed, so the full download below runs whether or not the
            // local delete succeeded.
            try {
                TabelaPrecoCondicoesDao.getInstance(context).DeleteTabelaPrecoCondicoes(prefId)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            WebServiceCliente().get("http://$servidor$URL_WS${"cgc/"}$cgcRepresentante/dataSinc/01-01-1899", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS${"cgc/"}$cgcRepresentante/dataSinc/$dataSinc", context)
        }
        return convertJson(responseData.response[1], TabelaPrecoCondicoesJson::class.java)
    }
}
