/*
 * Maps a city row of the CIDADE table to an object through ORMLite annotations and lets it pass
 * between Android components as a Parcelable. The Parcel constructor reads back, in the same
 * order, exactly what writeToParcel writes, so the two must change together. The CREATOR companion
 * is how Android rebuilds instances from a parcel.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "CIDADE")
data class Cidade(
        @DatabaseField(columnName = "idCIDADE", generatedId = true)
        var idCidade: Int = 0,

        @DatabaseField(columnName = "CODIGO")
        var codigo: Int = 0,

        @DatabaseField(columnName = "NOME")
        var nome: String = "",

        @DatabaseField(columnName = "UF", foreign = true, foreignAutoRefresh = true)
        var uf: Uf? = null,

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null,

        @DatabaseField(columnName = "CGC")
        var cgc: String = ""

) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them. A null string comes back as "", and a
     * nested object that is absent or not of the expected type becomes null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readParcelable<Parcelable>(Uf::class.java.classLoader) as? Uf,
            parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema,
            parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idCidade)
        parcel.writeInt(codigo)
        parcel.writeString(nome)
        parcel.writeParcelable(uf, flags)
        parcel.writeParcelable(idEmpresa, flags)
        parcel.writeString(cgc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cidade> {
        override fun createFromParcel(parcel: Parcel): Cidade {
            return Cidade(parcel)
        }

        override fun newArray(size: Int): Array<Cidade?> {
            return arrayOfNulls(size)
        }
    }
}
