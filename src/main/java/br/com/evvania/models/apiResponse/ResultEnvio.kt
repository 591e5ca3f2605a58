/*
 * Pairs a pedido result with a cliente result.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Neither property has a default; JSON keys are capitalized.
 */
class ResultEnvio (
    @SerializedName("ResultPedido")
    var resultPedido : ResultPedido,
    @SerializedName("ResultCliente")
    var resultCliente: ResultCliente
)
