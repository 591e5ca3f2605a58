/*
 * Loads the Modelos list for a company id, using the price-table lookup (which also takes
 * tabelaPreco) when tagOrigemChamado is exactly "ActPedido" and the plain models lookup for any
 * other tag. The query runs in a GlobalScope async block that getData suspends on until it
 * finishes, and the list is also stored in the companion dataList, which every instance shares.
 */
package br.com.evvania.view.produtos.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.evvania.dao.ModelosDao
import br.com.evvania.dao.TabelaPrecosDao
import br.com.evvania.models.database.Modelos
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ListProdutosViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        var dataList = arrayListOf<Modelos>()
        var data: Modelos = Modelos()
    }

    suspend fun getData(
        prefIdEmp: String,
        tabelaPreco: Int,
        tagOrigemChamado: String
    ): ArrayList<Modelos>? {
        return GlobalScope.async {
            try {
                dataList = if (tagOrigemChamado == "ActPedido") {
                    TabelaPrecosDao.getInstance(getApplication()).getListModelos(
                        tabelaPreco,
                        prefIdEmp
                    )
                } else {
                    ModelosDao.getInstance(getApplication()).getListModelos(prefIdEmp)
                }
                dataList

            } catch (e: Exception) {
                // Any exception from either lookup makes getData return null, and dataList keeps
                // whatever list it held before.
                null
            }
        }.await()
    }
}
