/*
 * Carries a result status, codes and texts for a cliente.
 */
package br.com.evvania.models.apiResponse

/**
 * Not a data class, so no generated equals or toString.
 */
class ResultCliente (
    var result          : String = "",
    var code            : Int = 0,
    var errorCode       : Int = 0,
    var text            : String = "",
    var description     : String = ""
)
