/*
 * Syncs price tables by reading the representative CGC from shared preferences and checking the
 * TABELA_PRECOS exclusions endpoint. When that endpoint answers "1", the local price tables for
 * the company are cleared and data is requested with a fixed early date instead of dataSinc. The
 * body is then handed to convertJson from GenericRest.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.dao.TabelaPrecosDao
import br.com.evvania.models.apiSincronizacao.TabelaPrecosJson
import br.com.evvania.models.response.ResponseSidiApi

import java.sql.SQLException

class TabelaPrecosREST : GenericRest<TabelaPrecosJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    private var cgcRepresentante = ""

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<TabelaPrecosJson>? {

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        cgcRepresentante = sharedPref.getString("pref_key_cgc_representante", "") ?: ""

        // GET tabela/TABELA_PRECOS
        responseExclusoes = WebServiceCliente()
                .get("http://" + servidor + "/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/TABELA_PRECOS" + "/dataSinc/" + dataSinc, context)

        if (responseExclusoes.response[1] == "1") {
            try {
                val Instance = TabelaPrecosDao.getInstance(context)
                // Deletion runs before the fetch, and an SQLException is only printed, so the
                // fetch still goes ahead.
                Instance.DeleteTabelaPrecos(prefIdEmp)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "cgc/" + cgcRepresentante + "/dataSinc/01-01-1899", context)
        } else {
            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "cgc/" + cgcRepresentante+ "/dataSinc/" + dataSinc, context)
        }

        // response[1] is passed on whatever response[0] holds, because the status is not checked
        // here.
        return this.convertJson(responseData.response[1], TabelaPrecosJson::class.java)
    }

    /*
        Constantes
     */

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/tabelapreco/"
    }
}
