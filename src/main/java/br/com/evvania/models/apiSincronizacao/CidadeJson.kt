/*
 * City record that Gson fills from JSON objects with uppercase keys.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every property has a default, Gson leaves any absent key at empty text or zero.
 */
data class CidadeJson(

        @SerializedName("CODIGO")
        var codigo: Int=0,

        @SerializedName("NOME")
        var nome: String="",

        @SerializedName("UF")
        var uf: String="",

        @SerializedName("CGC")
        var cgc: String=""

) : Serializable
