/*
 * Gson maps each upper-case JSON key of a synchronization record onto a property here.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only bloqPedSidi is typed nullable, so a JSON null there fits its type; every parameter has a
 * default.
 */
data class FichaTecnicaHDJson(
    @SerializedName("FK_MODELO") var fkModelos: Int = 0,
    @SerializedName("VERSAO") var versao: Int = 0,
    @SerializedName("NOME") var nome: String = "",
    @SerializedName("MARCA") var marca: String = "",
    @SerializedName("LINHA") var linha: Int = 0,
    @SerializedName("CODIGO_MARCA") var codigoMarca: Int = 0,
    @SerializedName("FK_COR_BASE") var fkCorBase: Int = 0,
    @SerializedName("BLOQ_PED_SIDI") var bloqPedSidi: String? = ""
) : Serializable
