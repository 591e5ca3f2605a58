/*
 * Maps one row of the TABELA_PRECOS table through ORMLite and lets it travel between Android
 * components as a Parcelable. The database generates idTabelaPrecos on insert. Four columns hold
 * foreign keys that ORMLite loads into full related objects when the row is read, because
 * foreignAutoRefresh is set. The parcel must be written and read in the same order: two ints, then
 * the four related objects.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "TABELA_PRECOS")
data class TabelaPrecos(
    @DatabaseField(columnName = "idTABELA_PRECOS", generatedId = true)
    var idTabelaPrecos: Int = 0,
    @DatabaseField(columnName = "CODIGO_TABELA")
    var codigoTabela: Int = 0,
    @DatabaseField(
        columnName = "CODIGO_TABELA_HD",
        foreign = true,
        foreignAutoRefresh = true
    )
    var codigoTabelaHd: TabelaPrecoHD? = null,
    @DatabaseField(
        columnName = "CODIGO_MODELO",
        foreign = true,
        foreignAutoRefresh = true
    )
    var codigoModelo: Modelos? = null,
    @DatabaseField(
        columnName = "CODIGO_VERSAO",
        foreign = true,
        foreignAutoRefresh = true
    )
    var codigoVersao: FichaTecnicaHD? = null,
    @DatabaseField(
        columnName = "idEMP",
        foreign = true,
        foreignAutoRefresh = true
    )
    var idEmpresa: ControleSistema? = null,
) : Parcelable {
    /**
     * Reads each field in the order writeToParcel wrote it. A related object that was written as
     * null, or that is not of the expected type, comes back as null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(TabelaPrecoHD::class.java.classLoader) as? TabelaPrecoHD,
        parcel.readParcelable<Parcelable>(Modelos::class.java.classLoader) as? Modelos,
        parcel.readParcelable<Parcelable>(FichaTecnicaHD::class.java.classLoader) as? FichaTecnicaHD,
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idTabelaPrecos)
        parcel.writeInt(codigoTabela)
        // Writes each related object whole rather than just its key, so that object's class must
        // be Parcelable for this to compile.
        parcel.writeParcelable(codigoTabelaHd, flags)
        parcel.writeParcelable(codigoModelo, flags)
        parcel.writeParcelable(codigoVersao, flags)
        parcel.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static CREATOR field when it rebuilds instances, or
     * arrays of them, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TabelaPrecos> {
        override fun createFromParcel(parcel: Parcel): TabelaPrecos {
            return TabelaPrecos(parcel)
        }

        override fun newArray(size: Int): Array<TabelaPrecos?> {
            return arrayOfNulls(size)
        }
    }
}
