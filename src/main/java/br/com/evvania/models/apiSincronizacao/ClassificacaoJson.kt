/*
 * Classification record bound to the JSON keys CODIGO, DESCRICAO and DENOMINACAO through Gson
 * annotations.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java serialization.
 */
data class ClassificacaoJson(

        @SerializedName("CODIGO")
        var codigo: Int = 0,

        @SerializedName("DESCRICAO")
        var descricao: String= "",

        @SerializedName("DENOMINACAO")
        var denominacao: String= "")
    : Serializable
