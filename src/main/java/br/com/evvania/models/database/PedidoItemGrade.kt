/*
 * Maps one row of the PEDIDO_ITEM_GRADE table through ORMLite, holding an order line's quantity
 * ordered and volume count for one shoe size, and lets that row travel between Android components
 * as a Parcelable. The order, item, model, version and company links are foreign references that
 * ORMLite refreshes on load. The Parcel constructor and writeToParcel must keep the same field
 * order, and CREATOR uses that constructor to rebuild instances.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The three uniqueCombo columns form one combined unique key, so an order item can hold only one
 * row per shoe size.
 */
@DatabaseTable(tableName = "PEDIDO_ITEM_GRADE")
data class PedidoItemGrade(

    @DatabaseField(columnName = "idPEDIDO_ITEM_GRADE", generatedId = true)
    var idPedidoItemGrade: Int = 0,

    @DatabaseField(columnName = "PEDIDO", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    var pedido: Pedido? = null,

    @DatabaseField(columnName = "SEQUENCIA", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    var sequencia: PedidoItem? = PedidoItem(),

    @DatabaseField(columnName = "TAMANHO_CALCADO", uniqueCombo = true)
    var tamanhoCalcado: Int = 0,

    @DatabaseField(columnName = "GRADE_ESPECIAL")
    var gradeEspecial: String = "",

    @DatabaseField(columnName = "QTE_PEDIDA")
    var qtePedida: Int = 0,

    @DatabaseField(columnName = "QTE_VOLUME")
    var qteVolume: Int = 0,

    @DatabaseField(columnName = "MODELO", foreign = true, foreignAutoRefresh = true)
    var modelo: Modelos? = null,

    @DatabaseField(columnName = "VERSAO", foreign = true, foreignAutoRefresh = true)
    var versao: FichaTecnicaHD? = null,

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null

) : Parcelable
{

	// A missing string is read back as "", and any parcelable that is not of the expected type
	// becomes null through as?.
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readParcelable<Parcelable>(Pedido::class.java.classLoader) as? Pedido,
		parcel.readParcelable<Parcelable>(PedidoItem::class.java.classLoader) as? PedidoItem,
		parcel.readInt(),
		parcel.readString() ?: "",
		parcel.readInt(),
		parcel.readInt(),
		parcel.readParcelable<Parcelable>(Modelos::class.java.classLoader) as? Modelos,
		parcel.readParcelable<Parcelable>(FichaTecnicaHD::class.java.classLoader) as? FichaTecnicaHD,
		parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
	) {
	}

	// Null references are written by writeParcelable and read back as null by the constructor.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(idPedidoItemGrade)
		parcel.writeParcelable(pedido, flags)
		parcel.writeParcelable(sequencia, flags)
		parcel.writeInt(tamanhoCalcado)
		parcel.writeString(gradeEspecial)
		parcel.writeInt(qtePedida)
		parcel.writeInt(qteVolume)
		parcel.writeParcelable(modelo, flags)
		parcel.writeParcelable(versao, flags)
		parcel.writeParcelable(idEmpresa, flags)
	}

	// Zero means the parcel carries no file descriptors.
	override fun describeContents(): Int {
		return 0
	}

	// Android finds this creator through the static CREATOR field that the named companion object
	// produces.
	companion object CREATOR : Parcelable.Creator<PedidoItemGrade> {
		override fun createFromParcel(parcel: Parcel): PedidoItemGrade {
			return PedidoItemGrade(parcel)
		}

		override fun newArray(size: Int): Array<PedidoItemGrade?> {
			return arrayOfNulls(size)
		}
	}
}
