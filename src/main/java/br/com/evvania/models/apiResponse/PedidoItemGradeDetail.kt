/*
 * Holds one grade row: a size, a special-grade marker, and ordered versus delivered quantities.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key equals its property name and stays fixed if a property is renamed.
 */
data class PedidoItemGradeDetail (
    @SerializedName("tamanhoCalcado")
    var tamanhoCalcado  : String = "",
    @SerializedName("gradeEspecial")
    var gradeEspecial   : String = "",
    @SerializedName("qtePedida")
    var qtePedida       : Int = 0,
    @SerializedName("qteEntregue")
    var qteEntregue     : Int = 0
)
