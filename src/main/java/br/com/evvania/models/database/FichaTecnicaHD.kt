/*
 * Maps one row of the FICHA_TECNICA_HD table through ORMLite and also lets the same object move
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel form a
 * pair: fields are written in a fixed order and read back in that same order, so changing one side
 * without the other shifts every later field. CREATOR is what Android calls to rebuild instances.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Foreign fields hold referenced rows, which ORMLite loads when this row is queried because
 * foreignAutoRefresh is set. selected has no DatabaseField, so it is never stored, yet it is in
 * the primary constructor and so still counts in equals and hashCode.
 */
@DatabaseTable(tableName = "FICHA_TECNICA_HD")
data class FichaTecnicaHD (@DatabaseField(columnName = "idFICHA_TECNICA", generatedId = true) var idFichaTecnica: Int = 0,
                           @DatabaseField(columnName = "FK_MODELO", foreign = true, foreignAutoRefresh = true) var fkModelos: Modelos? = null,
                           @DatabaseField(columnName = "VERSAO") var versao: Int = 0,
                           @DatabaseField(columnName = "NOME") var nome: String = "",
                           @DatabaseField(columnName = "MARCA") var marca: String = "",
                           @DatabaseField(columnName = "LINHA", foreign = true, foreignAutoRefresh = true)
                           var linha: Linha? = null,
                           @DatabaseField(columnName = "CODIGO_MARCA", foreign = true, foreignAutoRefresh = true)
                           var codigoMarca: Marca? = null,
                           @DatabaseField(columnName = "FK_COR_BASE", foreign = true, foreignAutoRefresh = true) var fkCorBase: Cores? = null,
                           @DatabaseField(columnName = "BLOQ_PED_SIDI") var bloqPedSidi: String? = "",
                           @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
                           var idEmpresa: ControleSistema? = null,
                           var selected: Boolean = false
) : Parcelable{
    /**
     * Reads in the same order writeToParcel writes. A null string comes back as an empty string,
     * so a null bloqPedSidi returns as empty. selected is neither written nor read, so it falls
     * back to false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(Modelos::class.java.classLoader) as? Modelos,
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readParcelable<Parcelable>(Linha::class.java.classLoader) as? Linha,
        parcel.readParcelable<Parcelable>(Marca::class.java.classLoader) as? Marca,
        parcel.readParcelable<Parcelable>(Cores::class.java.classLoader) as? Cores,
        parcel.readString().orEmpty(),
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idFichaTecnica)
        // writeParcelable accepts null, and on reading the as? cast yields null again, as it does
        // for an object of any other type.
        dest.writeParcelable(fkModelos, flags)
        dest.writeInt(versao)
        dest.writeString(nome)
        dest.writeString(marca)
        dest.writeParcelable(linha, flags)
        dest.writeParcelable(codigoMarca, flags)
        dest.writeParcelable(fkCorBase, flags)
        dest.writeString(bloqPedSidi)
        dest.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FichaTecnicaHD> {
        override fun createFromParcel(parcel: Parcel): FichaTecnicaHD {
            return FichaTecnicaHD(parcel)
        }

        override fun newArray(size: Int): Array<FichaTecnicaHD?> {
            return arrayOfNulls(size)
        }
    }


}
