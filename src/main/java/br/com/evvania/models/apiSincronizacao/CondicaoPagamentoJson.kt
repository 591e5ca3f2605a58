/*
 * Payment-condition record that Gson fills from uppercase JSON keys, including a minimum value
 * held as a double.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CondicaoPagamentoJson(

        @SerializedName("CODIGO")
        var codigo: Int=0,

        @SerializedName("DESCRICAO")
        var descricao: String= "",

        @SerializedName("PRAZO_MEDIO")
        var prazoMedia: Int=0,

        @SerializedName("VALOR_MINIMO_CONDICAO")
        var valorMinimoCondicao: Double=0.0

) : Serializable
