/*
 * Fetches user records and device info from the sync service. getJson issues a GET keyed by
 * codUsuario and converts the body through convertJson from GenericRest, with no exclusions check.
 * getInfo POSTs a serial number and parses the JSON array itself with Gson. Both methods write
 * into the shared responseData field, so it holds whichever call ran last.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiResponse.Info
import br.com.evvania.models.apiSincronizacao.UsuarioJson
import br.com.evvania.models.response.ResponseSidiApi

import com.google.gson.Gson
import com.google.gson.JsonParser

import timber.log.Timber

class UsuarioREST : GenericRest<UsuarioJson> {

    // Objeto recebido via REST
    lateinit var responseData: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context): List<UsuarioJson>? {
        responseData = WebServiceCliente().get("http://" + servidor + URL_WS + "codUser/" + codUsuario, context )
        return this.convertJson(responseData.response[1], UsuarioJson::class.java)
    }

    @Throws(Exception::class)
    fun getInfo(SerialNumber: String, codUser: Int, servidor: String): List<Info>? {

        var list: List<Info>? = null
        val url = "http://$servidor/ws-sidi-mobile/public/sincronizar/getinfo/codUser/$codUser"

        // post runs outside the try, so its exceptions reach the caller as the @Throws declaration
        // allows, while parse failures inside the try are logged and return null.
        responseData = WebServiceCliente().post(url, SerialNumber)

        try {
            // A non-200 status or an empty body leaves list null.
            if (responseData.response[0] == "200") {

                if (responseData.response[1] != "") {
                    val gson = Gson()
                    val parser = JsonParser()
                    val array = parser.parse(responseData.response[1]).asJsonArray

                    val lst = ArrayList<Info>()
                    for (obj in array) {
                        val objJson = gson.fromJson(obj, Info::class.java)
                        lst.add(objJson)
                    }
                    list = lst
                }
            }
        } catch (e: Exception) {
            Timber.log(2, javaClass.simpleName + ": " + e.message)
            return null
        }

        return list
    }

    /*
        Constantes
     */

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/usuario/"
    }
}
