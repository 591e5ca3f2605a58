/*
 * Gson fills these four properties from the upper-case keys of a synchronization API record.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable permits Java serialization of instances.
 */
data class GradePadraoJson(
    @SerializedName("CODIGO") var codigo: Int = 0,
    @SerializedName("FK_CLASSIFICACAO") var fkClassificacao: Int = 0,
    @SerializedName("UNIDADES") var unidades: Int = 0,
    @SerializedName("DESCRICAO") var descricao: String = ""
) : Serializable
