/*
 * Loads a supplier or its partners through DAOs inside async blocks that the caller awaits. Any
 * exception returns an empty Fornecedor or an empty list instead.
 */
package br.com.evvania.view.cliente.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.FornecedorDao
import br.com.evvania.dao.SociosDao
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Socios

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ActClienteViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * async in GlobalScope runs on Dispatchers.Default, so the DAO call runs off the caller's
     * thread while the caller suspends.
     */
    suspend fun getCliente(idFornecedor:Int): Fornecedor = GlobalScope.async {
        try{
            FornecedorDao.getInstance(getApplication()).getById(idFornecedor)
        }catch(ex:Exception){
            Fornecedor()
        }
    }.await()

    /**
     * Null cgc or prefIdEmp values are passed unchanged to getSociosByCgc.
     */
    suspend fun getSocios(cgc:String?, prefIdEmp:String?):ArrayList<Socios> = GlobalScope.async {
        try{
              SociosDao(getApplication()).getInstance(getApplication()).getSociosByCgc(cgc, prefIdEmp)
        }catch(ex:Exception){
                  arrayListOf<Socios>()
        }
    }.await()

}
