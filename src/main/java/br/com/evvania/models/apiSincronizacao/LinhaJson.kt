/*
 * Gson-mapped record of a product line from the sync API, carrying its classification, family
 * fields and a GRADE list of LinhaCoordenacao entries.
 */
package br.com.evvania.models.apiSincronizacao

import br.com.evvania.models.database.LinhaCoordenacao
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor; keys missing from the JSON
 * keep these defaults.
 */
data class LinhaJson(
    @SerializedName("CODIGO")
    var codigo: Int = 0,

    @SerializedName("DESCRICAO")
    var descricao: String? = null,

    @SerializedName("FK_CLASSIFICACAO")
    var fkClassificacao: Int = 0,

    @SerializedName("LINHA")
    var linha: String = "",

    @SerializedName("FK_LINHA")
    var fkLinha: Int = 0,

    @SerializedName("FAMILIA_PRODUTOS")
    var familiaProdutos: Int = 0,

    @SerializedName("NOME_FAMILIA")
    var nomeFamilia: String = "",

    @SerializedName("DATA_FAMILIA")
    var dataFamilia: String = "",

    @SerializedName("GRADE")
    var grade: ArrayList<LinhaCoordenacao>? = null


) : Serializable
