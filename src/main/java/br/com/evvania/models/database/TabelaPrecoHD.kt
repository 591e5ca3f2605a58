/*
 * Maps one row of TABELA_PRECO_HD through ORMLite and makes it Parcelable. The row holds a code, a
 * name, a BLOQ_SIDI_MOBILE text value and a ControleSistema reference, which ORMLite loads on
 * read. The Parcel constructor reads in the same positional order that writeToParcel writes, so a
 * field added to one must be added to the other at the same place.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "TABELA_PRECO_HD") data class TabelaPrecoHD constructor(

        @DatabaseField(columnName = "idTABELA_PRECO_HD", generatedId = true)
        var idTabelaPrecoHd: Int = 0,

        @DatabaseField(columnName = "CODIGO")
        var codigo: Int = 0,

        @DatabaseField(columnName = "NOME")
        var nome: String = "",

        @DatabaseField(columnName = "BLOQ_SIDI_MOBILE")
        var bloqSidiMobile: String = "",

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null

) : Parcelable {

        /**
         * In Kotlin, readString returns a nullable String. The elvis fallback stores an empty
         * string in these non-null fields instead.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(idTabelaPrecoHd)
                dest.writeInt(codigo)
                dest.writeString(nome)
                dest.writeString(bloqSidiMobile)
                dest.writeParcelable(idEmpresa, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * The companion named CREATOR gives the class the static field that Android's Parcel
         * reader requires.
         */
        companion object CREATOR : Parcelable.Creator<TabelaPrecoHD> {

                override fun createFromParcel(parcel: Parcel): TabelaPrecoHD {
                        return TabelaPrecoHD(parcel)
                }

                override fun newArray(size: Int): Array<TabelaPrecoHD?> {
                        return arrayOfNulls(size)
                }
        }
}
