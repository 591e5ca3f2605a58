/*
 * Maps one row of the GRUPO_CLIENTES table through ORMLite and carries it between Android
 * components as a Parcel. writeToParcel lays out five values, the Parcel constructor reads them
 * back in the same positional order, and CREATOR calls that constructor to rebuild instances.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * redeCliente and idEmpresa are foreign columns with foreignAutoRefresh, so reading a group also
 * loads the linked RedeCliente and ControleSistema rows.
 */
@DatabaseTable(tableName = "GRUPO_CLIENTES")
data class  GrupoCliente(
    @DatabaseField(columnName = "idGRUPO_CLIENTE", generatedId = true)
    var idGrupoCliente: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(columnName = "NOME")
    var nome: String = "",
    @DatabaseField(columnName = "REDE_CLIENTE", foreign = true, foreignAutoRefresh = true)
    var redeCliente: RedeCliente? = null,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null,

    ): Parcelable {
    /**
     * Arguments are positional and must follow the write order exactly; a nested reference written
     * as null, or not of the expected type, becomes null, and a null name becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(RedeCliente::class.java.classLoader) as? RedeCliente,
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    /**
     * The scalars go first and the two references follow as nested parcels, which is the layout
     * the Parcel constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idGrupoCliente)
        parcel.writeInt(codigo)
        parcel.writeString(nome)
        parcel.writeParcelable(redeCliente, flags)
        parcel.writeParcelable(idEmpresa, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GrupoCliente> {
        override fun createFromParcel(parcel: Parcel): GrupoCliente {
            return GrupoCliente(parcel)
        }

        override fun newArray(size: Int): Array<GrupoCliente?> {
            return arrayOfNulls(size)
        }
    }
}
