/*
 * Maps a payment-condition row of CONDICAO_PAGAMENTO for ORMLite and makes it Parcelable. Its
 * prazoMedio column points at another CondicaoPagamento row. Loading or parceling one condition
 * can therefore pull in the referenced condition as a nested object.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "CONDICAO_PAGAMENTO")
data class CondicaoPagamento(

        @DatabaseField(columnName = "idCONDICAO_PAGAMENTO", generatedId = true)
        var idCondicaoPagamento: Int = 0,

        @DatabaseField(columnName = "CODIGO")
        var codigo: Int = 0,

        @DatabaseField(columnName = "DESCRICAO")
        var descricao: String = "",

        @DatabaseField(columnName = "PRAZO_MEDIO", foreign = true, foreignAutoRefresh = true)
        var prazoMedio: CondicaoPagamento? = null,

        @DatabaseField(columnName = "VALOR_MINIMO_CONDICAO", defaultValue = "0.0")
        var valorMinimoCondicao: Double = .0,

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null

) : Parcelable {

    /**
     * Reads values in writeToParcel's order: id, code, description, the nested prazoMedio, the
     * minimum value, then the company. Reading the double before prazoMedio would misalign every
     * later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
            parcel.readDouble(),
            parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idCondicaoPagamento)
        parcel.writeInt(codigo)
        parcel.writeString(descricao)
        parcel.writeParcelable(prazoMedio, flags)
        // The double sits between two parcelables, so its position here must match the readDouble
        // call in the Parcel constructor.
        parcel.writeDouble(valorMinimoCondicao)
        parcel.writeParcelable(idEmpresa, flags)
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CondicaoPagamento> {
        override fun createFromParcel(parcel: Parcel): CondicaoPagamento {
            return CondicaoPagamento(parcel)
        }

        override fun newArray(size: Int): Array<CondicaoPagamento?> {
            return arrayOfNulls(size)
        }
    }
}
