/*
 * Maps one order line to the PEDIDO_ITEM table through ORMLite and lets it cross Android component
 * boundaries as a Parcelable. ORMLite fills the annotated properties when rows are queried and
 * follows each foreign column to its referenced row. writeToParcel and the Parcel constructor copy
 * the same values one by one in a single fixed order. gradePedido is on neither path: it has no
 * column and is never written to the parcel, so only code elsewhere fills it, and it comes back
 * empty after unparceling.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The four uniqueCombo columns (NUMERO, SEQUENCIA, MODELO, VERSAO) form one composite unique key,
 * so two rows may share a sequence number only if their order, model or version differs. Each
 * foreign field with foreignAutoRefresh is looked up again whenever an item is loaded. Because
 * every constructor parameter has a default, Kotlin also generates the no-argument constructor
 * that ORMLite needs to create instances.
 */
@DatabaseTable(tableName = "PEDIDO_ITEM")
data class PedidoItem(
        @DatabaseField(columnName = "idPEDIDO_ITEM", generatedId = true)
        var idPedidoItem: Int = 0,

        @DatabaseField(columnName = "NUMERO", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
        var numero: Pedido? = null,

        @DatabaseField(columnName = "SEQUENCIA", uniqueCombo = true)
        var sequencia: Int = 0,

        @DatabaseField(columnName = "MODELO", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
        var modelo: Modelos? = null,

        @DatabaseField(columnName = "VERSAO", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
        var versao: FichaTecnicaHD? = null,

        @DatabaseField(columnName = "GRADE", foreign = true, foreignAutoRefresh = true)
        var grade: GradePadrao? = null,

        @DatabaseField(columnName = "TIPO_GRADE")
        var tipoGrade: String = "",

        @DatabaseField(columnName = "PARES_CAIXA")
        var paresCaixa: Int = 0,

        @DatabaseField(columnName = "TOTAL_PARES")
        var totalPares: Int = 0,

        @DatabaseField(columnName = "QTE_CAIXAS")
        var qteCaixas: Double = 0.0,

        @DatabaseField(columnName = "PRECO_UNIT")
        var precoUnit: Double = 0.0,

        @DatabaseField(columnName = "COND_PAGTO", foreign = true, foreignAutoRefresh = true)
        var condPagto: CondicaoPagamento? = null,

        @DatabaseField(columnName = "SITUACAO", foreign = true, foreignAutoRefresh = true)
        var situacao: SituacaoProducao? = null,

        @DatabaseField(columnName = "MODELO_REF", foreign = true, foreignAutoRefresh = true)
        var modeloRef: Linha? = null,

        @DatabaseField(columnName = "MARCA", foreign = true, foreignAutoRefresh = true)
        var marca: Marca? = null,

        @DatabaseField(columnName = "OBS")
        var obs: String = "",

        @DatabaseField(columnName = "QTE_VOLUMES")
        var qteVolumes: Double = 0.0,

        @DatabaseField(columnName = "DATA_EMISSAO_NF")
        var dataEmissaoNf: String = "",

        @DatabaseField(columnName = "NOTA_FISCAL")
        var notaFiscal: String = "",

        @DatabaseField(columnName = "QTE_ORIGINAL_ALTERADO")
        var qteOriginalAlterado: String = "",

        @DatabaseField(columnName = "CODIGO_ETIQUETA_COLETIVA")
        var codigoEtiquetaColetiva:Int = 0,

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null,

        var gradePedido: MutableList<PedidoItemGrade> = mutableListOf()

) : Parcelable {
    // Reads values back in exactly the order writeToParcel wrote them. A change to either sequence
    // must be made in the other too, or every later field shifts and is read as the wrong type. A
    // reference written as null comes back as null, and a null string becomes an empty string so
    // the non-null String properties stay valid. gradePedido is not read and keeps its default
    // empty list.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readParcelable<Parcelable>(Pedido::class.java.classLoader) as? Pedido,
            parcel.readInt(),
            parcel.readParcelable<Parcelable>(Modelos::class.java.classLoader) as? Modelos,
            parcel.readParcelable<Parcelable>(FichaTecnicaHD::class.java.classLoader) as? FichaTecnicaHD,
            parcel.readParcelable<Parcelable>(GradePadrao::class.java.classLoader) as? GradePadrao,
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
            parcel.readParcelable<Parcelable>(SituacaoProducao::class.java.classLoader) as? SituacaoProducao,
            parcel.readParcelable<Parcelable>(Linha::class.java.classLoader) as? Linha,
            parcel.readParcelable<Parcelable>(Marca::class.java.classLoader) as? Marca,
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema) {
    }

    // Each nested reference goes through writeParcelable, which stores the class name so the
    // reader can rebuild the right type with the class loader it passes. The order of these writes
    // is the contract the Parcel constructor depends on.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idPedidoItem)
        parcel.writeParcelable(numero, flags)
        parcel.writeInt(sequencia)
        parcel.writeParcelable(modelo, flags)
        parcel.writeParcelable(versao, flags)
        parcel.writeParcelable(grade, flags)
        parcel.writeString(tipoGrade)
        parcel.writeInt(paresCaixa)
        parcel.writeInt(totalPares)
        parcel.writeDouble(qteCaixas)
        parcel.writeDouble(precoUnit)
        parcel.writeParcelable(condPagto, flags)
        parcel.writeParcelable(situacao, flags)
        parcel.writeParcelable(modeloRef, flags)
        parcel.writeParcelable(marca, flags)
        parcel.writeString(obs)
        parcel.writeDouble(qteVolumes)
        parcel.writeString(dataEmissaoNf)
        parcel.writeString(notaFiscal)
        parcel.writeString(qteOriginalAlterado)
        parcel.writeInt(codigoEtiquetaColetiva)
        parcel.writeParcelable(idEmpresa, flags)
    }

    // Zero means the parceled contents carry no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Because the companion is named CREATOR, Kotlin emits a static CREATOR field. The Android
    // platform looks up that field to rebuild PedidoItem instances from a parcel.
    companion object CREATOR : Parcelable.Creator<PedidoItem> {
        override fun createFromParcel(parcel: Parcel): PedidoItem {
            return PedidoItem(parcel)
        }

        /**
         * Returns an array of nulls of the requested length, which the platform fills when it
         * unparcels arrays of items.
         */
        override fun newArray(size: Int): Array<PedidoItem?> {
            return arrayOfNulls(size)
        }
    }
}
