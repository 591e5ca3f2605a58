/*
 * Fetches financial entries for today's date on the device rather than for dataSinc, with no
 * exclusions request. getJson narrows the query to one cgcDestino and keeps only the first
 * converted entry, while getAllJson asks for every entry of the day. Both store the last response
 * in responseData.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson
import br.com.evvania.models.response.ResponseSidiApi
import java.text.SimpleDateFormat
import java.util.Date

class LancamentoFinanceiroREST: GenericRest<LancamentoFinanceiroJson> {
    lateinit var responseData: ResponseSidiApi

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/lancamentofinanceiro/"
    }

    fun getJson(
        servidor: String,
        cgcDestino: String,
        context: Context,
        prefIdEmp: String,
        dataSinc: String
    ): LancamentoFinanceiroJson? {

        // The format puts the month first, uses a two-digit month and day and a four-digit year
        // separated by dashes, and reads the device clock in its default time zone.
        val currentDate = SimpleDateFormat("MM-dd-yyyy").format(Date()).toString()

        responseData = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/lancamentofinanceiro/dataAtual/$currentDate/cgcDestino/$cgcDestino", context)
        val list = convertJson(responseData.response[1], LancamentoFinanceiroJson::class.java)
        // The result is null when convertJson gives null or an empty list.
        return list?.firstOrNull()
    }

    fun getAllJson(servidor: String,context: Context, prefIdEmp: String, dataSinc: String): List<LancamentoFinanceiroJson>? {

        val currentDate = SimpleDateFormat("MM-dd-yyyy").format(Date()).toString()

        responseData = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/lancamentofinanceiro/dataAtual/$currentDate", context)
        return convertJson(responseData.response[1], LancamentoFinanceiroJson::class.java)
    }
}
