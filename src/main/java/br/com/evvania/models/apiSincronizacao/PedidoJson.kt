/*
 * Carries an order in the JSON shape of the sync API, with Gson mapping each property to the
 * upper-case key in its SerializedName annotation; idPedido has no annotation, so Gson uses its
 * property name. Every property has a default, so the no-argument path yields an empty order. The
 * secondary constructor fills one from a database Pedido, turning related objects into their
 * codes.
 */
package br.com.evvania.models.apiSincronizacao

import br.com.evvania.models.database.Pedido

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Nested objects travel as FornecedorJson, PedidoItemJson and Validacao; the constructor below
 * never fills pedidoItens or validacao, so they stay null.
 */
data class PedidoJson(
    var idPedido: Int = 0,
    @SerializedName("NUMERO")
    var numero: Int=0,
    @SerializedName("TIPO")
    var tipo: String="",
    @SerializedName("DATA_CADASTRO")
    var dataCadastro: String="",
    @SerializedName("VALOR_PEDIDO")
    var valorPedido: Double=0.0,
    @SerializedName("SITUACAO")
    var situacao: String="",
    @SerializedName("NUMERO_CLIENTE")
    var numeroCliente: String="",
    @SerializedName("CGC_CLIENTE")
    var cgcCliente: String="",
    @SerializedName("CLIENTE")
    var cliente: FornecedorJson?=null,
    @SerializedName("FORMA_PAGAMENTO")
    var formaPagamento: Int =0,
    @SerializedName("OBS")
    var obs: String="",
    @SerializedName("DATA_PEDIDO")
    var dataPedido: String="",
    @SerializedName("DESCONTO_PEDIDO")
    var descontoPedido: Double=0.0,
    @SerializedName("SUBTOTAL_PEDIDO")
    var subtotalPedido: Double=0.0,
    @SerializedName("ACRESCIMO_PEDIDO")
    var acrescimoPedido: Double=0.0,
    @SerializedName("DATA_EMISSAO_NF")
    var dataEmissao: String="",
    @SerializedName("PERCENTUAL_DESCONTO")
    var percentualDesconto: Double=0.0,
    @SerializedName("DESCONTOS_ADICIONAL")
    var descontosAdicional: Double=0.0,
    @SerializedName("TABELA_PRECO")
    var tabelaPreco: Int=0,
    @SerializedName("GRUPO_TIPO_LINHA")
    var grupoTipoLinha: String="",
    @SerializedName("FRETE_POR_CONTA")
    var fretePorConta: String="",
    @SerializedName("USUARIO_CADASTRO")
    var usuarioCadastro: String="",
    @SerializedName("DATA_ENTREGA_SOLICITADA")
    var dataEntregaSolicitada: String="",
    @SerializedName("CGC_REPRESENTANTE")
    var cgcRepresentante: String="",
    @SerializedName("ITENS")
    var pedidoItens : List<PedidoItemJson>?=null,
    @SerializedName("VALIDACAO")
    var validacao: Validacao? = null
) : Serializable {
    // Calls this() first so every default is set, then overwrites the fields from mPedido;
    // mPedido.formaPagamento must be non-null or the call throws.
    constructor(mPedido: Pedido):this() {
        idPedido = mPedido.idPedido
        acrescimoPedido = mPedido.acrescimoPedido
        // With no client, cgcCliente becomes an empty string and cliente stays null; otherwise
        // cliente is built from that client together with the representative's CGC.
        cgcCliente = mPedido.cgcCliente?.cgc ?: ""
        cliente = mPedido.cgcCliente?.let {FornecedorJson(it,mPedido.cgcRepresentante) }
        cgcRepresentante = mPedido.cgcRepresentante
        dataCadastro = mPedido.dataCadastro
        dataEmissao = mPedido.dataEmissao
        dataPedido = mPedido.dataPedido
        dataEntregaSolicitada = mPedido.dataEntregaSolicitada
        descontoPedido = mPedido.descontoPedido
        descontosAdicional = mPedido.descontosAdicional
        formaPagamento = mPedido.formaPagamento!!.codigo
        fretePorConta = mPedido.fretePorConta
        grupoTipoLinha = mPedido.grupoTipoLinha
        // NUMERO repeats the local id, so an order with idPedido 42 sends 42 in both fields.
        numero = mPedido.idPedido
        numeroCliente = mPedido.numeroCliente
        obs = mPedido.obs
        percentualDesconto = mPedido.percentualDesconto
        // A missing situation is sent as an empty string.
        situacao = if(mPedido.situacao!=null)
            mPedido.situacao!!.codigo
        else
            ""
        subtotalPedido = mPedido.subtotalPedido
        // A missing price table is sent as code 0.
        tabelaPreco = if(mPedido.tabelaPreco!=null)
            mPedido.tabelaPreco!!.codigo
        else
            0
        tipo = mPedido.tipo
        valorPedido = mPedido.valorPedido
        // The numeric user code is sent as text, so code 7 becomes "7"; with no user it is an
        // empty string.
        usuarioCadastro = if(mPedido.usuarioCadastro!=null)
            mPedido.usuarioCadastro!!.codUsuario.toString() + ""
        else
            ""
    }


}
