/*
 * Gson fills the five fields from the upper-case JSON keys named in the annotations, with three
 * integer codes and two Double prices; any key the payload lacks keeps its default of 0 or 0.0.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TabelaPrecoCondicoesJson(

    @SerializedName("CODIGO")
    var codigo: Int = 0,
    @SerializedName("CODIGO_TABELA")
    var codigoTabela: Int = 0,
    @SerializedName("CODIGO_PAGTO")
    var codigoPagto:Int = 0,
    @SerializedName("PRECO_UNITARIO")
    var precoUnitario: Double = 0.0,
    @SerializedName("PRECO_UNITARIO_NF")
    var precoUnitarioNf: Double = 0.0


    ) : Serializable{

}
