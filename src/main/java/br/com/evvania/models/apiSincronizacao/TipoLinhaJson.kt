/*
 * Gson maps CODIGO, NOME_LINHA and GRUPO into these fields; GRUPO arrives as text, and a missing
 * key keeps 0 or empty text.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TipoLinhaJson(

    @SerializedName("CODIGO")
    var codigo: Int = 0,
    @SerializedName("NOME_LINHA")
    var nomeLinha: String = "",
    @SerializedName("GRUPO")
    var grupo: String = ""

) : Serializable{

}
