/*
 * Maps one LINHA_COORDENACAO row through ORMLite, can be filled from JSON by Gson, and can be
 * passed between Android components as a Parcel. Only the company link is a foreign entity;
 * fkLinha is a plain int column.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Gson reads the JSON keys TAMANHO and GRADE_ESPECIAL into the two annotated fields; the other
 * fields use Gson's default naming.
 */
@DatabaseTable(tableName = "LINHA_COORDENACAO")
data class LinhaCoordenacao(
    @DatabaseField(columnName = "idLINHA_COORDENACAO", generatedId = true)
    var idLinhaCoordenacao: Int = 0,
    @DatabaseField(columnName = "FK_LINHA")
    var fkLinha: Int = 0,
    @SerializedName("TAMANHO")
    @DatabaseField(columnName = "TAMANHO")
    var tamanho: String = "",
    @SerializedName("GRADE_ESPECIAL")
    @DatabaseField(columnName = "GRADE_ESPECIAL")
    var gradeEspecial: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null
) : Parcelable {
    /**
     * Reads the id, the two strings and the company in the order writeToParcel writes them.
     * fkLinha is not in the parcel, so this constructor passes 0 for it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        0,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    /**
     * Writes four values. A null idEmpresa reads back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idLinhaCoordenacao)
        dest.writeString(tamanho)
        dest.writeString(gradeEspecial)
        dest.writeParcelable(idEmpresa, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the entry point Android uses to rebuild objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LinhaCoordenacao> {
        override fun createFromParcel(parcel: Parcel): LinhaCoordenacao {
            return LinhaCoordenacao(parcel)
        }

        override fun newArray(size: Int): Array<LinhaCoordenacao?> {
            return arrayOfNulls(size)
        }
    }
}
