/*
 * Paging metadata: page number, page count, first and last flags, emptiness, page size and total
 * size.
 */
package br.com.evvania.models.apiResponse

data class Pageable(
    var page: Int = 0,
    var totalPages: Int = 0,
    var firstPage: Boolean = false,
    var lastPage: Boolean = false,
    var empty: Boolean = false,
    var size: Int = 0,
    var totalSize: Int = 0
)
