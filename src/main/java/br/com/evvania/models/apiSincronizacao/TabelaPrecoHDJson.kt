/*
 * Gson reads CODIGO, NOME and BLOQ_SIDI_MOBILE into these fields; bloqSidiMobile stays a raw
 * string, and nothing here turns it into a flag.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TabelaPrecoHDJson(

    @SerializedName("CODIGO")
    var codigo: Int = 0,
    @SerializedName("NOME")
    var nome: String = "",
    @SerializedName("BLOQ_SIDI_MOBILE")
    var bloqSidiMobile: String = ""

) : Serializable{

}
