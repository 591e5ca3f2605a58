/*
 * Pulls supplier records from the server page by page and upserts them, with their partner lists,
 * into the local database on a background thread. onPreExecute shows a blocking progress dialog.
 * doInBackground reads this table's last sync timestamp, requests pages from that point, resolves
 * each record's references through the local DAOs and inserts or updates it. It stores a new
 * timestamp only when the loop ends with RESULT_OK. onPostExecute closes the dialog and then
 * either starts SincUsuario as the next step or shows an alert, and the progressDialog field is
 * shared by the UI-thread callbacks and the background loop.
 */
package br.com.evvania.sincronizacao

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import androidx.appcompat.app.AlertDialog

import br.com.evvania.dao.CidadeDao
import br.com.evvania.dao.CondicaoPagamentoDao
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.FornecedorDao
import br.com.evvania.dao.GrupoClienteDao
import br.com.evvania.dao.RedeClienteDao
import br.com.evvania.dao.SincronizacaoDao
import br.com.evvania.dao.SociosDao
import br.com.evvania.dao.TabelaPrecoHDDao
import br.com.evvania.dao.UfDao
import br.com.evvania.models.database.Cidade
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Sincronizacao
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import br.com.evvania.utils.DataUtils

import com.afollestad.materialdialogs.MaterialDialog

import java.net.SocketTimeoutException

/**
 * servidor is only handed on to SincUsuario, and codUsuario goes into every page request.
 * prefIdEmp is the company id kept as a String and passed through Integer.parseInt wherever an Int
 * is needed.
 */
