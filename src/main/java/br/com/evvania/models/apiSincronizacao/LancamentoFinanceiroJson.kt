/*
 * Gson maps three upper-case JSON keys of a synchronization record onto these typed properties.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Numeric keys absent from the JSON stay at zero.
 */
data class LancamentoFinanceiroJson(
    @SerializedName("FK_CGC_DESTINO") var fkCgcDestino: String = "",
    @SerializedName("VALOR_ABERTO") var valorAberto: Double = 0.0,
    @SerializedName("MEDIA_ATRASO") var mediaAtraso: Int = 0
) : Serializable
