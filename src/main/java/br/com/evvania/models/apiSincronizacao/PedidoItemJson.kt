/*
 * Carries one order item in the shape the sync API exchanges as JSON, with Gson mapping each
 * property to an uppercase key. It can be filled by Gson from a response, or built from a database
 * PedidoItem through the secondary constructor. That constructor flattens the linked database
 * entities into their numeric or string codes. Missing links become 0 or an empty string, so the
 * JSON never holds nulls for them.
 */
package br.com.evvania.models.apiSincronizacao

import br.com.evvania.models.database.PedidoItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

/**
 * Every property has a default, which lets the secondary constructor start from this() and then
 * overwrite the fields. idPEDIDO_ITEM has no SerializedName, so Gson uses the property name itself
 * as its key.
 */
data class PedidoItemJson(
    var idPEDIDO_ITEM: Int = 0,
    @SerializedName("NUMERO")
    var numero: Int = 0,
    @SerializedName("SEQUENCIA")
    var sequencia: Int = 0,
    @SerializedName("MODELO")
    var modelo: Int = 0,
    @SerializedName("VERSAO")
    var versao: Int = 0,
    @SerializedName("GRADE")
    var grade: Int = 0,
    @SerializedName("TIPO_GRADE")
    var tipoGrade: String = "",
    @SerializedName("PARES_CAIXA")
    var paresCaixa: Int = 0,
    @SerializedName("TOTAL_PARES")
    var totalPares: Int = 0,
    @SerializedName("QTE_CAIXAS")
    var qteCaixas: Double = 0.0,
    @SerializedName("PRECO_UNIT")
    var precoUnit: Double = 0.0,
    @SerializedName("COND_PAGTO")
    var condPagto: Int = 0,
    @SerializedName("SITUACAO")
    var situacao: String = "",
    @SerializedName("MODELO_REF")
    var modeloRef: Int = 0,
    @SerializedName("MARCA")
    var marca: Int = 0,
    @SerializedName("OBS")
    var obs: String = "",
    @SerializedName("QTE_VOLUMES")
    var qteVolumes: Double = 0.0,
    @SerializedName("DATA_EMISSAO_NF")
    var dataEmissaoNf: String = "",
    @SerializedName("NOTA_FISCAL")
    var notaFiscal: String = "",
    @SerializedName("QTE_ORIGINAL_ALTERADO")
    var qteOriginalAlterado: String = "",
    @SerializedName("CODIGO_ETIQUETA_COLETIVA")
    var codigoEtiquetaColetiva: Int = 0,
    @SerializedName("GRADES")
    var pedidoItemGrade: List<PedidoItemGradeJson>? = null
) : Serializable {
    /**
     * GRADES is never assigned here, so pedidoItemGrade stays null for items built this way.
     */
    constructor(mPedidoItem: PedidoItem) : this() {
        this.idPEDIDO_ITEM = mPedidoItem.idPedidoItem
        this.grade = mPedidoItem.grade?.codigo ?: 0
        this.condPagto = mPedidoItem.condPagto?.codigo ?: 0
        this.dataEmissaoNf = mPedidoItem.dataEmissaoNf
        this.marca = mPedidoItem.marca?.codigo ?: 0
        this.modelo = mPedidoItem.modelo?.modelo ?: 0
        this.modeloRef = mPedidoItem.modeloRef?.codigo ?: 0
        this.notaFiscal = mPedidoItem.notaFiscal
        this.numero = mPedidoItem.numero?.numero ?: 0
        // Uppercasing follows the device's default locale, so the same text can come out
        // differently on devices set to different locales.
        this.obs = mPedidoItem.obs.uppercase(Locale.getDefault())
        this.paresCaixa = mPedidoItem.paresCaixa
        this.precoUnit = mPedidoItem.precoUnit
        this.qteCaixas = mPedidoItem.qteCaixas
        this.qteOriginalAlterado = mPedidoItem.qteOriginalAlterado
        this.qteVolumes = mPedidoItem.qteVolumes
        this.sequencia = mPedidoItem.sequencia
        // The situacao code is a String, so a missing situacao falls back to "" rather than 0.
        this.situacao = mPedidoItem.situacao?.codigo ?: ""
        this.tipoGrade = mPedidoItem.tipoGrade
        this.totalPares = mPedidoItem.totalPares
        this.versao = mPedidoItem.versao?.versao ?: 0
        this.codigoEtiquetaColetiva = mPedidoItem.codigoEtiquetaColetiva
    }
}
