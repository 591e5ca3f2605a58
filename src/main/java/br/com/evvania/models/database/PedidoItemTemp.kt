/*
 * Maps one row of the PEDIDO_ITEM_TEMP table for ORMLite, where each foreign column holds the id
 * of another entity that is loaded on read because foreignAutoRefresh is set. The copy constructor
 * duplicates a temporary item field by field. The two conversion methods move item data between
 * this temporary form and PedidoItem. Neither conversion sets numero, so the order link has to be
 * assigned separately after converting in either direction.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * idPedidoItem is generatedId, so it stays 0 until ORMLite inserts the row and then holds the
 * database-assigned key.
 */
@DatabaseTable(tableName = "PEDIDO_ITEM_TEMP")
data class PedidoItemTemp (
    @DatabaseField(columnName = "idPEDIDO_ITEM", generatedId = true)
    var idPedidoItem : Int = 0,
    @DatabaseField(columnName = "NUMERO", foreign = true, foreignAutoRefresh = true)
    var numero: PedidoTemp?=null,
    @DatabaseField(columnName = "SEQUENCIA")
    var sequencia : Int = 0,
    @DatabaseField(columnName = "MODELO", foreign = true, foreignAutoRefresh = true)
    var modelo: Modelos?=null,
    @DatabaseField(columnName = "VERSAO", foreign = true, foreignAutoRefresh = true)
    var versao: FichaTecnicaHD?=null,
    @DatabaseField(columnName = "GRADE", foreign = true, foreignAutoRefresh = true)
    var grade: GradePadrao?=null,
    @DatabaseField(columnName = "TIPO_GRADE")
    var tipoGrade : String = "",
    @DatabaseField(columnName = "PARES_CAIXA")
    var paresCaixa : Int = 0,
    @DatabaseField(columnName = "TOTAL_PARES")
    var totalPares : Int = 0,
    @DatabaseField(columnName = "QTE_CAIXAS")
    var qteCaixas : Double = 0.0,
    @DatabaseField(columnName = "PRECO_UNIT")
    var precoUnit : Double = 0.0,
    @DatabaseField(columnName = "COND_PAGTO", foreign = true, foreignAutoRefresh = true)
    var condPagto: CondicaoPagamento?=null,
    @DatabaseField(columnName = "SITUACAO", foreign = true, foreignAutoRefresh = true)
    var situacao: SituacaoProducao?=null,
    @DatabaseField(columnName = "MODELO_REF", foreign = true, foreignAutoRefresh = true)
    var modeloRef: Linha?=null,
    @DatabaseField(columnName = "MARCA", foreign = true, foreignAutoRefresh = true)
    var marca: Marca?=null,
    @DatabaseField(columnName = "OBS")
    var obs : String = "",
    @DatabaseField(columnName = "QTE_VOLUMES")
    var qteVolumes : Double = 0.0,
    @DatabaseField(columnName = "DATA_EMISSAO_NF")
    var dataEmissaoNf : String = "",
    @DatabaseField(columnName = "NOTA_FISCAL")
    var notaFiscal : String = "",
    @DatabaseField(columnName = "QTE_ORIGINAL_ALTERADO")
    var qteOriginalAlterado: String = "",
    @DatabaseField(columnName = "CODIGO_ETIQUETA_COLETIVA")
    var codigoEtiquetaColetiva : Int = 0,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema?=null,
) {
    // Delegates to the primary constructor with idPedidoItem 0, so every other field takes its
    // declared default: null references, empty strings and zero numbers.
    constructor() : this(0)


    // Copies every field, including idPedidoItem and numero. Saving the copy therefore targets the
    // same row as the source. Entity fields are reference assignments, so both objects share the
    // same Modelos, PedidoTemp and other related instances.
    constructor(mTemp: PedidoItemTemp) : this() {
      this.idPedidoItem = mTemp.idPedidoItem
      this.numero = mTemp.numero
      this.sequencia = mTemp.sequencia
      this.modelo = mTemp.modelo
      this.versao = mTemp.versao
      this.grade = mTemp.grade
      this.tipoGrade = mTemp.tipoGrade
      this.paresCaixa = mTemp.paresCaixa
      this.totalPares = mTemp.totalPares
      this.qteCaixas = mTemp.qteCaixas
      this.precoUnit = mTemp.precoUnit
      this.condPagto = mTemp.condPagto
      this.situacao = mTemp.situacao
      this.modeloRef = mTemp.modeloRef
      this.marca = mTemp.marca
      this.obs = mTemp.obs
      this.qteVolumes = mTemp.qteVolumes
      this.dataEmissaoNf = mTemp.dataEmissaoNf
      this.notaFiscal = mTemp.notaFiscal
      this.idEmpresa = mTemp.idEmpresa
      this.codigoEtiquetaColetiva = mTemp.codigoEtiquetaColetiva
      this.qteOriginalAlterado = mTemp.qteOriginalAlterado
    }

    // Reads only from the temp argument and never from the receiver, so any instance can perform
    // the conversion. idPedidoItem and numero are not copied and keep whatever a new PedidoItem()
    // holds. For example, a temp with id 7 and sequencia 3 yields an item with sequencia 3 and no
    // id taken from 7.
    fun PedidoItemTempToPedidoItem(temp: PedidoItemTemp):PedidoItem{
        val obj: PedidoItem = PedidoItem()
        obj.sequencia = temp.sequencia
        obj.modelo = temp.modelo
        obj.versao = temp.versao
        obj.grade = temp.grade
        obj.tipoGrade = temp.tipoGrade
        obj.paresCaixa = temp.paresCaixa
        obj.totalPares = temp.totalPares
        obj.qteCaixas = temp.qteCaixas
        obj.precoUnit = temp.precoUnit
        obj.condPagto = temp.condPagto
        obj.situacao = temp.situacao
        obj.modeloRef = temp.modeloRef
        obj.marca = temp.marca
        obj.obs = temp.obs
        obj.qteVolumes = temp.qteVolumes
        obj.dataEmissaoNf = temp.dataEmissaoNf
        obj.notaFiscal = temp.notaFiscal
        obj.idEmpresa = temp.idEmpresa
        obj.qteOriginalAlterado = temp.qteOriginalAlterado
        obj.codigoEtiquetaColetiva = temp.codigoEtiquetaColetiva
        return obj
    }

    // Unlike the opposite direction, this copies idPedidoItem. A PedidoItem with id 7 therefore
    // gives a temp with id 7. numero is not copied and stays null from the no-arg constructor.
    fun PedidoItemToPedidoItemTemp(temp: PedidoItem):PedidoItemTemp{
        val obj: PedidoItemTemp = PedidoItemTemp()
        obj.idPedidoItem = temp.idPedidoItem
        obj.sequencia = temp.sequencia
        obj.modelo = temp.modelo
        obj.versao = temp.versao
        obj.grade = temp.grade
        obj.tipoGrade = temp.tipoGrade
        obj.paresCaixa = temp.paresCaixa
        obj.totalPares = temp.totalPares
        obj.qteCaixas = temp.qteCaixas
        obj.precoUnit = temp.precoUnit
        obj.condPagto = temp.condPagto
        obj.situacao = temp.situacao
        obj.modeloRef = temp.modeloRef
        obj.marca = temp.marca
        obj.obs = temp.obs
        obj.qteVolumes = temp.qteVolumes
        obj.dataEmissaoNf = temp.dataEmissaoNf
        obj.notaFiscal = temp.notaFiscal
        obj.idEmpresa = temp.idEmpresa
        obj.qteOriginalAlterado = temp.qteOriginalAlterado
        obj.codigoEtiquetaColetiva = temp.codigoEtiquetaColetiva
        return obj
    }
}
