/*
 * Declares the Retrofit GET endpoints under /ws-sidi-mobile/public/sincronizar that the app uses
 * to sync and query data. Each method returns a Call, which the caller must execute or enqueue.
 * Paged endpoints take page and linesPerPage and wrap their rows in PageableResponseData; the
 * others return plain lists, single objects or an Int. Every method sends a fixed JSON
 * Content-Type header naming UTF-8, while ApiClient re-labels responses as ISO-8859-1. The paths
 * start with a slash, so Retrofit resolves them from the host root and drops any path in the base
 * URL.
 */
package br.com.evvania.rest

import br.com.evvania.models.apiResponse.PageableResponseData
import br.com.evvania.models.apiResponse.PedidoConsHD
import br.com.evvania.models.apiResponse.PedidoDetail
import br.com.evvania.models.apiResponse.PedidoItemDetail
import br.com.evvania.models.apiSincronizacao.FornecedorJson
import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson
import br.com.evvania.models.apiSincronizacao.LinhaJson
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.EstoqueAcabado
import br.com.evvania.models.database.EtiquetaColetiva

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ApiInterface {

    @GET("/ws-sidi-mobile/public/sincronizar/controlesistema/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getControleSistema(@Query("codUsuario") codUsuario: Int): Call<ControleSistema>

    /**
     * dataSinc is passed through as a raw string, so the caller must format it the way the server
     * expects.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/estoqueacabado/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getEstoqueAcabado(
        @Query("page") page: Int,
        @Query("linesPerPage") linesPerPage: Int,
        @Query("dataSinc") dataSinc: String,
        @Query("tipoEstoque") tipoEstoque: Int,
    ): Call<PageableResponseData<EstoqueAcabado>>

    /**
     * Uses the same path as getEstoqueAcabado but sends modelo instead of dataSinc. Only the query
     * keys present tell the two requests apart.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/estoqueacabado/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getEstoqueAcabadoModelo(
        @Query("page") page: Int,
        @Query("linesPerPage") linesPerPage: Int,
        @Query("tipoEstoque") tipoEstoque: Int,
        @Query("modelo") modelo: Int,
    ): Call<PageableResponseData<EstoqueAcabado>>

    /**
     * Returns a plain list rather than a page, so the whole result arrives in one response.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/etiquetacoletiva/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getEtiquetaColetiva(@Query("dataSinc") dataSinc: String): Call<List<EtiquetaColetiva>>

    /**
     * The server answers with a bare number, which Gson parses straight into an Int.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/getexclusoes/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getExclusoes(
        @Query("tabela") tabela: String,
        @Query("dataSinc") dataSinc: String,
    ): Call<Int>

    /**
     * The user key here is sent as codUser, not codUsuario as in getControleSistema. Each name
     * must match what its endpoint reads.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/fornecedor/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getFornecedor(
        @Query("page") page: Int,
        @Query("linesPerPage") linesPerPage: Int,
        @Query("dataSinc") dataSinc: String,
        @Query("codUser") codUser: Int,
    ): Call<PageableResponseData<FornecedorJson>>

    /**
     * Takes cgcDestino and dataAtual instead of dataSinc, and returns one object rather than a
     * page.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/lancamentofinanceiro/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getLancamentoFinanceiroDoCliente(
        @Query("cgcDestino") cgcDestino: String,
        @Query("dataAtual") dataAtual: String,
    ): Call<LancamentoFinanceiroJson>

    @GET("/ws-sidi-mobile/public/sincronizar/linha/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getLinha(
        @Query("page") page: Int,
        @Query("linesPerPage") linesPerPage: Int,
        @Query("dataSinc") dataSinc: String,
    ): Call<PageableResponseData<LinhaJson>>

    /**
     * This overload leaves the filtro key out entirely instead of sending it empty.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/pedidoconsulta/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getPedidoConsHD(
        @Query("repres") cgcRepre: String
    ): Call<List<PedidoConsHD>>

    /**
     * Same path as the overload above, plus a filtro key. The Kotlin parameter cgcRepre goes out
     * under the query name repres.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/pedidoconsulta/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getPedidoConsHD(
        @Query("repres") cgcRepre: String,
        @Query("filtro") filtro: String,
    ): Call<List<PedidoConsHD>>

    /**
     * The order code travels as a String under the key cod. getPedidoItemDetalhe uses the same key
     * to fetch that order's item list.
     */
    @GET("/ws-sidi-mobile/public/sincronizar/pedidodetalhe/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getPedidoDetalhe(
        @Query("cod") codPedido: String
    ): Call<PedidoDetail>

    @GET("/ws-sidi-mobile/public/sincronizar/pedidoitemdetalhe/")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getPedidoItemDetalhe(
        @Query("cod") codPedido: String
    ): Call<List<PedidoItemDetail>>
}
