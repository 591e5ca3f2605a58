/*
 * Maps an order summary read through Gson; each explicit SerializedName key matches its property,
 * so renaming a property keeps the JSON key.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON leave empty strings or zero.
 */
data class PedidoConsHD(
    @SerializedName("numero") var numero: Int = 0,
    @SerializedName("razaoSocial") var razaoSocial: String = "",
    @SerializedName("numeroCliente") var numeroCliente: String = "",
    @SerializedName("dataCadastro") var dataCadastro: String = "",
    @SerializedName("valorPedido") var valorPedido: Float = 0f,
    @SerializedName("situacao") var situacao: String = "",
    @SerializedName("email") var email: String = "",
    @SerializedName("paresInformado") var paresInformado: String = ""
)
