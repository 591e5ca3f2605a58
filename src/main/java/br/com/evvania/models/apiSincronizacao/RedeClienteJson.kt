/*
 * Gson fills codigo and nome from the CODIGO and NOME keys; a missing key keeps 0 or empty text.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RedeClienteJson(

    @SerializedName("CODIGO")
    var codigo: Int = 0,
    @SerializedName("NOME")
    var nome: String = ""

) : Serializable{

}
