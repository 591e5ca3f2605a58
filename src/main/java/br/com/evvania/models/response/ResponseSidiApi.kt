/*
 * Wraps a string array that defaults to two empty strings.
 */
package br.com.evvania.models.response

class ResponseSidiApi(val response: Array<String> = Array(2){""})
