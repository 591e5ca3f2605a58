package br.com.evvania.view.itempedido.model

import android.app.Application
import android.util.Log

import br.com.evvania.dao.EstoqueAcabadoDao
import br.com.evvania.rest.ApiClient

/**
 * Brings the finished-goods stock (tipoEstoque 1) of one model, page by page until the server
 * marks the last one or sends an empty page, and upserts each row by the same keys as SincEstoqueAcabado. A failure is
 * only logged, so the item goes on with the stock already stored.
 */
fun sincronizarEstoqueModeloCoroutine(vm: ActItemPedidoViewModel, modelo: Int, prefIdEmp: String) {
    val context = vm.getApplication<Application>()
    try {
        val service = ApiClient(context).apiInterfaceService
        val estoqueAcabadoDao = EstoqueAcabadoDao(context).getInstance(context)
        var page = 1
        do {
            // An unsuccessful answer has no body and ends the sync.
            val body = service.getEstoqueAcabadoModelo(page, 1000, 1, modelo).execute().body() ?: break
            for (item in body.data) {
                item.idEmpresa = prefIdEmp.toInt()
                // id 0 (no local match) makes the save an insert.
                item.id = estoqueAcabadoDao.getEstoqueAcabadoByModeloVersaoTamanhoTipoEstoqueFabrica(
                    item.modelo, item.versao, item.tamanhoCalcado, item.tipoEstoque, prefIdEmp, item.fabrica
                ).id
                if (item.id != 0) estoqueAcabadoDao.update(item) else estoqueAcabadoDao.insert(item)
            }
            page++
        } while (!body.pageable.lastPage && body.data.isNotEmpty())
    } catch (e: Exception) {
        e.message?.let { Log.i("Info", it) }
    }
}
