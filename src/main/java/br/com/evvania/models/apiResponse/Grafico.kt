/*
 * Serializable month, year and quantity triple, all held as strings.
 */
package br.com.evvania.models.apiResponse

import java.io.Serializable

class Grafico(
    var mes: String = "",
    var ano: String = "",
    var quantidade: String = ""
) : Serializable
