/*
 * Holds one record that Gson parses from JSON, binding each property to an uppercase key; any key
 * absent from the JSON leaves its 0 or empty default.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UfJson (

    @SerializedName("CODIGO")
    var codigo:Int = 0,

    @SerializedName("SIGLA_UF")
    var siglaUf:String = "",

    @SerializedName("DESCRICAO")
    var descricao:String = "",

    @SerializedName("TABELA_PRECO_HD")
    var tabelaPrecoHd:Int = 0

): Serializable
