/*
 * Holds a numero and a dataEmissao string, with no ORM or Parcelable mapping.
 */
package br.com.evvania.models.database

data class NotaFiscal(
    var numero: Int = 0,
    var dataEmissao: String = ""
)
