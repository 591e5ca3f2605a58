/*
 * Downloads the LINHA table from the server page by page on a background thread and upserts each
 * record, with its grade sizes as LinhaCoordenacao rows, into the local database through DAO
 * singletons. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground
 * requests pages of 250 records changed since the stored sync date. onPostExecute closes the
 * dialog and either starts SincGradePadrao or shows an alert. A two-element array carries the HTTP
 * code and a status string between the two phases, and only "RESULT_OK" stores a new sync date
 * through getDataSinc and updateDataSinc.
 */
package br.com.evvania.sincronizacao

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import androidx.appcompat.app.AlertDialog

import br.com.evvania.models.apiResponse.PageableResponseData
import br.com.evvania.models.apiSincronizacao.LinhaJson
import br.com.evvania.models.database.Linha
import br.com.evvania.models.database.LinhaCoordenacao
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import br.com.evvania.utils.DataUtils

import com.afollestad.materialdialogs.MaterialDialog

import java.net.SocketTimeoutException

import retrofit2.Call

/**
 * servidor appears only in the timeout alert and is passed to the next step, as is codUsuario.
 * prefIdEmp is sent as text to the DAO lookups and parsed with toInt when the sync date is read or
 * written.
 */
class SincLinhas(private val context: Context,
                   private val servidor: String,
                   private val codUsuario: Int,
                   private val prefIdEmp: String
): AsyncTask<Void, Void, Array<String>>() {

    companion object {
        /**
         * Keys the stored sync-date row for this table and tags the log lines.
         */
        const val NOME_TABELA = "LINHA"
        /**
         * Fallback filter date used when no sync date is stored or the lookup throws, so the
         * server sends every record changed since then.
         */
        const val DATA_PADRAO = "01/01/1970 00:00:00"
    }

    /**
     * Created on the UI thread in onPreExecute, advanced from the background thread and dismissed
     * in onPostExecute, so every access is null-safe.
     */
    private var progressDialog : MaterialDialog? = null

    override fun onPreExecute() {
        Log.i("Sinc","Sincronizando 11 - "+ br.com.evvania.sincronizacao.SincLinhas.Companion.NOME_TABELA)
        // Determinate bar with a max of 1 until the first page replaces it with the server's total
        // count.
        progressDialog = MaterialDialog.Builder(context)
            .title("Por favor, aguarde")
            .content("11/28 - sincronizando tabela LINHA")
            .progress(false, 1, true)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .show()
    }

    override fun doInBackground(vararg params: Void) : Array<String> {

        var postService : ApiInterface

        postService = ApiClient(context).client.create(ApiInterface::class.java)

        var call : Call<PageableResponseData<LinhaJson>>

        // Index 0 holds the HTTP code and index 1 the status string that onPostExecute matches on.
        val resultado = arrayOf("", "")

        var page = 1
        var ultimo_registro = false

        while (!ultimo_registro) {

            // The date filter is re-read on every page, but it is only rewritten after the loop,
            // so every page uses the same value.
            call = postService.getLinha(page, 250, getDataSinc())
            try {
                val response = call.execute()

                // A non-2xx response stops paging, and its message later falls through to the
                // generic alert unless it matches a known status.
                if (!response.isSuccessful) {
                    ultimo_registro = true
                    resultado[0] = response.code().toString()
                    resultado[1] = response.message().toString()
                } else {

                    resultado[0] = response.code().toString()

                    val data = response.body()
                    // A response with no body is counted as success and ends the loop.
                    if (data == null) {
                        ultimo_registro = true
                        resultado[1] = "RESULT_OK"
                    } else {

                        if (!data.data.isEmpty()) {

                            if (page == 1)
                                // Only the first page sets the maximum, from totalSize, and
                                // incrementProgress adds one per record.
                                progressDialog?.maxProgress  = data.pageable.totalSize

                            for (json in data.data) {

                                val linha = Linha()

                                val conn = br.com.evvania.dao.LinhaDao.getInstance(context)
                                // A record not yet stored gets a fresh Linha, whose idLinha
                                // decides below whether to update or insert.
                                var obj_conn = conn.getLinha(json.codigo, prefIdEmp)

                                if (obj_conn == null)
                                    obj_conn = Linha()

                                linha.idLinha = obj_conn.idLinha
                                linha.idEmpresa =
                                    br.com.evvania.dao.ControleSistemaDao.getInstance(context)
                                        .getControleSistema(prefIdEmp)
                                linha.codigo = json.codigo
                                linha.dataFamilia = json.dataFamilia
                                linha.descricao = json.descricao ?: ""
                                linha.fkClassificacao =
                                    br.com.evvania.dao.ClassificacaoDao.getInstance(context)
                                        .getClassificacao(json.fkClassificacao, prefIdEmp)
                                linha.linha = json.linha
                                linha.fkLinha =
                                    br.com.evvania.dao.TipoLinhaDao.getInstance(context)
                                        .GetTipoLinha(json.fkLinha, prefIdEmp)
                                linha.familiaProdutos = json.familiaProdutos
                                linha.nomeFamilia = json.nomeFamilia
                                linha.dataFamilia = json.dataFamilia

                                if (linha.idLinha != 0)
                                    conn.update(linha)
                                else
                                    conn.insert(linha)

                                // Re-reading by codigo picks up the id given on insert, which the
                                // coordenação rows need as their fkLinha.
                                linha.idLinha =
                                    conn.getLinha(json.codigo, prefIdEmp).idLinha

                                // A null grade leaves existing coordenações untouched, while an
                                // empty list clears them and inserts none.
                                val lista_grade = json.grade
                                if (lista_grade != null) {
                                    val conn_linha_coordenacao =
                                        br.com.evvania.dao.LinhaCoordenacaoDao.getInstance(context);
                                    if (conn_linha_coordenacao != null) {

                                        // Remove as coordenações já gravadas para a linha
                                        if (conn_linha_coordenacao.getCoordenacoes(linha.idLinha) != null) {
                                            // Existing sizes are cleared first so that sizes
                                            // missing from the JSON do not remain for this line.
                                            conn_linha_coordenacao.deleteCoordenacoes(linha.idLinha)
                                        }

                                        for (json_grade_especial in lista_grade) {

                                            val linha_coordenacao =
                                                LinhaCoordenacao()

                                            linha_coordenacao.idEmpresa =
                                                br.com.evvania.dao.ControleSistemaDao.getInstance(
                                                    context
                                                ).getControleSistema(prefIdEmp)

                                            // Looks up a row by line, size and company id. A
                                            // non-zero id means update and zero means insert.
                                            linha_coordenacao.idLinhaCoordenacao =
                                                conn_linha_coordenacao.getCoordenacao(
                                                    linha.idLinha,
                                                    json_grade_especial.tamanho,
                                                    linha_coordenacao.idEmpresa?.idControleSistema.toString()
                                                ).idLinhaCoordenacao
                                            linha_coordenacao.fkLinha = linha.idLinha
                                            linha_coordenacao.gradeEspecial =
                                                json_grade_especial.gradeEspecial
                                            linha_coordenacao.tamanho =
                                                json_grade_especial.tamanho


                                            if (linha_coordenacao.idLinhaCoordenacao != 0)
                                                conn_linha_coordenacao.update(linha_coordenacao)
                                            else
                                                conn_linha_coordenacao.insert(linha_coordenacao)
                                        }
                                    }
                                }

                                progressDialog?.incrementProgress(1)
                            }
                            // The page number advances only after a non-empty page, so the loop
                            // ends only through lastPage, an empty page, a null body, an HTTP
                            // error or an exception.
                            page++
                        }

                        // An empty page, or the one marked last, ends the loop with RESULT_OK.
                        if (data.pageable.lastPage || data.data.isEmpty()) {
                            ultimo_registro = true
                            resultado[1] = "RESULT_OK"
                        }
                    }
                }

            } catch (e: SocketTimeoutException) {
                // This exact string is matched in onPostExecute to show the server-not-found
                // alert.
                ultimo_registro = true
                resultado[1] = "SocketTimeoutException"
                Log.i("Info", e.message ?: "Erro não identificado")
            } catch (e: Exception) {
                ultimo_registro = true
                // Other exceptions pass their message, shown as-is by the final else branch. A
                // null message gives an empty alert.
                resultado[1] = e.message ?: ""
                Log.i("Info", e.message ?: "Erro não identificado")
            }
        }
        // The date is saved only after a full run, so a failed run repeats the same date window
        // next time.
        if (resultado[1] == "RESULT_OK") {
            updateDataSinc(DataUtils().getDataHora())
        }

        return resultado

    }

    /**
     * Runs on the UI thread, so the dialogs can be dismissed and shown here.
     */
    override fun onPostExecute(result: Array<String>) {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()

        // On success the sync chain continues with SincGradePadrao. An exception while starting it
        // is only printed and shows no alert.
        if (result[1] == "RESULT_OK" || result[1] == "ListaVazia") {
            try {
                Log.i("Sinc","OK 11 - "+ br.com.evvania.sincronizacao.SincLinhas.Companion.NOME_TABELA)
                SincGradePadrao(context, servidor, codUsuario, prefIdEmp).execute(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (result[1] == "RESULT_ERROR") {
            builderMessage("Atenção", "Erro ao preencher a tabela LINHA. Informações não conferem.")

        } else if (result[1] == "RESULT_CONTRAINT_EXCEPTION") {
            builderMessage("Atenção", "Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Tecnologia.")
        } else if (result[1] == "RESULT_SQLEXCEPTION") {
            builderMessage("Atenção", "Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.")
        } else if (result[1] == "RESULT_CRITICAL") {
            builderMessage("Atenção", "Erro inesperado.")
        } else if (result[1] == "USER_INVALID") {
            builderMessage("Atenção", "Código de usuário não é correspondente a um vendedor. Entre em contato com sua empresa.")
        } else if (result[1] == "SocketTimeoutException") {
            builderMessage("Atenção", "Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.")
        } else if (result[1].equals("TimeOut", ignoreCase = true)) {
            builderMessage("Atenção", "Impossível acessar o servidor informado $servidor. verifique o endereço.")
        } else if (result[1].equals("IllegalArgumentException", ignoreCase = true)) {
            builderMessage("Atenção", "Não foi possível acessar o servidor com o endereço informado.")
        } else {
            // Shows unmatched statuses directly, such as an HTTP reason phrase or an exception
            // message.
            builderMessage("Atenção", result[1])
        }
    }

    /**
     * Returns the stored date for this table and company, or DATA_PADRAO when the DAO returns
     * null. A non-numeric prefIdEmp makes toInt throw, and the catch returns DATA_PADRAO.
     */
    private fun getDataSinc(): String {
        val datasinc = br.com.evvania.sincronizacao.SincLinhas.Companion.DATA_PADRAO
        try {
            var dataSincronizacao = ""

            val conn = br.com.evvania.dao.SincronizacaoDao.getInstance(context)
            if (conn != null)
                dataSincronizacao = conn.getDataSincronizacaoByTabelaAndEmpresaId(
                    prefIdEmp.toInt(),
                    br.com.evvania.sincronizacao.SincLinhas.Companion.NOME_TABELA
                ) ?: datasinc

            return dataSincronizacao
        } catch (e: java.lang.Exception) {
            return br.com.evvania.sincronizacao.SincLinhas.Companion.DATA_PADRAO
        }
    }

    /**
     * Upserts the Sincronizacao row for this table and company. Any failure is only printed, so
     * the run still counts as a success.
     */
    private fun updateDataSinc(datasinc: String) {
        try {

            val conn = br.com.evvania.dao.SincronizacaoDao(context)

            var sinc = conn.getByTabelaAndEmpresaId(
                prefIdEmp.toInt(),
                br.com.evvania.sincronizacao.SincLinhas.Companion.NOME_TABELA
            )

            val conn_controle =
                br.com.evvania.dao.ControleSistemaDao.getInstance(context)

            if (sinc == null) {
                sinc = br.com.evvania.models.database.Sincronizacao()
                // A new row is linked to the company record found by the numeric prefIdEmp.
                sinc.idControleSistema =
                    conn_controle.getById(prefIdEmp.toInt())
                sinc.tabela = br.com.evvania.sincronizacao.SincLinhas.Companion.NOME_TABELA
                sinc.dataSincronizacao = datasinc
                conn.insert(sinc)
            } else {
                sinc.dataSincronizacao = datasinc
                conn.update(sinc)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a plain alert whose only OK button just closes it. It needs the UI thread, which
     * onPostExecute provides.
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
