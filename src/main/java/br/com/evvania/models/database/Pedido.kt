/*
 * Holds one order row of the PEDIDO table for ORMLite and lets Android pass it between components
 * as a Parcelable. ORMLite fills the annotated properties from table columns. writeToParcel and
 * the Parcel constructor copy the same data by position. Those two members must write and read
 * fields in exactly the same order and types, so a change to one needs the mirror change in the
 * other.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PEDIDO")
data class Pedido(
    @DatabaseField(columnName = "idPEDIDO", generatedId = true)
    var idPedido: Int = 0,
    @DatabaseField(columnName = "ORCAMENTO")
    var orcamento: String = "",
    @DatabaseField(columnName = "NUMERO")
    var numero: Int = 0,
    @DatabaseField(columnName = "TIPO")
    var tipo: String = "",
    @DatabaseField(columnName = "DATA_CADASTRO")
    var dataCadastro: String = "",
    @DatabaseField(columnName = "VALOR_PEDIDO", defaultValue = "0.0")
    var valorPedido: Double = 0.0,
    @DatabaseField(columnName = "SITUACAO", foreign = true, foreignAutoRefresh = true)
    var situacao: SituacaoProducao? = null,
    @DatabaseField(columnName = "NUMERO_CLIENTE", defaultValue = "0")
    var numeroCliente: String = "",
    @DatabaseField(columnName = "CGC_CLIENTE", foreign = true, foreignAutoRefresh = true)
    var cgcCliente: Fornecedor? = null,
    @DatabaseField(columnName = "FORMA_PAGAMENTO", foreign = true, foreignAutoRefresh = true)
    var formaPagamento: CondicaoPagamento? = null,
    @DatabaseField(columnName = "OBS")
    var obs: String = "",
    @DatabaseField(columnName = "DATA_PEDIDO")
    var dataPedido: String = "",
    @DatabaseField(columnName = "DESCONTO_PEDIDO")
    var descontoPedido: Double = 0.0,
    @DatabaseField(columnName = "SUBTOTAL_PEDIDO")
    var subtotalPedido: Double = 0.0,
    @DatabaseField(columnName = "ACRESCIMO_PEDIDO")
    var acrescimoPedido: Double = 0.0,
    @DatabaseField(columnName = "DATA_EMISSAO")
    var dataEmissao: String = "",
    @DatabaseField(columnName = "PERCENTUAL_DESCONTO")
    var percentualDesconto: Double = 0.0,
    @DatabaseField(columnName = "DESCONTOS_ADICIONAL")
    var descontosAdicional: Double = 0.0,
    @DatabaseField(columnName = "TABELA_PRECO", foreign = true, foreignAutoRefresh = true)
    var tabelaPreco: TabelaPrecoHD? = null,
    @DatabaseField(columnName = "GRUPO_TIPO_LINHA", defaultValue = "")
    var grupoTipoLinha: String = "",
    @DatabaseField(columnName = "FRETE_POR_CONTA", defaultValue = "")
    var fretePorConta: String = "",
    @DatabaseField(columnName = "USUARIO_CADASTRO", foreign = true, foreignAutoRefresh = true)
    var usuarioCadastro: Usuario? = null,
    @DatabaseField(columnName = "DATA_ENTREGA_SOLICITADA")
    var dataEntregaSolicitada: String = "",
    @DatabaseField(columnName = "CGC_REPRESENTANTE")
    var cgcRepresentante: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null,
    var qteTotalVolume: Int = 0,
    var notaFiscal: Int = 0,

    ) : Parcelable {
    // Reads values in the order writeToParcel wrote them. orcamento is not in the stream and is
    // set to "", and notaFiscal is set to 0, so neither survives a round trip. Named arguments are
    // evaluated in source order, so qteTotalVolume is read before idEmpresa, matching the write
    // order. A nested object written as null, or read back as another type, becomes null through
    // the as? casts. A null string becomes "".
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readParcelable<Parcelable>(SituacaoProducao::class.java.classLoader) as? SituacaoProducao,
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Fornecedor::class.java.classLoader) as? Fornecedor,
        parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble().toDouble(),
        parcel.readDouble().toDouble(),
        parcel.readDouble().toDouble(),
        parcel.readString() ?: "",
        parcel.readDouble().toDouble(),
        parcel.readDouble().toDouble(),
        parcel.readParcelable<Parcelable>(TabelaPrecoHD::class.java.classLoader) as? TabelaPrecoHD,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Usuario::class.java.classLoader) as? Usuario,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        qteTotalVolume = parcel.readInt(),
        idEmpresa = parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema,
        notaFiscal = 0
    ) {
    }

    // Writes 25 values in one fixed sequence: ints, strings, doubles and nested Parcelables. The
    // Parcel constructor reads them back purely by position, so inserting, removing or reordering
    // a line here shifts every later value on read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(idPedido)
        parcel.writeInt(numero)
        parcel.writeString(tipo)
        parcel.writeString(dataCadastro)
        parcel.writeDouble(valorPedido)
        // writeParcelable also records the nested object's class name so the reader can recreate
        // it. A null reference is written as a null marker and read back as null.
        parcel.writeParcelable(situacao, flags)
        parcel.writeString(numeroCliente)
        parcel.writeParcelable(cgcCliente, flags)
        parcel.writeParcelable(formaPagamento, flags)
        parcel.writeString(obs)
        parcel.writeString(dataPedido)
        parcel.writeDouble(descontoPedido)
        parcel.writeDouble(subtotalPedido)
        parcel.writeDouble(acrescimoPedido)
        parcel.writeString(dataEmissao)
        parcel.writeDouble(percentualDesconto)
        parcel.writeDouble(descontosAdicional)
        parcel.writeParcelable(tabelaPreco, flags)
        parcel.writeString(grupoTipoLinha)
        parcel.writeString(fretePorConta)
        parcel.writeParcelable(usuarioCadastro, flags)
        parcel.writeString(dataEntregaSolicitada)
        parcel.writeString(cgcRepresentante)
        parcel.writeInt(qteTotalVolume)
        parcel.writeParcelable(idEmpresa, flags)
    }

    // 0 means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android requires a static field named CREATOR to rebuild a Pedido from a Parcel. Naming the
    // companion object CREATOR provides it.
    companion object CREATOR : Parcelable.Creator<Pedido> {
        override fun createFromParcel(parcel: Parcel): Pedido {
            return Pedido(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Pedido?> {
            return arrayOfNulls(size)
        }
    }
}