class SincFornecedor internal constructor(private val context: Context,
                                          private val servidor: String,
                                          private val codUsuario: Int,
                                          private val prefIdEmp: String) : AsyncTask<Void, Void, Array<String>>() {

    /**
     * Created in onPreExecute and nullable, so the background loop and onPostExecute reach it only
     * through safe calls.
     */
    private var progressDialog: MaterialDialog? = null
    private val NOME_TABELA = "FORNECEDOR"
    /**
     * Fallback passed to the timestamp lookup together with the table name.
     */
    private val DATA_PADRAO = "01/01/1889:00:00:00"

    override fun onPreExecute() {
        Log.i("Sinc", "Sincronizando 17 - FORNECEDOR")

        // Starts determinate with a maximum of 1 until the first page supplies the real total.
        // Because it cannot be cancelled, the user cannot dismiss it mid-sync.
        progressDialog = MaterialDialog.Builder(context)
                .title("Por favor, aguarde")
                .content("17/28 - sincronizando tabela " + NOME_TABELA)
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show()
    }

    override fun doInBackground(vararg params: Void): Array<String> {
        // Read once before the loop, so every page request uses the same lower bound.
        val dataSincronizacao = SincronizacaoDao(context).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO)
        val dataInicioSinc = DataUtils().getDataHora()
        val apiInterface = ApiClient(context).client.create(ApiInterface::class.java)

        // result[0] holds the HTTP status code and result[1] holds either "RESULT_OK" or error
        // text. onPostExecute only inspects result[1].
        val result = arrayOf("", "")

        val fornecedorDao = FornecedorDao.getInstance(context)
        val controleSistemaDao = ControleSistemaDao.getInstance(context)
        val cidadeDao = CidadeDao.getInstance(context)
        val ufDao = UfDao.getInstance(context)
        val grupoClienteDao = GrupoClienteDao.getInstance(context)
        val tabelaPrecoHDDao = TabelaPrecoHDDao.getInstance(context)
        val redeClienteDao = RedeClienteDao.getInstance(context)
        val condicaoPagamentoDao = CondicaoPagamentoDao.getInstance(context)
        val sociosDao = SociosDao(context).getInstance(context)

        // Loop exit flag. It is set on the last page, on an empty page, on a null body, on an HTTP
        // error and in both catch blocks.
        var jaNoTime: Boolean
        var page = 1

        jaNoTime = false

        do {
            // Pages hold up to 500 records, and page only advances after a non-empty page has been
            // stored.
            val call = apiInterface.getFornecedor(page, 500, dataSincronizacao, codUsuario)
            try {
                val resp = call.execute()
                if (resp.isSuccessful) {
                    result[0] = resp.code().toString()

                    val json = resp.body()
                    if (json != null) {
                        if (!json.data.isEmpty()) {
                            if (page == 1) {
                                // Only the first page sets the maximum, and each stored record
                                // adds 1 afterwards. For example, a totalSize of 1200 arrives as
                                // pages of 500, 500 and 200, and the bar ends at 1200.
                                progressDialog?.setMaxProgress(json.pageable.totalSize)
                            }

                            for (obj in json.data) {
                                val objeto = Fornecedor()

                                objeto.idEmpresa = controleSistemaDao.getControleSistema(prefIdEmp)
                                // The local id is found by CGC within the company. A non-zero id
                                // later selects update instead of insert.
                                objeto.idFornecedor = fornecedorDao.getFornecedorByCgc(obj.cgc, prefIdEmp).idFornecedor
                                objeto.codigo = Integer.parseInt(obj.codigo)
                                objeto.siglaUf = ufDao.getUF(obj.siglaUf, prefIdEmp)
                                objeto.tipoPessoa = obj.tipoPessoa
                                objeto.razaoSocial = obj.razaoSocial
                                objeto.nomeFantasia = obj.nomeFantasia
                                objeto.inscEstadual = obj.inscEstadual
                                objeto.endereco = obj.endereco
                                objeto.bairro = obj.bairro
                                // A city code of zero or less skips the lookup and gets an empty
                                // Cidade.
                                objeto.fkCidade = if (Integer.parseInt(obj.fkCidade) > 0)
                                    cidadeDao.getCidade(Integer.parseInt(obj.fkCidade), prefIdEmp) else Cidade()
                                objeto.cep = obj.cep
                                objeto.fone1 = obj.fone1
                                objeto.fone2 = obj.fone2
                                objeto.grupoCliente = grupoClienteDao.getGrupoClienteByCodigo(Integer.parseInt(obj.grupoCliente), prefIdEmp)
                                objeto.tabelaPreco = tabelaPrecoHDDao.getTabelaPrecoHD(Integer.parseInt(obj.tabelaPreco), prefIdEmp)
                                // Apostrophes are stripped, and a null value becomes an empty
                                // string.
                                objeto.observacoes = obj.observacoes?.replace("'", "") ?: ""
                                objeto.redeCliente = redeClienteDao.getRedeCliente(Integer.parseInt(obj.redeCliente), prefIdEmp)
                                objeto.limiteVenda = obj.limiteVenda.toDouble()
                                objeto.cgc = obj.cgc
                                objeto.codigoPagto = condicaoPagamentoDao.getCondicaoPagamento(Integer.parseInt(obj.codigoPagto), prefIdEmp)
                                objeto.condPagtoRepres = condicaoPagamentoDao.getCondicaoPagamento(Integer.parseInt(obj.condPagtoRepres), prefIdEmp)
                                // Apostrophes are stripped here too, but unlike observacoes there
                                // is no null fallback.
                                objeto.eMail = obj.email.replace("'", "")
                                objeto.nomeContato = obj.nomeContato
                                objeto.enderecoEntrega = obj.enderecoEntrega
                                objeto.bairroEntrega = obj.bairroEntrega
                                objeto.cidadeEntrega = obj.cidadeEntrega
                                objeto.cepEntrega = obj.cepEntrega
                                objeto.ufEntrega = obj.ufEntrega
                                objeto.indicadorIE = Integer.parseInt(obj.indicadorIE)
                                objeto.socios = obj.socios

                                // Upsert keyed on the id found by CGC, so re-sending the same
                                // supplier updates its row.
                                if (objeto.idFornecedor != 0) {
                                    fornecedorDao.update(objeto)
                                } else {
                                    fornecedorDao.insert(objeto)
                                }

                                // SOCIOS
                                for (objSocios in objeto.socios) {
                                    // Each partner is matched by CGC plus name within the company.
                                    // No match gives id 0, which leads to an insert.
                                    objSocios.idEmpresa = Integer.parseInt(prefIdEmp)
                                    val socio = sociosDao.getSocioByCgcAndNome(objSocios.cgc, objSocios.nome, prefIdEmp)
                                    objSocios.id = socio?.id ?: 0

                                    if (objSocios.id == 0) {
                                        sociosDao.insert(objSocios)
                                    } else {
                                        sociosDao.update(objSocios)
                                    }
                                }

                                progressDialog?.incrementProgress(1)
                            }

                            // This step is skipped for an empty page, but the check below ends the
                            // loop in that case anyway.
                            page++
                        }

                        // Keeps requesting pages until the server reports the last one or an
                        // empty page
                        if (json.pageable.lastPage || json.data.isEmpty()) {
                            result[1] = "RESULT_OK"
                            jaNoTime = true
                        }
                    } else {
                        // A successful response with no body counts as a normal end of the sync.
                        result[1] = "RESULT_OK"
                        jaNoTime = true
                    }

                } else {
                    // For a non-2xx response the status code and HTTP message are kept, and the
                    // loop stops without touching the stored timestamp.
                    jaNoTime = true
                    val responseError = resp.code()
                    result[0] = responseError.toString()
                    result[1] = resp.message().toString()
                }
            } catch (e: SocketTimeoutException) {
                // onPostExecute maps this exact string to the server-not-found message.
                result[1] = "SocketTimeoutException"
                jaNoTime = true
                e.message?.let { Log.i("Info", it) }
            } catch ( e: Exception) {
                // A null message leaves an empty string, which then appears as the alert text.
                result[1] = e.message ?: ""
                jaNoTime = true
                e.message?.let { Log.i("Info", it) }
            }

        } while (!jaNoTime)

        // On any error the old timestamp stays in place, so the next run asks again from the
        // earlier bound.
        if (result[1] == "RESULT_OK") {
            // The timestamp is taken before the first page is requested. It becomes the lower
            // bound for the next incremental request.
            updateDataSinc(dataInicioSinc)
        }

        return result
    }

    override fun onPostExecute(result: Array<String>) {
        // The dialog is closed before any alert appears or the next step starts.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        // On success the next step, SincUsuario, runs with the same constructor arguments.
        if (result[1] == "RESULT_OK" || result[1] == "ListaVazia") {
            try {
                Log.i("Sinc", "OK 17 - FORNECEDOR")
                SincUsuario(context, servidor, codUsuario, prefIdEmp).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (result[1] == "SocketTimeoutException") {
                builderMessage("Atenção", "Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.")
            } else if (result[1] == "IllegalArgumentException") {
                // This branch is chosen only when result[1] holds exactly
                // "IllegalArgumentException".
                builderMessage("Atenção", "Não foi possível acessar o servidor com o endereço informado.")
            } else {
                builderMessage("Atenção", result[1])
            }
        }

    }

    /**
     * updateDataSinc inserts a Sincronizacao row for this table and company, or updates the
     * existing one. Exceptions are only printed, so a failed write leaves the old timestamp while
     * doInBackground still returns RESULT_OK.
     */
    private fun updateDataSinc(dataSinc: String) {
        try {
            val dao = SincronizacaoDao(context)
            var sinc: Sincronizacao? = dao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA)

            if (sinc == null) {
                sinc = Sincronizacao()
                // A new row is linked to the company's ControleSistema record, which is looked up
                // by the parsed prefIdEmp.
                sinc.idControleSistema = ControleSistemaDao.getInstance(context).getById(Integer.parseInt(prefIdEmp))
                sinc.tabela = NOME_TABELA
                sinc.dataSincronizacao = dataSinc
                dao.insert(sinc)
            } else {
                sinc.dataSincronizacao = dataSinc
                dao.update(sinc)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * builderMessage shows a simple alert whose OK button only closes it. It is called from
     * onPostExecute, which runs on the UI thread.
     */
    fun builderMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton("OK", null)

        val dialog = builder.create()
        dialog.show()
    }
}
