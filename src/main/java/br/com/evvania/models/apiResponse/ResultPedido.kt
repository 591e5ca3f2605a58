/*
 * Mutable result record whose five fields default to empty text or zero.
 */
package br.com.evvania.models.apiResponse

data class ResultPedido(var result: String = "",
var code: Int = 0,
var errorCode: Int = 0,
var text: String = "",
var description: String = "")
