/*
 * Loads client records (Fornecedor) from a local DAO, either all for a company id or one by id,
 * and fetches a client's financial entries from a remote API. The result of each local load is
 * also stored in companion fields, which every instance shares. Failures never reach the caller.
 * Local loads return null, and the remote call returns an empty LancamentoFinanceiroJson.
 * mensagemLancamentoEmAtraso turns a fetched entry into a user-facing text.
 */
package br.com.evvania.view.clientes.model

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import br.com.evvania.dao.FornecedorDao
import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.rest.ApiClient
import br.com.evvania.utils.formataValor
import br.com.evvania.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import retrofit2.Call

class ListClientesViewModel (application: Application): AndroidViewModel(application) {

    companion object {
        /**
         * Shared by every instance and overwritten only by a load that succeeds, so after a
         * failure they keep the previous result.
         */
        var dataList: ArrayList<Fornecedor> = arrayListOf()
        var data: Fornecedor = Fornecedor()
    }

    suspend fun getData(prefIdEmp: String): ArrayList<Fornecedor>? {
        // Runs on GlobalScope and is awaited right away, so the caller suspends until the DAO
        // returns. Any exception, including one from the cast, yields null.
        return GlobalScope.async {
            return@async  try {
                dataList = FornecedorDao.getInstance(getApplication()).getClientes(prefIdEmp) as ArrayList<Fornecedor>
                dataList
            }catch (e: Exception) {
                null
            }
        }.await()
    }
    /**
     * Same pattern as the list overload, but it caches into data and returns null if lookup fails.
     */
    suspend fun getData(id: Int): Fornecedor? {
        return GlobalScope.async {
            return@async  try {
                data = FornecedorDao.getInstance(getApplication()).getById(id)
                data
            }catch (e: Exception) {
                null
            }
        }.await()
    }

    suspend fun getLancamentosOnline(
        cgcCliente: String,
        dataAtual: String
    ): LancamentoFinanceiroJson {
        // call.execute() blocks, so the request runs on the Default dispatcher to keep it off the
        // caller's thread.
        return withContext(Dispatchers.Default) {
            val client = ApiClient(getApplication())
            val retrofitService = client.apiInterfaceService

            val call: Call<LancamentoFinanceiroJson> = retrofitService.getLancamentoFinanceiroDoCliente(cgcCliente, dataAtual)
            try {
                val response = call.execute()
                // Falls back to an empty entry when the request fails or has no body
                val retorno: LancamentoFinanceiroJson? =
                    if (response.isSuccessful) response.body() else LancamentoFinanceiroJson()

                // A successful response can still have a null body, so this second fallback is
                // needed.
                return@withContext (retorno ?: LancamentoFinanceiroJson())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return@withContext LancamentoFinanceiroJson()
            }

        }
    }

    fun mensagemLancamentoEmAtraso(lancamento: LancamentoFinanceiroJson): String {
        // Any fkCgcDestino other than an empty string selects the amount-and-average-delay text.
        // An empty one selects the text covering both no open amount and the disabled preference.
        val mensagem: String = if (lancamento.fkCgcDestino != "") {
                "Valor em aberto: R$ ${lancamento.valorAberto.formataValor()} \n" +
                        "Media de dias em atraso: ${lancamento.mediaAtraso} dias"
            }else {
                "Não há valor em aberto para este cliente \n" +
                        "Ou a preferência para visualizar pendências financeiras está desativada no sistema da empresa."
            }
        return mensagem
    }

    fun temConexaoInternet(context: Context): Boolean {
        return Utils.isNetworkAvailable(context)
    }
}
