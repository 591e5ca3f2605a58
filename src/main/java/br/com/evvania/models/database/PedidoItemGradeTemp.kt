/*
 * Maps one size-grade line of a temporary order to the ORMLite table PEDIDO_ITEM_GRADE_TEMP and
 * converts it to and from PedidoItemGrade. With foreignAutoRefresh, ORMLite loads the referenced
 * order, item, model, version and company rows when this row is read. Both converters ignore their
 * receiver and read only their argument, so even a blank instance can call them.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PEDIDO_ITEM_GRADE_TEMP")
data class PedidoItemGradeTemp(

    @DatabaseField(columnName = "idPEDIDO_ITEM_GRADE", generatedId = true)
    var idPedidoItemGrade: Int = 0,

    @DatabaseField(columnName = "PEDIDO", foreign = true, foreignAutoRefresh = true)
    var pedido: PedidoTemp? = null,

    @DatabaseField(columnName = "SEQUENCIA", foreign = true, foreignAutoRefresh = true)
    var sequencia: PedidoItemTemp? = null,

    @DatabaseField(columnName = "TAMANHO_CALCADO")
    var tamanhoCalcado: Int = 0,

    @DatabaseField(columnName = "GRADE_ESPECIAL")
    var gradeEspecial: String = "",

    @DatabaseField(columnName = "QTE_PEDIDA")
    var qtePedida: Int = 0,

    @DatabaseField(columnName = "QTE_VOLUME")
    var qteVolume: Int = 0,

    @DatabaseField(columnName = "MODELO", foreign = true, foreignAutoRefresh = true)
    var modelo: Modelos? = null,

    @DatabaseField(columnName = "VERSAO", foreign = true, foreignAutoRefresh = true)
    var versao: FichaTecnicaHD? = null,

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null
) {
    /**
     * Builds a new PedidoItemGrade from temp, copying the size, special grade, both quantities and
     * the model, version and company references. The generated id, pedido and sequencia are not
     * copied, so the result is linked to no order or item until the caller sets them.
     */
    fun PedidoItemGradeTempToPedidoItemGrade(temp: PedidoItemGradeTemp): PedidoItemGrade {
        val pedidoItemGrade = PedidoItemGrade()
        with(temp) {
            pedidoItemGrade.tamanhoCalcado = tamanhoCalcado
            pedidoItemGrade.gradeEspecial = gradeEspecial
            pedidoItemGrade.qtePedida = qtePedida
            pedidoItemGrade.qteVolume = qteVolume
            pedidoItemGrade.modelo = modelo
            pedidoItemGrade.versao = versao
            pedidoItemGrade.idEmpresa = idEmpresa
        }
        return pedidoItemGrade
    }

    /**
     * Unlike the method above, this one keeps the source id and converts sequencia. pedido is
     * still left null.
     */
    fun PedidoItemGradeToPedidoItemGradeTemp(temp: PedidoItemGrade): PedidoItemGradeTemp {

        val pedidoItemGradeTemp = PedidoItemGradeTemp()
        val pedidoItemTemp = PedidoItemTemp()
        with(temp) {
            pedidoItemGradeTemp.idPedidoItemGrade = idPedidoItemGrade
            pedidoItemGradeTemp.tamanhoCalcado = tamanhoCalcado
            pedidoItemGradeTemp.gradeEspecial = gradeEspecial
            pedidoItemGradeTemp.qtePedida = qtePedida
            pedidoItemGradeTemp.qteVolume = qteVolume
            pedidoItemGradeTemp.modelo = modelo
            pedidoItemGradeTemp.versao = versao
            pedidoItemGradeTemp.idEmpresa = idEmpresa

            // Runs only when the source has an item. A blank PedidoItemTemp serves only as the
            // receiver for its converter, and a null sequencia leaves the field null.
            sequencia?.let {
                pedidoItemGradeTemp.sequencia = pedidoItemTemp.PedidoItemToPedidoItemTemp(sequencia!!)
            }
        }

        return pedidoItemGradeTemp
    }
}
