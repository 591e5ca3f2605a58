/*
 * Holds a customer's registration, address and phone details as plain strings, each defaulting to
 * empty so a no-argument instance is valid.
 */
package br.com.evvania.models.apiResponse

data class PedidoCliente(
    var razaoSocial: String = "",
    var nomeFantasia: String = "",
    var cgc: String = "",
    var inscEstadual: String = "",
    var email: String = "",
    var endereco: String = "",
    var bairro: String = "",
    var cep: String = "",
    var cidadeNome: String = "",
    var cidadeUf: String = "",
    var fone1: String = "",
    var fone2: String = ""
)
