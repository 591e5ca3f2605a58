/*
 * Maps one row of the GRADE_PADRAO table through ORMLite and makes it Parcelable. fkClassificacao
 * and idEmpresa point at other mapped rows, which ORMLite refreshes on load. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "GRADE_PADRAO")
data class GradePadrao(@DatabaseField(columnName = "idGRADE_PADRAO", generatedId = true) var idGradePadrao: Int = 0,
                       @DatabaseField(columnName = "CODIGO") var codigo: Int = 0,
                       @DatabaseField(columnName = "FK_CLASSIFICACAO", foreign = true, foreignAutoRefresh = true)
                       var fkClassificacao: Classificacao? = null,
                       @DatabaseField(columnName = "UNIDADES") var unidades: Int = 0,
                       @DatabaseField(columnName = "DESCRICAO") var descricao: String = "",
                       @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
                       var idEmpresa: ControleSistema? = null
) : Parcelable {
    /**
     * A null descricao is read back as an empty string. A foreign object that is missing or of an
     * unexpected type becomes null through as?.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(Classificacao::class.java.classLoader) as? Classificacao,
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idGradePadrao)
        dest.writeInt(codigo)
        dest.writeParcelable(fkClassificacao, flags)
        dest.writeInt(unidades)
        dest.writeString(descricao)
        dest.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that it compiles to the static field Android looks up when unparceling.
     * newArray returns an array with only empty slots.
     */
    companion object CREATOR : Parcelable.Creator<GradePadrao> {
        override fun createFromParcel(parcel: Parcel): GradePadrao {
            return GradePadrao(parcel)
        }

        override fun newArray(size: Int): Array<GradePadrao?> {
            return arrayOfNulls(size)
        }
    }
}
