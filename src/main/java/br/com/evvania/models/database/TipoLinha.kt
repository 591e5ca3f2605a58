/*
 * Maps one row of TIPO_LINHA through ORMLite and makes it Parcelable. ORMLite generates
 * idTipoLinha on insert and loads the related company row behind idEMP when this row is read. The
 * Parcel constructor reads fields in the order writeToParcel writes them.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "TIPO_LINHA")
data class TipoLinha(
    @DatabaseField(columnName = "idTIPO_LINHA", generatedId = true)
    var idTipoLinha: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(columnName = "NOME_LINHA")
    var nomeLinha: String = "",
    @DatabaseField(columnName = "GRUPO")
    var grupo: String = "",
    @DatabaseField(
        columnName = "idEMP",
        foreign = true,
        foreignAutoRefresh = true
    )
    var idEmpresa: ControleSistema? = null,
) : Parcelable {
    /**
     * Reads two ints, two strings, then the company. A null string becomes an empty string, which
     * keeps the non-null properties valid.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idTipoLinha)
        parcel.writeInt(codigo)
        parcel.writeString(nomeLinha)
        parcel.writeString(grupo)
        parcel.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TipoLinha> {
        override fun createFromParcel(parcel: Parcel): TipoLinha {
            return TipoLinha(parcel)
        }

        override fun newArray(size: Int): Array<TipoLinha?> {
            return arrayOfNulls(size)
        }
    }
}
