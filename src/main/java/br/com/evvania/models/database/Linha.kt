/*
 * Maps one row of the LINHA table through ORMLite and lets the object be passed between Android
 * components as a Parcel. ORMLite stores only the key of each foreign entity in the row, and
 * auto-refresh loads that entity in full when the row is queried. A Parcel carries no field names,
 * so the Parcel constructor and writeToParcel must handle the same values in the same order.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "LINHA")
data class Linha(
    @DatabaseField(columnName = "idLINHA", generatedId = true)
    var idLinha: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(columnName = "DESCRICAO")
    var descricao: String = "",
    @DatabaseField(columnName = "FK_CLASSIFICACAO", foreign = true, foreignAutoRefresh = true)
    var fkClassificacao: Classificacao? = null,
    @DatabaseField(columnName = "LINHA")
    var linha: String = "",
    @DatabaseField(columnName = "FK_LINHA", foreign = true, foreignAutoRefresh = true)
    var fkLinha: TipoLinha? = null,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null,
    @DatabaseField(columnName = "FAMILIA_PRODUTOS")
    var familiaProdutos: Int = 0,
    @DatabaseField(columnName = "NOME_FAMILIA")
    var nomeFamilia: String = "",
    @DatabaseField(columnName = "DATA_FAMILIA")
    var dataFamilia: String = ""
) : Parcelable {
    /**
     * Reads back, in the order writeToParcel writes them, two ints, a string, a nested entity, a
     * string, two nested entities and a final int. A null string becomes an empty one, and a
     * nested value that is missing or of another type becomes null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Classificacao::class.java.classLoader) as? Classificacao,
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(TipoLinha::class.java.classLoader) as? TipoLinha,
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema,
        parcel.readInt()
    )

    /**
     * Writes eight values in total. A null nested entity is written as a marker that
     * readParcelable turns back into null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idLinha)
        dest.writeInt(codigo)
        dest.writeString(descricao)
        dest.writeParcelable(fkClassificacao, flags)
        dest.writeString(linha)
        dest.writeParcelable(fkLinha, flags)
        dest.writeParcelable(idEmpresa, flags)
        dest.writeInt(familiaProdutos)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field to rebuild single objects and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Linha> {
        override fun createFromParcel(parcel: Parcel): Linha {
            return Linha(parcel)
        }

        override fun newArray(size: Int): Array<Linha?> {
            return arrayOfNulls(size)
        }
    }
}
