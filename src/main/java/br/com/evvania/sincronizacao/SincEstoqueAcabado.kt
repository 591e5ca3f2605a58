/*
 * Downloads finished-goods stock in pages of 1000 and upserts each record into the local database,
 * advancing a determinate progress dialog. The request passes the last sync date stored for this
 * table and company. Only a run that ends with RESULT_OK stores the current date-time as the new
 * sync date, so a failed run is fetched again from the old date next time. onPostExecute then
 * starts SincPedido as the next step or shows an alert and stops the chain.
 */
package br.com.evvania.sincronizacao

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import androidx.appcompat.app.AlertDialog
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueAcabadoDao
import br.com.evvania.dao.SincronizacaoDao
import br.com.evvania.models.apiResponse.PageableResponseData
import br.com.evvania.models.database.EstoqueAcabado
import br.com.evvania.models.database.Sincronizacao
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import br.com.evvania.utils.DataUtils
import com.afollestad.materialdialogs.MaterialDialog
import java.net.SocketTimeoutException

class SincEstoqueAcabado(
    private val mContext: Context,
    private val Servidor: String,
    private val CodUsuario: Int,
    private val prefIdEmp: String
) : AsyncTask<Void?, Void?, Array<String>>() {

    private var progressDialog: MaterialDialog? = null

    private val NOME_TABELA = "ESTOQUE_ACABADO"
    /**
     * Passed to the sync-date lookup as its default value for when this table has no stored date.
     */
    private val DATA_PADRAO = "01.01.1889:00:00:00"

    override fun onPreExecute() {
        Log.i("Sinc", "Sincronizando 25 - ESTOQUE ACABADO")

        progressDialog = MaterialDialog.Builder(mContext)
            .title("Por favor, aguarde")
            .content("25/28 - sincronizando tabela $NOME_TABELA")
            .progress(false, 1, true)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .show()
    }

    override fun doInBackground(vararg params: Void?): Array<String> {
        // These setup calls run before the try block inside the loop, and prefIdEmp must be a
        // numeric string for toInt to succeed.
        val dataSinc = SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(
            prefIdEmp.toInt(),
            NOME_TABELA,
            DATA_PADRAO,
        )
        val service = ApiClient(mContext).client.create(
            ApiInterface::class.java
        )

        val retorno = arrayOf("", "")

        val estoqueAcabadoDao = EstoqueAcabadoDao(mContext).getInstance(mContext)

        // Page index starting at 1; it advances only after a non-empty page has been stored.
        var page = 1

        // Busca página a página até o servidor indicar a última
        do {

            val estoqueAcabado = service.getEstoqueAcabado(
                page,
                1000,
                dataSinc,
                1,
            )
            try {
                val response = estoqueAcabado.execute()
                if (response.isSuccessful) {
                    retorno[0] = response.code().toString()
                    val body: PageableResponseData<EstoqueAcabado>? = response.body()
                    if (body != null) {
                        if (body.data.isNotEmpty()) {
                            if (page == 1) {
                                // totalSize from the first page sets the bar's maximum. For
                                // example, 2500 records arrive as pages of 1000, 1000 and 500, and
                                // each record adds one increment until the bar reaches 2500.
                                progressDialog?.maxProgress = body.pageable.totalSize
                            }
                            for (item in body.data) {
                                item.idEmpresa = prefIdEmp.toInt()
                                val modelo = item.modelo
                                val versao = item.versao
                                val tamanhoCalcado = item.tamanhoCalcado
                                val tipoEstoque = item.tipoEstoque
                                val fabrica = item.fabrica
                                // Modelo, versao, tamanhoCalcado, tipoEstoque, company and fabrica
                                // together identify the existing local row that decides between
                                // update and insert.
                                val mEstoqueAcabado = estoqueAcabadoDao
                                    .getEstoqueAcabadoByModeloVersaoTamanhoTipoEstoqueFabrica(
                                        modelo,
                                        versao,
                                        tamanhoCalcado,
                                        tipoEstoque,
                                        prefIdEmp,
                                        fabrica
                                    )

                                // Reusing the local id makes update hit the existing row, while 0
                                // marks a new record to insert.
                                item.id = if (mEstoqueAcabado != null) mEstoqueAcabado.id else 0

                                if (item.id != 0) {
                                    estoqueAcabadoDao.update(item)
                                } else {
                                    estoqueAcabadoDao.insert(item)
                                }
                                progressDialog?.incrementProgress(1)
                            }
                            page++
                        } else {
                            // An empty page means there is nothing more to fetch.
                            retorno[1] = "RESULT_OK"
                            break
                        }
                        // Ending here after storing the last page avoids one more request that
                        // would only return an empty page.
                        if (body.pageable.lastPage) {
                            retorno[1] = "RESULT_OK"
                            break
                        }
                    } else {
                        // A successful response with no body counts as finished, so the sync date
                        // is still advanced.
                        retorno[1] = "RESULT_OK"
                        break
                    }
                } else {
                    // Rows from earlier pages stay saved, but the sync date is not advanced, so
                    // those pages are fetched again next run.
                    retorno[0] = response.code().toString()
                    retorno[1] = response.message().toString()
                    break
                }
            } catch (e: SocketTimeoutException) {
                // Exceptions from execute or from the DAO calls also end the loop at the current
                // page, with the same effect on the sync date.
                retorno[1] = "SocketTimeoutException"
                e.message?.let { Log.i("Info", it) }
                break
            } catch (e: IllegalArgumentException) {
                retorno[1] = "IllegalArgumentException"
                e.message?.let { Log.i("Info", it) }
                break
            } catch (e: Exception) {
                retorno[1] = "Exception"
                e.message?.let { Log.i("Info", it) }
                break
            }
        } while (true)

        if (retorno[1] == "RESULT_OK") {
            // Stamps the device's current date-time only after the whole loop ended with
            // RESULT_OK.
            updateDataSinc(DataUtils().getDataHora())
        }

        return retorno
    }

    /**
     * An empty page, the last page and a null body all reach this method as RESULT_OK and continue
     * the chain.
     */
    override fun onPostExecute(result: Array<String>) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        when (result[1]) {
            "RESULT_OK", "ListaVazia" -> try {
                Log.i("Sinc", "OK 25 - ESTOQUE ACABADO")
                val sincPedido = SincPedido(mContext, Servidor, CodUsuario, prefIdEmp)
                sincPedido.execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "SocketTimeoutException" -> builderMessage(
                "Atenção",
                "Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa."
            )
            "IllegalArgumentException" -> builderMessage(
                "Atenção",
                "Não foi possível acessar o servidor com o endereço informado."
            )
            else -> builderMessage("Atenção", result[1])
        }
    }

    /**
     * On the first run it inserts a Sincronizacao row linked to this company's ControleSistema;
     * later runs only update its date. A failure here is only printed, so the stock stays saved
     * but the old date remains.
     */
    private fun updateDataSinc(dataSinc: String) {
        try {
            val sincronizacaoDao = SincronizacaoDao(mContext)
            var sincronizacao =
                sincronizacaoDao.getByTabelaAndEmpresaId(prefIdEmp.toInt(), NOME_TABELA)
            val controleSistemaDao = ControleSistemaDao.getInstance(mContext)
            if (sincronizacao == null) {
                sincronizacao = Sincronizacao()
                sincronizacao.idControleSistema = controleSistemaDao.getById(prefIdEmp.toInt())
                sincronizacao.tabela = NOME_TABELA
                sincronizacao.dataSincronizacao = dataSinc
                sincronizacaoDao.insert(sincronizacao)
            } else {
                sincronizacao.dataSincronizacao = dataSinc
                sincronizacaoDao.update(sincronizacao)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same one-button alert as SincControleSistema; it is called only from onPostExecute on the UI
     * thread.
     */
    fun builderMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", null)
        val dialog = builder.create()
        dialog.show()
    }
}
