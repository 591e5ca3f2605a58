/*
 * Holds the same five mutable fields and defaults as ResultPedido; data-class equality compares
 * all five values.
 */
package br.com.evvania.models.apiResponse

data class apiResponse(var result: String = "",
                       var code: Int = 0,
                       var errorCode: Int = 0,
                       var text: String = "",
                       var description: String = "")
