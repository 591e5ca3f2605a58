/*
 * Holds one size-grid line of an order item under the JSON keys of the sync API, and builds it
 * from the database PedidoItemGrade by flattening its linked objects into plain numbers.
 */
package br.com.evvania.models.apiSincronizacao

import br.com.evvania.models.database.PedidoItemGrade
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists; Gson maps the annotated keys,
 * while idPedidoItemGrade keeps its property name.
 */
data class PedidoItemGradeJson(
    var idPedidoItemGrade: Int = 0,


    @SerializedName("PEDIDO")
    var pedido: Int = 0,

    @SerializedName("SEQUENCIA")
    var sequencia: Int = 0,

    @SerializedName("TAMANHO_CALCADO")
    var tamanhoCalcado: Int = 0,

    @SerializedName("QTE_PEDIDA")
    var qtePedida: Int = 0,

    @SerializedName("QTE_VOLUME")
    var qteVolume: Int = 0,

    @SerializedName("GRADE_ESPECIAL")
    var gradeEspecial: String = "",

    @SerializedName("MODELO")
    var modelo: Int = 0,

    @SerializedName("VERSAO")
    var versao: Int = 0

):Serializable{
    constructor(mPedidoItemGrade: PedidoItemGrade): this(){
        gradeEspecial = mPedidoItemGrade.gradeEspecial
        idPedidoItemGrade = mPedidoItemGrade.idPedidoItemGrade
        // A null linked reference becomes 0, so a grid line without modelo, pedido, sequencia or
        // versao still converts.
        modelo = if(mPedidoItemGrade.modelo != null) mPedidoItemGrade.modelo!!.modelo else 0
        pedido = if(mPedidoItemGrade.pedido != null) mPedidoItemGrade.pedido!!.numero else 0
        qtePedida = mPedidoItemGrade.qtePedida
        qteVolume = mPedidoItemGrade.qteVolume
        sequencia = if(mPedidoItemGrade.sequencia != null) mPedidoItemGrade.sequencia!!.sequencia else 0
        tamanhoCalcado = mPedidoItemGrade.tamanhoCalcado
        versao = if(mPedidoItemGrade.versao != null) mPedidoItemGrade.versao!!.versao else 0
    }
}
