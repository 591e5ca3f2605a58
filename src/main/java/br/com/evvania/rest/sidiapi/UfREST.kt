/*
 * Fetches UF rows by reading the representative CGC from shared preferences, checking the UF
 * exclusions endpoint to choose the dataSinc, and then requesting the data. The body is passed to
 * convertJson from GenericRest.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.UfJson
import br.com.evvania.models.response.ResponseSidiApi

class UfREST : GenericRest<UfJson> {

    /**
     * Both fields are lateinit and are assigned on each getJson call, so they hold the last call's
     * responses and throw if read before the first call.
     */
    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    private var cgcRepresentante = ""

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<UfJson>? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        cgcRepresentante = sharedPref.getString("pref_key_cgc_representante", "") ?: ""

        // GET tabela/UF
        responseExclusoes = WebServiceCliente()
                .get("http://" + servidor + "/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/UF" + "/dataSinc/" + dataSinc, context)

        // An exclusions body of "1" swaps dataSinc for a fixed early date, and anything else keeps
        // the caller's dataSinc.
        if (responseExclusoes.response[1] == "1") {
            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "dataSinc/01-01-1899", context)
        } else {
            responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "dataSinc/" + dataSinc, context)
        }

        // The body is converted regardless of the status held in response[0].
        return this.convertJson(responseData.response[1], UfJson::class.java)
    }

    /*
        Constantes
    */

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/uf/"
    }
}
