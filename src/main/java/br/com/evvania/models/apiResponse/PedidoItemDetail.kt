/*
 * Holds one item of a pedido as plain mutable fields: its model, version, pair counts, prices,
 * family, situacao, nota fiscal and dates, plus the grade rows nested under it.
 */
package br.com.evvania.models.apiResponse

/**
 * Every property has a default, so a no-argument constructor exists; the dates stay unparsed
 * Strings.
 */
data class PedidoItemDetail (
    var sequencia : Int = 0,
    var linha : String = "",
    var codModelo : Int = 0,
    var modelo : String = "",
    var codVersao : Int = 0,
    var versao : String = "",
    var totalPares : Int = 0,
    var totalParesEntregue: Int = 0,
    var precoUnit : Float = 0.0f,
    var valorTotal : Float = 0.0f,
    var familiaProdutos : Int = 0,
    var nomeFamilia : String = "",
    var situacao : String = "",
    var notaFiscal : String = "",
    var dataEmissao : String = "",
    var dataSaida : String = "",
    var dataFamilia : String = "",
    var pedidoItemGrade: List<PedidoItemGradeDetail> = mutableListOf()
)
