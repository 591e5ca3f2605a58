/*
 * Colour record holding a code and description, bound to the CODIGO and DESCRICAO keys through
 * Gson annotations.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CoresJson(

        @SerializedName("CODIGO")
        var codigo: Int=0,

        @SerializedName("DESCRICAO")
        var descricao: String= ""

) : Serializable
