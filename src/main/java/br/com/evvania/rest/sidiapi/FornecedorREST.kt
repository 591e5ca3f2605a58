/*
 * Fetches supplier records for a user with the exclusions-then-data sequence, and sends single
 * suppliers to the server. getJson queries exclusions for the FORNECEDOR table first. The data
 * query uses a fixed dataSinc when that reply's second element is "1" or when Origem is SincAll,
 * and the caller's dataSinc otherwise. PostFornecedor serializes one supplier with Gson and posts
 * it as the request body.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context
import android.util.Log

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.FornecedorJson
import br.com.evvania.models.response.ResponseSidiApi

import com.google.gson.Gson

class FornecedorREST: GenericRest<FornecedorJson> {

    lateinit var responseExclusoes: ResponseSidiApi
    lateinit var responseData: ResponseSidiApi

    fun getJson(servidor: String, codUsuario: Int, context: Context, Origem: String, prefIdEmp: String, dataSinc: String): List<FornecedorJson>? {
        responseExclusoes = WebServiceCliente().get("http://${servidor}/ws-sidi-mobile/public/" +
                "sincronizar/getexclusoes/tabela/FORNECEDOR/dataSinc/${dataSinc}",context)
        responseData = if(responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://${servidor}${URL_WS}codUser/${codUsuario}/dataSinc/01-01-1889", context)
        }else {
            // The match ignores case, so "sincall" also selects the fixed dataSinc.
            if(Origem.equals("SincAll", true)) {
                WebServiceCliente().get("http://${servidor}${URL_WS}codUser/${codUsuario}/dataSinc/01-01-1889", context)
            }else{
                WebServiceCliente().get("http://${servidor}${URL_WS}codUser/${codUsuario}/dataSinc/${dataSinc}", context)
            }
        }

        // Null means the body could not be parsed as a JSON array of suppliers.
        return convertJson(responseData.response[1], FornecedorJson::class.java)
    }

    /**
     * The response array from the client is returned as it is in both branches of the check below,
     * so callers read the outcome from it themselves.
     */
    fun PostFornecedor(fornecedorJson: FornecedorJson, servidor: String): Array<String> {
        val fornecedorPostGson = Gson().toJson(fornecedorJson)
        val response = WebServiceCliente().post("http://${servidor}/ws-sidi-mobile/public/sincronizar/fornecedorinsert", fornecedorPostGson)
        // The log line joins the URL and the JSON body with no separator between them.
        Log.i("Info", "http://${servidor}/ws-sidi-mobile/public/sincronizar/fornecedorinsert${fornecedorPostGson}")
        if(response.response[0] == "200"){
            return response.response
        }
        return response.response


    }

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/fornecedor/"
    }
}
