/*
 * Maps a MODELOS table row through ORMLite and carries it between Android components as a
 * Parcelable. ORMLite refreshes its foreign links to Linha, GradePadrao and ControleSistema on
 * load. writeToParcel writes ten values, and the Parcel constructor reads them back in the same
 * order, so adding a field means changing both. codigoVersao has no column mapping and is never
 * written to the parcel. It therefore stays at its default 0 after loading from either source.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * With generatedId, ORMLite assigns idModelos when the row is created, so a new instance holds 0
 * until it is inserted.
 */
@DatabaseTable(tableName = "MODELOS")
data class Modelos(

    @DatabaseField(columnName = "idMODELOS", generatedId = true)
    var idModelos: Int = 0,

    @DatabaseField(columnName = "MODELO")
    var modelo: Int = 0,

    @DatabaseField(columnName = "DESCRICAO")
    var descricao: String = "",

    @DatabaseField(columnName = "FK_LINHA", foreign = true, foreignAutoRefresh = true)
    var fkLinha: Linha? = null,

    @DatabaseField(columnName = "PRECO_VENDA")
    var precoVenda: Double = 0.00,

    @DatabaseField(columnName = "PRECO_VENDA_NF")
    var precoVendaNf: Double = 0.00,

    @DatabaseField(columnName = "CLASSIF_FISCAL")
    var classificacaoFiscal: String = "",

    @DatabaseField(columnName = "UNIDADES_VOLUME", foreign = true, foreignAutoRefresh = true)
    var unidadesVolume: GradePadrao? = null,

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null,

    @DatabaseField(columnName = "BLOQ_PED_SIDI")
    var bloqPedSidi: String = "",

    var codigoVersao: Int = 0

) : Parcelable {
    // bloqPedSidi is read before idEmpresa, matching the order in writeToParcel
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Linha::class.java.classLoader) as? Linha,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(GradePadrao::class.java.classLoader) as? GradePadrao,
        bloqPedSidi = parcel.readString() ?: "",
        idEmpresa = parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    )

    companion object CREATOR : Parcelable.Creator<Modelos> {
        override fun createFromParcel(parcel: Parcel): Modelos = Modelos(parcel)
        override fun newArray(size: Int): Array<Modelos?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(idModelos)
        dest.writeInt(modelo)
        dest.writeString(descricao)
        // A null fkLinha is written as a null marker and read back as null, not as an empty Linha.
        dest.writeParcelable(fkLinha as Parcelable?, flags)
        dest.writeDouble(precoVenda)
        dest.writeDouble(precoVendaNf)
        dest.writeString(classificacaoFiscal)
        dest.writeParcelable(unidadesVolume as Parcelable?, flags)
        // This value is written before idEmpresa although it is declared after it. That is why the
        // constructor passes its last two values by name.
        dest.writeString(bloqPedSidi)
        dest.writeParcelable(idEmpresa as Parcelable?, flags)
    }

    override fun describeContents(): Int = 0
}
