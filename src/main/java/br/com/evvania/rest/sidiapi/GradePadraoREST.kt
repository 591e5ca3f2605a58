/*
 * Downloads GRADE_PADRAO records with no user filter. It first makes the table's exclusions query,
 * then a data query whose dataSinc depends on that reply, and parses the data body with
 * convertJson.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.GradePadraoJson
import br.com.evvania.models.response.ResponseSidiApi

class GradePadraoREST: GenericRest<GradePadraoJson> {

    lateinit var responseExclusoes: ResponseSidiApi
    lateinit var responseData: ResponseSidiApi

    /**
     * Only servidor and dataSinc shape the URLs; codUsuario and prefIdEmp are accepted but not
     * used.
     */
    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String): List<GradePadraoJson>? {
        responseExclusoes = WebServiceCliente().get("http://${servidor}/ws-sidi-mobile/public/" +
                "sincronizar/getexclusoes/tabela/GRADE_PADRAO/dataSinc/${dataSinc}",context)

        // When the exclusions reply's second element is "1", a fixed dataSinc replaces the
        // caller's.
        responseData = if(responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://${servidor}${URL_WS}dataSinc/01-01-1899", context)
        }else {
            WebServiceCliente().get("http://${servidor}${URL_WS}dataSinc/${dataSinc}", context)
        }

        // Null when the data body is not a JSON array or an element fails to map.
        return convertJson(responseData.response[1], GradePadraoJson::class.java)
    }

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/gradepadrao/"
    }
}
