/*
 * Maps one row of TABELA_PRECO_CONDICOES through ORMLite and lets the row be passed between
 * Android components as a Parcel. Each row links a TabelaPrecos, a CondicaoPagamento and a
 * ControleSistema, which ORMLite loads on read because foreignAutoRefresh is set, and it holds two
 * unit prices. writeToParcel and the Parcel constructor must keep the same field order, because
 * Parcel values are read back by position, not by name.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "TABELA_PRECO_CONDICOES") data class TabelaPrecoCondicoes constructor(

        @DatabaseField(columnName = "idTABELA_PRECO_CONDICOES", generatedId = true)
        var idTabelaPrecoCondicoes: Int = 0,

        @DatabaseField(columnName = "CODIGO_TABELA", foreign = true, foreignAutoRefresh = true)
        var codigoTabela: TabelaPrecos? = null,

        @DatabaseField(columnName = "CODIGO_PAGTO", foreign = true, foreignAutoRefresh = true)
        var codigoPagto: CondicaoPagamento? = null,

        @DatabaseField(columnName = "PRECO_UNITARIO")
        var precoUnitario: Double = 0.0,

        @DatabaseField(columnName = "PRECO_UNITARIO_NF")
        var precoUnitarioNf: Double = 0.0,

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idEmpresa: ControleSistema? = null

) : Parcelable {

        /**
         * Reads the fields in the order writeToParcel wrote them. The as? casts give null when a
         * nested entry was written as null or is of another type.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readParcelable<Parcelable>(TabelaPrecos::class.java.classLoader) as? TabelaPrecos,
                parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(idTabelaPrecoCondicoes)
                // Nested objects are written whole through their own writeToParcel, so changing
                // their parcel layout changes this one too.
                dest.writeParcelable(codigoTabela, flags)
                dest.writeParcelable(codigoPagto, flags)
                dest.writeDouble(precoUnitario)
                dest.writeDouble(precoUnitarioNf)
                dest.writeParcelable(idEmpresa, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Naming the companion CREATOR creates the static CREATOR field that Android looks up to
         * rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<TabelaPrecoCondicoes> {

                override fun createFromParcel(parcel: Parcel): TabelaPrecoCondicoes {
                        return TabelaPrecoCondicoes(parcel)
                }

                override fun newArray(size: Int): Array<TabelaPrecoCondicoes?> {
                        return arrayOfNulls(size)
                }
        }
}
