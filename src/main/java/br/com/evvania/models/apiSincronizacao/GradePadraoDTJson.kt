/*
 * Decodes one synchronization API row keyed by FK_GRADEPAD into typed fields through Gson's
 * SerializedName mapping.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Defaults on every parameter give Kotlin a no-argument constructor for deserialization.
 */
data class GradePadraoDTJson(
    @SerializedName("FK_GRADEPAD") var fkGradePad: Int = 0,
    @SerializedName("TAMANHO") var tamanho: String = "",
    @SerializedName("GRADE_ESPECIAL") var gradeEspecial: String = "",
    @SerializedName("QTDE") var qtde: Int = 0,
    @SerializedName("QTDE_B") var qtdeB: Int = 0,
    @SerializedName("ORDEM") var ordem: Int = 0
) : Serializable
