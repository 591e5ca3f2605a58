/*
 * Maps a row of SITUACAO_PRODUCAO, holding a code and a description tied to a ControleSistema
 * record. ORMLite refreshes that record whenever the row is loaded. The class is Parcelable, so
 * the row can travel between Android components.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "SITUACAO_PRODUCAO")
data class SituacaoProducao(
    @DatabaseField(columnName = "idSITUACAO_PRODUCAO", generatedId = true) var idSituacaoProducao: Int = 0,
    @DatabaseField(columnName = "CODIGO") var codigo: String = "",
    @DatabaseField(columnName = "DESCRICAO") var descricao: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true) var idEmpresa: ControleSistema? = null
) : Parcelable {
  /**
   * Read order must match writeToParcel: id, code, description, then the linked record. Changing
   * one side alone shifts every later read.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readString() ?: "",
      parcel.readString() ?: "",
      parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(idSituacaoProducao)
    dest.writeString(codigo)
    dest.writeString(descricao)
    // A null idEmpresa is written as a null marker, which the constructor reads back as null.
    dest.writeParcelable(idEmpresa, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SituacaoProducao> {
    override fun createFromParcel(parcel: Parcel): SituacaoProducao {
      return SituacaoProducao(parcel)
    }

    override fun newArray(size: Int): Array<SituacaoProducao?> {
      return arrayOfNulls(size)
    }
  }
}
