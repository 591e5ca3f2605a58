/*
 * Maps rows of the CORES table to objects through ORMLite annotations and lets them pass between
 * Android components as Parcelables. The Parcel constructor and writeToParcel must handle the four
 * fields in the same order, or values land in the wrong properties.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "CORES")
class Cores(
    @DatabaseField(columnName = "idCORES", generatedId = true) var idCores: Int = 0,
    @DatabaseField(columnName = "CODIGO") var codigo: Int = 0,
    @DatabaseField(columnName = "DESCRICAO") var descricao: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true) var idEmpresa: ControleSistema? = null
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null string becomes
     * empty, and a parcelable that is not a ControleSistema becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idCores)
        dest.writeInt(codigo)
        dest.writeString(descricao)
        dest.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android's Parcelable mechanism looks up a static field with that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Cores> {
        override fun createFromParcel(parcel: Parcel): Cores {
            return Cores(parcel)
        }

        override fun newArray(size: Int): Array<Cores?> {
            return arrayOfNulls(size)
        }
    }
}
