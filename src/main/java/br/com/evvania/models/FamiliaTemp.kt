/*
 * Mutable record whose five fields all default to zero or empty.
 */
package br.com.evvania.models

data class FamiliaTemp(
    var codigo: Int = 0,
    var nome: String = "",
    var data: String = "",
    var valor: Double = 0.0,
    var qtePecas: Int = 0
)
