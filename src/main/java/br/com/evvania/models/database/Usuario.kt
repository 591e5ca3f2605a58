/*
 * Maps a row of the USUARIO table to an object through ORMLite annotations, and makes it
 * Parcelable so it can be passed between Android components. The Parcel order is fixed: two ints,
 * five strings, the Fornecedor, one more string, then ControleSistema. writeToParcel and the
 * Parcel constructor must stay aligned, or later fields receive shifted values.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "USUARIO")
data class Usuario(
	@DatabaseField(columnName = "idUSUARIO", generatedId = true) var idUsuario: Int = 0,
	@DatabaseField(columnName = "COD_USUARIO") var codUsuario: Int = 0,
	@DatabaseField(columnName = "NOME") var nome: String = "",
	@DatabaseField(columnName = "NOME_COMPLETO") var nomeCompleto: String = "",
	@DatabaseField(columnName = "SENHA") var senha: String = "",
	@DatabaseField(
		columnName = "BLOQUEIA_DESCONTO_PEDIDO"
	) var bloqueiaDescontoPedido: String = "",
	@DatabaseField(
		columnName = "VISUALIZA_CADASTRO_CLIENTE"
	) var visualizaCadastroCliente: String = "",
	@DatabaseField(
		columnName = "CGC_REPRESENTANTE",
		foreign = true,
		foreignAutoRefresh = true
	) var cgcRepresentante: Fornecedor? = null,
	@DatabaseField(columnName = "NUMERO_SERIAL") var numeroSerial: String = "",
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
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readParcelable<Parcelable>(Fornecedor::class.java.classLoader) as? Fornecedor,
		parcel.readString() ?: "",
		parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
	)
	
	/**
	 * This order matches the reading constructor. numeroSerial sits between the two nested
	 * objects, so a new field must be added at the same position in both places.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(idUsuario)
		dest.writeInt(codUsuario)
		dest.writeString(nome)
		dest.writeString(nomeCompleto)
		dest.writeString(senha)
		dest.writeString(bloqueiaDescontoPedido)
		dest.writeString(visualizaCadastroCliente)
		dest.writeParcelable(cgcRepresentante, flags)
		dest.writeString(numeroSerial)
		dest.writeParcelable(idEmpresa, flags)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	/**
	 * Android finds this object by the name CREATOR when rebuilding a Usuario from a Parcel.
	 * newArray only allocates null slots.
	 */
	companion object CREATOR : Parcelable.Creator<Usuario> {
		override fun createFromParcel(parcel: Parcel): Usuario {
			return Usuario(parcel)
		}

		override fun newArray(size: Int): Array<Usuario?> {
			return arrayOfNulls(size)
		}
	}
}
