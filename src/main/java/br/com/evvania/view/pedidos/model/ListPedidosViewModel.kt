/*
 * Loads the order list either from the local database through PedidoDao or from the remote API
 * through a Retrofit call, running both on Dispatchers.Default. getData keeps its result in a
 * companion-object list shared by every instance. getDataOnline turns each remote record into a
 * Pedido with a nested Fornecedor and SituacaoProducao and returns a new list without touching the
 * shared one. A failed local read gives an empty list, and so does a remote timeout, an
 * unsuccessful response or an empty body.
 */
package br.com.evvania.view.pedidos.model

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.PedidoDao
import br.com.evvania.models.apiResponse.PedidoConsHD
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Pedido
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface

import java.net.SocketTimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call

class ListPedidosViewModel(application: Application): AndroidViewModel(application) {

    companion object{
        /**
         * Shared by all instances and replaced only when a local read succeeds.
         */
        var dataList: ArrayList<Pedido> = ArrayList()
    }

    suspend fun getData(prefIdEmp: String): ArrayList<Pedido> = withContext(Dispatchers.Default) {
        try {
            dataList = PedidoDao.getInstance(getApplication()).getListPedido(prefIdEmp, "")
            dataList
        } catch (e: java.lang.Exception){
            Log.e("ListPedidosViewModel", "Failed to read local orders", e)
            ArrayList()
        }
    }

    suspend fun getDataOnline(cgc: String): ArrayList<Pedido> = withContext(Dispatchers.Default) {

        var rest = ApiClient(getApplication()).client
        val apiInterface = rest.create(ApiInterface::class.java)
        // Building the Call sends nothing; the request goes out only when execute runs below.
        var callback: Call<List<PedidoConsHD>> = apiInterface.getPedidoConsHD(cgc)

        // arraylist back to responseapi
        val dataListBack: ArrayList<Pedido> = ArrayList()

        try {
            // execute is a blocking Retrofit call, so it runs inside withContext rather than on
            // the caller's thread.
            val response = callback.execute()
            // A non-success status, a null body or an empty body all fall through to the empty
            // dataListBack.
            if(response.isSuccessful){
                val body = response.body()
                if (body != null){
                    if(!body.isEmpty()){
                        for (item in body){

                            // Only the listed fields are filled from each remote record; every
                            // other Pedido field keeps its constructor default.
                            val pedido = Pedido(
                                numero = item.numero,
                                cgcCliente = Fornecedor(razaoSocial = item.razaoSocial, eMail = item.email),
                                numeroCliente = item.numeroCliente,
                                dataCadastro = item.dataCadastro,
                                qteTotalVolume = item.paresInformado.toInt(),
                                valorPedido = item.valorPedido.toDouble(),
                                situacao = SituacaoProducao(descricao = item.situacao)
                            )

                            dataListBack.add(pedido)
                        }
                    }
                }
            }
        }catch (ex: SocketTimeoutException){
            // a timeout yields an empty list
        }
        dataListBack
    }
}
