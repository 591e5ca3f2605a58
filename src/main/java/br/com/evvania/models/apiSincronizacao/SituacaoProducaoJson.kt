/*
 * Gson maps CODIGO and DESCRICAO from JSON; CODIGO is read as text rather than a number, so an
 * absent key leaves it empty.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SituacaoProducaoJson(

    @SerializedName("CODIGO")
    var codigo: String = "",
    @SerializedName("DESCRICAO")
    var descricao: String = ""

) : Serializable{

}
