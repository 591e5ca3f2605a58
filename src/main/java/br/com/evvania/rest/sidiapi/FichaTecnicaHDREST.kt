/*
 * Downloads FICHA_TECNICA_HD records for the representative whose CGC is stored in the default
 * shared preferences. It makes two requests in order: the exclusions query for the table, whose
 * reply decides which dataSinc the data query uses, then the data query itself. The body of the
 * data reply is parsed by convertJson.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.FichaTecnicaHDJson
import br.com.evvania.models.response.ResponseSidiApi

class FichaTecnicaHDREST: GenericRest<FichaTecnicaHDJson> {
    private var cgcRepresentante = ""
    /**
     * Both raw replies are kept after getJson returns so callers can read them; reading either one
     * before the first getJson call throws UninitializedPropertyAccessException.
     */
    lateinit var responseExclusoes: ResponseSidiApi
    lateinit var responseData: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<FichaTecnicaHDJson>? {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // A missing preference or a stored null leaves the CGC empty, so the URL then carries an
        // empty cgc segment.
        cgcRepresentante = prefs.getString("pref_key_cgc_representante", "") ?: ""

        responseExclusoes = WebServiceCliente().get("http://${servidor}/ws-sidi-mobile/public/" +
                "sincronizar/getexclusoes/tabela/FICHA_TECNICA_HD/dataSinc/${dataSinc}",context)

        // When the second element of the exclusions reply is the string "1", a fixed dataSinc
        // replaces the caller's.
        responseData = if(responseExclusoes.response[1] == "1"){
           WebServiceCliente().get("http://${servidor}${URL_WS}cgc/${cgcRepresentante}/dataSinc/01-01-1889", context)
        }else{
           WebServiceCliente().get("http://${servidor}${URL_WS}cgc/${cgcRepresentante}/dataSinc/${dataSinc}", context)
        }
        // The result is null when the body is not a JSON array or when an element fails to map.
        return convertJson(responseData.response[1], FichaTecnicaHDJson::class.java)
    }

    companion object {
        private const val URL_WS = "/ws-sidi-mobile/public/sincronizar/fichatecnicahd/"
    }
}
