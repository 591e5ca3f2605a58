/*
 * Maps one row of the GRADE_PADRAO_DT table through ORMLite and lets it be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the fields in one
 * fixed sequence, and CREATOR rebuilds instances from that sequence. The two foreign references
 * travel as nested parcels and come back null when they were absent or are not of the expected
 * type.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * With generatedId, a value of 0 leaves ORMLite to assign the id on insert; foreignAutoRefresh on
 * both foreign columns makes a query load the referenced GradePadrao and ControleSistema as well.
 */
@DatabaseTable(tableName = "GRADE_PADRAO_DT")
data class GradePadraoDT(
    @DatabaseField(columnName = "idGRADE_PADRAO_DT", generatedId = true)
    var idGradePadraoDt: Int = 0,
    @DatabaseField(columnName = "FK_GRADEPAD", foreign = true, foreignAutoRefresh = true)
    var fkGradepad: GradePadrao? = null,
    @DatabaseField(columnName = "TAMANHO")
    var tamanho: String = "",
    @DatabaseField(columnName = "GRADE_ESPECIAL")
    var gradeEspecial: String = "",
    @DatabaseField(columnName = "QTDE")
    var qtde: Int = 0,
    @DatabaseField(columnName = "QTDE_B")
    var qtdeB: Int = 0,

    @DatabaseField(columnName = "ORDEM")
    var ordem: Int = 0,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null
):  Parcelable {
    /**
     * Kotlin evaluates arguments in the order they are written, not in parameter order, so the
     * named arguments keep the last two reads in write order; a null string becomes "" instead of
     * failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(GradePadrao::class.java.classLoader) as? GradePadrao,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        // idEmpresa comes before ordem in the parcel, same order as writeToParcel
        idEmpresa = parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema,
        ordem = parcel.readInt()
    )

    /**
     * This write order defines the parcel layout; a field added here must be read at the same
     * position in the Parcel constructor, or every later value lands in the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idGradePadraoDt)
        parcel.writeParcelable(fkGradepad, flags)
        parcel.writeString(tamanho)
        parcel.writeString(gradeEspecial)
        parcel.writeInt(qtde)
        parcel.writeInt(qtdeB)
        parcel.writeParcelable(idEmpresa, flags)
        parcel.writeInt(ordem)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GradePadraoDT> {
        override fun createFromParcel(parcel: Parcel): GradePadraoDT {
            return GradePadraoDT(parcel)
        }

        /**
         * Returns size empty slots, e.g. newArray(3) gives three nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<GradePadraoDT?> {
            return arrayOfNulls(size)
        }
    }
}
