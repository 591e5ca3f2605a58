/*
 * Pairs Pageable metadata with a list of T; data has no default and must always be passed.
 */
package br.com.evvania.models.apiResponse

class PageableResponseData<T>(
    var pageable: Pageable = Pageable(),
    var data: List<T>
)
