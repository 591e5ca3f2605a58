/*
 * Maps rows of the FORNECEDOR table to objects through OrmLite and lets Android move them between
 * components as a Parcelable. When a row is read, OrmLite fills the annotated properties from
 * their columns and loads each foreign reference at once because foreignAutoRefresh is set.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and
 * types. The socios list is left out of both, so it always comes back empty after a parcel round
 * trip. CREATOR is the entry point the framework calls to rebuild instances.
 */
package br.com.evvania.models.database

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Every constructor parameter has a default, so the JVM class also gets a no-argument constructor,
 * which OrmLite can use before setting columns. As a data class, equals and hashCode compare all
 * constructor properties, including socios and the nested references. codigo and razaoSocial get
 * database indexes.
 */
@DatabaseTable(tableName = "FORNECEDOR")
data class Fornecedor(
    @DatabaseField(columnName = "idFORNECEDOR", generatedId = true) var idFornecedor: Int = 0,
    @DatabaseField(columnName = "CODIGO", index = true) var codigo: Int = 0,
    @DatabaseField(columnName = "CGC") var cgc: String = "",
    @DatabaseField(columnName = "SIGLA_UF", foreign = true, foreignAutoRefresh = true) var siglaUf: Uf? = null,
    @DatabaseField(columnName = "TIPO_PESSOA") var tipoPessoa: String = "",
    @DatabaseField(columnName = "RAZAO_SOCIAL", index = true) var razaoSocial: String = "",
    @DatabaseField(columnName = "NOME_FANTASIA") var nomeFantasia: String = "",
    @DatabaseField(columnName = "INSC_ESTADUAL") var inscEstadual: String = "",
    @DatabaseField(columnName = "ENDERECO") var endereco: String = "",
    @DatabaseField(columnName = "BAIRRO") var bairro: String = "",
    @DatabaseField(columnName = "FK_CIDADE", foreign = true, foreignAutoRefresh = true) var fkCidade: Cidade? = null,
    @DatabaseField(columnName = "CEP") var cep: String = "",
    @DatabaseField(columnName = "FONE1") var fone1: String = "",
    @DatabaseField(columnName = "FONE2") var fone2: String = "",
    @DatabaseField(
        columnName = "GRUPO_CLIENTE",
        foreign = true,
        foreignAutoRefresh = true
    ) var grupoCliente: GrupoCliente? = null,
    @DatabaseField(
        columnName = "TABELA_PRECO",
        foreign = true,
        foreignAutoRefresh = true
    ) var tabelaPreco: TabelaPrecoHD? = null,
    @DatabaseField(columnName = "OBSERVACOES") var observacoes: String = "",
    @DatabaseField(columnName = "E_MAIL") var eMail: String = "",
    @DatabaseField(
        columnName = "REDE_CLIENTE",
        foreign = true,
        foreignAutoRefresh = true
    ) var redeCliente: RedeCliente? = null,
    @DatabaseField(columnName = "LIMITE_VENDA", defaultValue = "0.0") var limiteVenda: Double = 0.0,
    @DatabaseField(
        columnName = "CODIGO_PAGTO",
        foreign = true,
        foreignAutoRefresh = true
    ) var codigoPagto: CondicaoPagamento? = null,
    @DatabaseField(
        columnName = "COND_PAGTO_REPRES",
        foreign = true,
        foreignAutoRefresh = true
    ) var condPagtoRepres: CondicaoPagamento? = null,
    @DatabaseField(columnName = "NOME_CONTATO") var nomeContato: String = "",
    @DatabaseField(columnName = "ENDERECO_ENTREGA") var enderecoEntrega: String = "",
    @DatabaseField(columnName = "BAIRRO_ENTREGA") var bairroEntrega: String = "",
    @DatabaseField(columnName = "CIDADE_ENTREGA") var cidadeEntrega: String = "",
    @DatabaseField(columnName = "CEP_ENTREGA") var cepEntrega: String = "",
    @DatabaseField(columnName = "UF_ENTREGA") var ufEntrega: String = "",
    @DatabaseField(columnName = "INDICADOR_IE") var indicadorIE: Int = 0,
    @DatabaseField(
        columnName = "idEMP",
        foreign = true,
        foreignAutoRefresh = true
    ) var idEmpresa: ControleSistema? = null,
    var socios: ArrayList<Socios> = arrayListOf()
) : Parcelable {
    // Reads values back in exactly the order writeToParcel wrote them. A null string becomes "",
    // so a supplier written with a null eMail would come back with eMail = "". Each nested object
    // is cast with as?, so a null or differently typed entry becomes null rather than throwing.
    // socios is not read and takes its default empty list.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Uf::class.java.classLoader) as? Uf,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(Cidade::class.java.classLoader) as? Cidade,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(GrupoCliente::class.java.classLoader) as? GrupoCliente,
        parcel.readParcelable<Parcelable>(TabelaPrecoHD::class.java.classLoader) as? TabelaPrecoHD,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable<Parcelable>(RedeCliente::class.java.classLoader) as? RedeCliente,
        parcel.readDouble(),
        parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
        parcel.readParcelable<Parcelable>(CondicaoPagamento::class.java.classLoader) as? CondicaoPagamento,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readParcelable<Parcelable>(ControleSistema::class.java.classLoader) as? ControleSistema
    ) {
    }

    // socios is not part of the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This sequence is the parcel layout. A new field needs its write and its read placed at
        // matching positions. Otherwise every later read is shifted, for example reading a string
        // slot as an int.
        dest.writeInt(idFornecedor)
        dest.writeInt(codigo)
        dest.writeString(cgc)
        // The cast lets a null reference be written, and it comes back as null. A non-null value
        // whose type is not Parcelable would make the cast throw.
        dest.writeParcelable(siglaUf as Parcelable?, flags)
        dest.writeString(tipoPessoa)
        dest.writeString(razaoSocial)
        dest.writeString(nomeFantasia)
        dest.writeString(inscEstadual)
        dest.writeString(endereco)
        dest.writeString(bairro)
        dest.writeParcelable(fkCidade as Parcelable?, flags)
        dest.writeString(cep)
        dest.writeString(fone1)
        dest.writeString(fone2)
        dest.writeParcelable(grupoCliente as Parcelable?, flags)
        dest.writeParcelable(tabelaPreco as Parcelable?, flags)
        dest.writeString(observacoes)
        dest.writeString(eMail)
        dest.writeParcelable(redeCliente as Parcelable?, flags)
        // limiteVenda is the only double in the layout, so the constructor reads it with
        // readDouble at this same position.
        dest.writeDouble(limiteVenda)
        dest.writeParcelable(codigoPagto as Parcelable?, flags)
        dest.writeParcelable(condPagtoRepres as Parcelable?, flags)
        dest.writeString(nomeContato)
        dest.writeString(enderecoEntrega)
        dest.writeString(bairroEntrega)
        dest.writeString(cidadeEntrega)
        dest.writeString(cepEntrega)
        dest.writeString(ufEntrega)
        // indicadorIE is written as a plain int, so an unset value travels as 0, the same as its
        // default.
        dest.writeInt(indicadorIE)
        dest.writeParcelable(idEmpresa as Parcelable?, flags)
    }

    // Zero means the parcel carries no file descriptors that need special handling.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR puts a static field with that name on the class, which is where
    // the Parcelable framework looks for the factory.
    companion object CREATOR : Parcelable.Creator<Fornecedor> {
        override fun createFromParcel(parcel: Parcel): Fornecedor {
            return Fornecedor(parcel)
        }

        override fun newArray(size: Int): Array<Fornecedor?> {
            // Returns a sized array of nulls for the framework to fill with objects it builds
            // through createFromParcel.
            return arrayOfNulls(size)
        }
    }
}
