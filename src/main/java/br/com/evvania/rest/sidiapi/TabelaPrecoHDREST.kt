/*
 * Fetches price table HD rows for the representative and parses them into TabelaPrecoHDJson
 * objects. getJson reads the representative CGC from default shared preferences, asks the
 * TABELA_PRECOS_HD exclusions endpoint which dataSinc to send, and then GETs the data URL. Parsing
 * is done here with Gson instead of GenericRest, and both responses remain in public fields after
 * the call.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.TabelaPrecoHDJson
import br.com.evvania.models.response.ResponseSidiApi

import com.google.gson.Gson
import com.google.gson.JsonParser

class TabelaPrecoHDREST {

    // Objeto recebido via REST
    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi
    private var  prefIdEmp = "1"
    private var cgcRepresentante = ""

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<TabelaPrecoHDJson>? {

        var list: List<TabelaPrecoHDJson>? = null
        this.prefIdEmp = prefIdEmp

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        cgcRepresentante = sharedPref.getString("pref_key_cgc_representante", "") ?: ""

        // GET tabela/TABELA_PRECOS_HD
        responseExclusoes = WebServiceCliente()
                .get("http://" + servidor + "/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/TABELA_PRECOS_HD" + "/dataSinc/" + dataSinc, context )

        val TabelaPrecoHDURL : String

        // An exclusions body of exactly "1" swaps the caller's dataSinc for a fixed early date,
        // and any other body keeps dataSinc.
        if (responseExclusoes.response[1] == "1") {
            TabelaPrecoHDURL = "http://" + servidor + URL_WS + "cgc/" + cgcRepresentante + "/dataSinc/01-01-1889"
        } else {
            TabelaPrecoHDURL = "http://" + servidor + URL_WS + "cgc/" + cgcRepresentante+ "/dataSinc/" + dataSinc
        }

        responseData = WebServiceCliente().get(TabelaPrecoHDURL, context)


        try {
            // response[0] holds the status as text and response[1] holds the body, so a non-200
            // status or an empty body returns null, not an empty list.
            if (responseData.response[0] == "200") {
                if (responseData.response[1] != "") {

                    val gson = Gson()
                    val parser = JsonParser()
                    val array = parser.parse(responseData.response[1]).asJsonArray

                    val lst = ArrayList<TabelaPrecoHDJson>()
                    for (obj in array) {
                        val objJson = gson.fromJson(obj, TabelaPrecoHDJson::class.java)
                        lst.add(objJson)
                    }
                    // list is set only after the whole array parses, so one bad element lands in
                    // the catch and the method returns null.
                    list = lst
                }
            }
        } catch (ex: Exception) {
            Log.i("Exception", "Exception no Metodo ControleSistemaREST")
            ex.printStackTrace()
        }

        return list
    }


    /*
        Constantes
     */

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/tabelahd/"
    }

}
