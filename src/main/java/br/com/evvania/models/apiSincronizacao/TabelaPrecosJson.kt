/*
 * Holds only four integer codes, read by Gson from CODIGO_TABELA, CODIGO_TABELA_HD, CODIGO_MODELO
 * and CODIGO_VERSAO; it carries no name or price, and an absent key reads as 0.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TabelaPrecosJson(

    @SerializedName("CODIGO_TABELA")
    var codigoTabela: Int = 0,
    @SerializedName("CODIGO_TABELA_HD")
    var codigoTabelaHd: Int = 0,
    @SerializedName("CODIGO_MODELO")
    var codigoModelo:Int = 0,
    @SerializedName("CODIGO_VERSAO")
    var codigoVersao:Int = 0

    ) : Serializable{

}
