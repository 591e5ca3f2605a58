/*
 * Gson-mapped brand record from the sync API, binding the CODIGO and NOME_MARCA keys to a code and
 * a name.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MarcaJson(
    @SerializedName("CODIGO")
    var codigo : Int = 0 ,

    @SerializedName("NOME_MARCA")
    var nomeMarca : String = ""

) : Serializable
