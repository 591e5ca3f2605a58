/*
 * Maps one row of the sincronizacao table through ORMLite. Each row pairs a table name and a sync
 * date string with a linked ControleSistema row. The class is also Parcelable, so Android can pass
 * the whole row between components.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "sincronizacao")
data class Sincronizacao(
    @DatabaseField(columnName = "id", generatedId = true) var idSincronizacao: Int = 0,
    @DatabaseField(columnName = "idControlesistema", foreign = true, foreignAutoRefresh = true) var idControleSistema: ControleSistema? = null,
    @DatabaseField(columnName = "tabela") var tabela: String = "",
    @DatabaseField(columnName = "dataSincronizacao") var dataSincronizacao: String = ""
) : Parcelable {
  /**
   * Reads the fields in exactly the order writeToParcel writes them. A null string falls back to
   * empty, and a missing or other-typed parcelable becomes null.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema,
      parcel.readString() ?: "",
      parcel.readString() ?: ""
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(idSincronizacao)
    dest.writeParcelable(idControleSistema, flags)
    dest.writeString(tabela)
    dest.writeString(dataSincronizacao)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android looks up this object by the name CREATOR to rebuild instances and arrays from a
   * Parcel.
   */
  companion object CREATOR : Parcelable.Creator<Sincronizacao> {
    override fun createFromParcel(parcel: Parcel): Sincronizacao {
      return Sincronizacao(parcel)
    }

    override fun newArray(size: Int): Array<Sincronizacao?> {
      return arrayOfNulls(size)
    }
  }
}
