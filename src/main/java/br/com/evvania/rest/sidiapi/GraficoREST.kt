/*
 * Fetches chart data for one user, year and type in a single request with no exclusions check, and
 * parses the reply with convertJson.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.preference.PreferenceManager

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiResponse.Grafico
import br.com.evvania.models.response.ResponseSidiApi

class GraficoREST: GenericRest<Grafico> {

    lateinit var responseExclusoes: ResponseSidiApi
    lateinit var responseData: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: String, ano: String,  Tipo: Int, context: Context): List<Grafico>? {
        PreferenceManager.getDefaultSharedPreferences(context)

        // Segments follow URL_WS in the order codUser, ano, tipo; for example codUsuario "7" with
        // Tipo 2 gives .../graficos/codUser/7/ano/<ano>/tipo/2.
        responseData = WebServiceCliente().get("http://${servidor}${URL_WS}codUser/${codUsuario}/ano/${ano}/tipo/${Tipo}", context)

        // Null when the reply is not a JSON array of Grafico objects.
        return convertJson(responseData.response[1], Grafico::class.java)
    }

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/graficos/"
    }
}
