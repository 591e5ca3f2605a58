/*
 * Maps a row of the UF table to an object through ORMLite annotations, and makes it Parcelable so
 * it can be passed between Android components. The Parcel constructor and writeToParcel must
 * handle the fields in the same order: two ints, two strings, then the price table and company
 * objects. With foreignAutoRefresh, ORMLite loads those two related records whenever a Uf is read.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "UF")
data class Uf(
	@DatabaseField(columnName = "idUF", generatedId = true) var idUf: Int = 0,
	@DatabaseField(columnName = "CODIGO") var codigo: Int = 0,
	@DatabaseField(columnName = "SIGLA_UF") var siglaUf: String = "",
	@DatabaseField(columnName = "DESCRICAO") var descricao: String = "",
	@DatabaseField(
		columnName = "TABELA_PRECO",
		foreign = true,
		foreignAutoRefresh = true
	) var tabelaPrecoHd: TabelaPrecoHD? = null,
	@DatabaseField(
		columnName = "idEMP",
		foreign = true,
		foreignAutoRefresh = true
	) var idEmpresa: ControleSistema? = null
) : Parcelable {
	/**
	 * A null string read back becomes an empty string. A missing nested object, or one of another
	 * type, becomes null through as?.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readInt(),
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readParcelable<Parcelable>(TabelaPrecoHD::class.java.classLoader) as? TabelaPrecoHD,
		parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
	)
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(idUf)
		dest.writeInt(codigo)
		dest.writeString(siglaUf)
		dest.writeString(descricao)
		dest.writeParcelable(tabelaPrecoHd, flags)
		dest.writeParcelable(idEmpresa, flags)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	companion object CREATOR : Parcelable.Creator<Uf> {
		override fun createFromParcel(parcel: Parcel): Uf {
			return Uf(parcel)
		}

		override fun newArray(size: Int): Array<Uf?> {
			return arrayOfNulls(size)
		}
	}
}
