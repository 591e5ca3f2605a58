/*
 * Stores a client network (code and name, tied to a company) in REDE_CLIENTE through ORMLite, and
 * lets it pass between Android components as a Parcelable.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "REDE_CLIENTE")
data class RedeCliente(
    @DatabaseField(columnName = "idREDE_CLIENTE", generatedId = true)
    var idRedeCliente : Int = 0,

    @DatabaseField(columnName = "CODIGO")
    var codigo : Int = 0,

    @DatabaseField(columnName = "NOME")
    var nome: String = "",

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null

) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null name becomes an
     * empty string, and a company that is null or not a ControleSistema comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idRedeCliente)
        dest.writeInt(codigo)
        dest.writeString(nome)
        dest.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild single instances and arrays
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RedeCliente> {
        override fun createFromParcel(parcel: Parcel): RedeCliente {
            return RedeCliente(parcel)
        }

        override fun newArray(size: Int): Array<RedeCliente?> {
            return arrayOfNulls(size)
        }
    }
}
