/*
 * Downloads the production status list from the sync service and parses it into
 * SituacaoProducaoJson objects. A first GET checks SITUACAO_PRODUCAO for deletions since dataSinc.
 * When element 1 of that reply is "1", the list is requested since 01-01-1899; otherwise it is
 * requested since dataSinc.
 */
package br.com.evvania.rest.sidiapi

import android.content.Context

import br.com.evvania.config.WebServiceCliente
import br.com.evvania.models.apiSincronizacao.SituacaoProducaoJson
import br.com.evvania.models.response.ResponseSidiApi

class SituacaoProducaoREST : GenericRest<SituacaoProducaoJson> {

    lateinit var responseData: ResponseSidiApi
    lateinit var responseExclusoes: ResponseSidiApi

    companion object {
        private var URL_WS = "/ws-sidi-mobile/public/sincronizar/situacaoproducao/"
    }
    override fun convertJson(data: String, classe: Class<SituacaoProducaoJson>): List<SituacaoProducaoJson>? {
        return super.convertJson(data, classe)
    }

    fun getJson(servidor: String, codUsuario: Int, context: Context, prefIdEmp: String, dataSinc: String) : List<SituacaoProducaoJson>?{

        // Verifica se existe registros de exclusao na base de dados do Servidor.
        responseExclusoes = WebServiceCliente().get("http://$servidor/ws-sidi-mobile/public/sincronizar/getexclusoes/tabela/SITUACAO_PRODUCAO/dataSinc/$dataSinc",context)
        // Local data is left untouched here, and the URL has no user or company segment; element 1
        // of the chosen reply is the JSON text parsed below.
        responseData = if (responseExclusoes.response[1] == "1"){
            WebServiceCliente().get("http://$servidor$URL_WS${"dataSinc/01-01-1899"}", context)
        }else{
            WebServiceCliente().get("http://$servidor$URL_WS${"dataSinc/"}$dataSinc", context)
        }
        return convertJson(responseData.response[1], SituacaoProducaoJson::class.java)
    }
}
