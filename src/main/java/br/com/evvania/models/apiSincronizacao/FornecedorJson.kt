/*
 * Holds a flat, serializable copy of a Fornecedor record for the sync API. The secondary
 * constructor first runs the no-arg constructor, which gives every field its empty or "0" default.
 * It then copies the scalar fields across and swaps each optional related entity for its codigo as
 * a string, falling back to "0" when the entity is absent. The representative's cgc comes from the
 * caller, not from the stored record.
 */
package br.com.evvania.models.apiSincronizacao

import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Socios
import java.io.Serializable

/**
 * Codes and amounts are held as strings, so absent values default to "0" or "0.0" rather than
 * null. Java serialization of an instance also needs each Socios element to be Serializable.
 */
data class FornecedorJson  (
    var idFornecedor: Int = 0,
    var codigo : String = "0",
    var cgc: String = "",
    var siglaUf: String = "",
    var tipoPessoa: String = "",
    var razaoSocial: String = "",
    var nomeFantasia: String = "",
    var inscEstadual: String = "",
    var endereco: String = "",
    var bairro: String = "",
    var fkCidade: String = "0",
    var cep: String = "",
    var fone1: String = "",
    var fone2: String = "",
    var grupoCliente: String = "0",
    var tabelaPreco: String = "0",
    var observacoes: String? = "",
    var email: String = "",
    var redeCliente: String = "0",
    var limiteVenda: String = "0.0",
    var codigoPagto: String = "0",
    var condPagtoRepres: String = "0",
    var representanteCliente: String = "",
    var nomeContato: String = "",
    var enderecoEntrega: String = "",
    var bairroEntrega: String ="",
    var cidadeEntrega: String = "",
    var cepEntrega: String = "",
    var ufEntrega: String = "",
    var indicadorIE: String= "0",
    var socios: ArrayList<Socios> = ArrayList()
) : Serializable{
    /**
     * Builds the sync payload from a stored Fornecedor; related entities are sent by their codes.
     *
     * @param cgcRepresentante CNPJ of the representative
     */
    constructor(mFornecedor: Fornecedor, cgcRepresentante: String) : this() {
        this.idFornecedor = mFornecedor.idFornecedor
        // A string template turns the number into text, so a codigo of 15 is sent as "15".
        this.codigo = "${mFornecedor.codigo}"
        this.cgc = mFornecedor.cgc
        // The UF entity contributes its siglaUf text, and an absent UF gives an empty string
        // rather than "0".
        this.siglaUf = mFornecedor.siglaUf?.siglaUf ?: ""
        this.tipoPessoa = mFornecedor.tipoPessoa
        this.razaoSocial = mFornecedor.razaoSocial
        this.nomeFantasia = mFornecedor.nomeFantasia
        this.inscEstadual = mFornecedor.inscEstadual
        this.endereco = mFornecedor.endereco
        this.bairro = mFornecedor.bairro
        // A city with codigo 3550 is sent as "3550", and no city gives "0". The same rule holds
        // for the related entities below.
        this.fkCidade = mFornecedor.fkCidade?.let { "${it.codigo}" } ?: "0"
        this.cep = mFornecedor.cep
        this.fone1 = mFornecedor.fone1
        this.fone2 = mFornecedor.fone2
        this.grupoCliente = mFornecedor.grupoCliente?.let { "${it.codigo}" } ?: "0"
        this.tabelaPreco = mFornecedor.tabelaPreco?.let { "${it.codigo}" } ?: "0"
        this.observacoes = mFornecedor.observacoes
        this.email = mFornecedor.eMail
        this.redeCliente = mFornecedor.redeCliente?.let { "${it.codigo}" } ?: "0"
        this.limiteVenda = "${mFornecedor.limiteVenda}"
        this.codigoPagto = mFornecedor.codigoPagto?.let { "${it.codigo}" } ?: "0"
        this.condPagtoRepres = mFornecedor.condPagtoRepres?.let { "${it.codigo}" } ?: "0"
        // This value comes from the constructor argument, not from mFornecedor.
        this.representanteCliente = cgcRepresentante
        this.nomeContato = mFornecedor.nomeContato
        this.enderecoEntrega = mFornecedor.enderecoEntrega
        this.bairroEntrega = mFornecedor.bairroEntrega
        this.cidadeEntrega = mFornecedor.cidadeEntrega
        this.cepEntrega = mFornecedor.cepEntrega
        this.ufEntrega = mFornecedor.ufEntrega
        this.indicadorIE = "${mFornecedor.indicadorIE}"
        this.socios = mFornecedor.socios
    }
}
