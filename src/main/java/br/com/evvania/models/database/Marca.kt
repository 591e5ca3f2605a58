/*
 * Maps a MARCA table row through ORMLite and lets Android pass it between components as a
 * Parcelable. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MARCA")
data class Marca(

    @DatabaseField(columnName = "idMARCA", generatedId = true)
    var idMarca: Int = 0,

    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,

    @DatabaseField(columnName = "NOME_MARCA")
    var nomeMarca: String = "",

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null

) : Parcelable {
    /**
     * Rebuilds the object in write order. A null string becomes "", and a missing or
     * non-ControleSistema value becomes a null company through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    companion object CREATOR : Parcelable.Creator<Marca> {
        override fun createFromParcel(parcel: Parcel): Marca = Marca(parcel)
        override fun newArray(size: Int): Array<Marca?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idMarca)
        dest.writeInt(codigo)
        dest.writeString(nomeMarca)
        // writeParcelable also records null, so a brand with no company comes back with idEmpresa
        // still null.
        dest.writeParcelable(idEmpresa as Parcelable?, flags)
    }

    override fun describeContents(): Int = 0
}
