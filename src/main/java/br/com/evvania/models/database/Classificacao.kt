/*
 * Maps a classification row of the CLASSIFICACAO table for ORMLite, with its code, description,
 * denomination and owning ControleSistema. It is Parcelable so it can be passed between Android
 * components.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "CLASSIFICACAO")
data class Classificacao(
        @DatabaseField(columnName = "idCLASSIFICACAO", generatedId = true)
        var idClassificacao: Int = 0,

        @DatabaseField(columnName = "CODIGO")
        var codigo: Int = 0,

        @DatabaseField(columnName = "DESCRICAO")
        var descricao: String = "",

        @DatabaseField(columnName = "DENOMINACAO")
        var denominacao: String = "",

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null

) : Parcelable {
    /**
     * Mirrors writeToParcel field by field: two ints, two strings, then the nested
     * ControleSistema, which is null when none was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idClassificacao)
        parcel.writeInt(codigo)
        parcel.writeString(descricao)
        parcel.writeString(denominacao)
        // A null idEmpresa is written as a null marker, which readParcelable turns back into null.
        parcel.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR so Android can find it when unparceling Classificacao instances and
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<Classificacao> {
        override fun createFromParcel(parcel: Parcel): Classificacao {
            return Classificacao(parcel)
        }

        override fun newArray(size: Int): Array<Classificacao?> {
            return arrayOfNulls(size)
        }
    }
}
