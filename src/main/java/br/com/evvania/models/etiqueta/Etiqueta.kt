/*
 * Mutable record of one label: a code, its TipoEtiqueta kind, two keys and a date string.
 */
package br.com.evvania.models.etiqueta

data class Etiqueta (
    var codigo: Int = 0,
    var type: TipoEtiqueta,
    var fkModelo: Int = 0,
    var fkVersao: Int = 0,
    var dataBaixa: String = ""
)
