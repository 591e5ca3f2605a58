/*
 * Pairs two mutable Int counts, itens and grades, without key annotations.
 */
package br.com.evvania.models.apiSincronizacao

data class Validacao(var itens:Int, var grades:Int)
