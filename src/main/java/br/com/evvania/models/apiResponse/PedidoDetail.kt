/*
 * Groups one record's fields, including a nested PedidoCliente and a PedidoItemDetail list; every
 * property has a default, so it can be built without arguments.
 */
package br.com.evvania.models.apiResponse

/**
 * The generated equals compares all fifteen properties, including the item list.
 */
data class PedidoDetail(
    var dataCadastro: String = "",
    var numero: Int = 0,
    var numeroCliente: String = "",
    var notaFiscal: Int = 0,
    var dataEmissao: String = "",
    var cliente: PedidoCliente = PedidoCliente(),
    var totalPares: Int = 0,
    var valorPedido: Float = 0f,
    var situacao: String = "",
    var dataEntrega: String = "",
    var formaPagamento: String = "",
    var tabelaPreco: String = "",
    var fretePorConta: String = "",
    var obs: String = "",
    var pedidoItem: List<PedidoItemDetail> = ArrayList()
)
