/*
 * Synchronizes the ETIQUETA_COLETIVA table for one company as one step in a chain of AsyncTasks.
 * onPreExecute shows a progress dialog that cannot be dismissed. doInBackground reads the stored
 * sync date, requests records from the server with it, upserts each record and its nested detail
 * list by code, then saves the current time as the new sync date. The outcome travels as a
 * two-element array of HTTP code and status text. onPostExecute closes the dialog and either
 * starts SincEstoqueAcabado with the same constructor arguments or shows an alert that matches the
 * failure.
 */
package br.com.evvania.sincronizacao

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import androidx.appcompat.app.AlertDialog

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EtiquetaColetivaDao
import br.com.evvania.dao.EtiquetaColetivaDtDao
import br.com.evvania.dao.SincronizacaoDao
import br.com.evvania.models.database.Sincronizacao
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import br.com.evvania.utils.DataUtils

import com.afollestad.materialdialogs.MaterialDialog

import java.net.SocketTimeoutException

class SincEtiquetaColetiva(
    private val mContext: Context,
    private val Servidor: String,
    private val CodUsuario: Int,
    private val prefIdEmp: String
) : AsyncTask<Void, Void, Array<String>>() {

    private var progressDialog: MaterialDialog? = null
    private val NOME_TABELA = "ETIQUETA_COLETIVA"
    private val DATA_PADRAO = "01.01.1889:00:00:00"

    override fun onPreExecute() {
        Log.i("Sinc", "Sincronizando 24 - ETIQUETA_COLETIVA")
        // The bar starts as determinate with a maximum of 1, and doInBackground resizes it once
        // the record count is known; because it is not cancelable, the user cannot leave while the
        // sync is running.
        progressDialog = MaterialDialog.Builder(mContext)
            .title("Por favor, aguarde")
            .content("24/28 - sincronizando tabela ETIQUETA_COLETIVA")
            .progress(false, 1, true)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .show()
    }

    override fun doInBackground(vararg voids: Void): Array<String> {
        val sincronizacaoDao = SincronizacaoDao(mContext)
        // The date stored for this table and company is what the request below sends to
        // getEtiquetaColetiva.
        val dataSincronizacao = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(prefIdEmp.toInt(), NOME_TABELA, DATA_PADRAO)
        val service = ApiClient(mContext).client.create(ApiInterface::class.java)
        val call = service.getEtiquetaColetiva(dataSincronizacao)
        // Slot 0 holds the HTTP code and slot 1 holds the status text that onPostExecute branches
        // on; when an exception is caught, slot 0 stays empty.
        var resposta = arrayOf("", "")

        try {
            val response = call.execute()

            if (response.isSuccessful) {
                resposta[0] = response.code().toString()
                // Whenever the body is non-null, this text is replaced by RESULT_OK further down.
                resposta[1] = response.body().toString()

                val lr = response.body()

                if (lr != null) {
                    if (lr.isNotEmpty()) {
                        // The bar counts one step per header record, whatever the size of its
                        // detail list.
                        progressDialog?.maxProgress = lr.size

                        val etiquetaColetivaDaoManager = EtiquetaColetivaDao(mContext)
                        val etiquetaColetivaDaoInstance = etiquetaColetivaDaoManager.getInstance(mContext)

                        val etiquetaColetivaDtDaoManager = EtiquetaColetivaDtDao(mContext)
                        val etiquetaColetivaDtDaoInstance = etiquetaColetivaDtDaoManager.getInstance(mContext)

                        for (etiquetaColetiva in lr) {
                            etiquetaColetiva.idEmpresa = prefIdEmp.toInt()

                            // Upsert by code: if code 15 is already stored with id 7, the record
                            // takes id 7 and is updated. An unknown code must come back with id 0
                            // so that it is inserted.
                            etiquetaColetiva.id = etiquetaColetivaDaoInstance.getEtiquetaColetivaByCodigo(etiquetaColetiva.codigo, prefIdEmp).id

                            if (etiquetaColetiva.id != 0) {
                                etiquetaColetivaDaoInstance.update(etiquetaColetiva)
                            } else {
                                etiquetaColetivaDaoInstance.insert(etiquetaColetiva)
                            }

                            val listaEtiquetaColetivaDt = etiquetaColetiva.etiquetaColetivaDt
                            if (listaEtiquetaColetivaDt != null) {
                                for (etiquetaColetivaDt in listaEtiquetaColetivaDt) {
                                    etiquetaColetivaDt.idEmpresa = prefIdEmp.toInt()

                                    // A null id from the detail lookup is treated the same as 0,
                                    // so the detail row is inserted.
                                    etiquetaColetivaDt.id = etiquetaColetivaDtDaoInstance.getEtiquetaColetivaDtByCodigo(etiquetaColetivaDt.codigo, prefIdEmp).id ?: 0

                                    if (etiquetaColetivaDt.id == 0) {
                                        etiquetaColetivaDtDaoInstance.insert(etiquetaColetivaDt)
                                    } else {
                                        etiquetaColetivaDtDaoInstance.update(etiquetaColetivaDt)
                                    }
                                }
                            }

                            progressDialog?.incrementProgress(1)
                        }

                        val dataUtils = DataUtils()
                        val dataAgora = dataUtils.getDataHora()

                        // The sync date only moves forward after a non-empty list has been stored,
                        // so an empty reply keeps the previous date.
                        updateDataSinc(dataAgora)
                    }
                    // This is reached for empty lists too, so "nothing to sync" still continues
                    // the chain.
                    resposta[1] = "RESULT_OK"
                }
            } else {
                // For a non-2xx reply, the code and the HTTP reason phrase are kept, and the
                // reason phrase is later shown as the alert text.
                resposta[0] = response.code().toString()
                resposta[1] = response.message().toString()
            }
        } catch (e: SocketTimeoutException) {
            resposta[1] = "SocketTimeoutException"
            e.message?.let { Log.i("Info", it) }
        } catch (e: IllegalArgumentException) {
            resposta[1] = "IllegalArgumentException"
            e.message?.let { Log.i("Info", it) }
        } catch (e: Exception) {
            resposta[1] = "Exception"
            e.message?.let { Log.i("Info", it) }
        }

        return resposta
    }

    override fun onPostExecute(resposta: Array<String>) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        // Success hands control to the next table's task; every other outcome ends the chain at an
        // alert.
        if (resposta[1] == "RESULT_OK" || resposta[1] == "ListaVazia") {
            try {
                Log.i("Sinc", "OK 24 - ETIQUETA_COLETIVA")
                SincEstoqueAcabado(mContext, Servidor, CodUsuario, prefIdEmp).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (resposta[1] == "SocketTimeoutException") {
            builderMessage(
                "Atenção",
                "Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa."
            )
        } else if (resposta[1] == "IllegalArgumentException") {
            builderMessage(
                "Atenção",
                "Não foi possível acessar o servidor com o endereço informado."
            )
        } else {
            // Any status without its own branch, such as an HTTP reason phrase or "Exception", is
            // shown to the user as is.
            builderMessage(
                "Atenção",
                resposta[1]
            )
        }
    }

    /**
     * On the first sync this creates the tracking row, linked to the ControleSistema row fetched
     * by the company id; on later syncs it overwrites the stored date. Failures are only printed,
     * so the task still reports RESULT_OK.
     */
    private fun updateDataSinc(dataSinc: String) {
        try {
            val sinDaoManager = SincronizacaoDao(mContext)
            val sin = sinDaoManager.getByTabelaAndEmpresaId(prefIdEmp.toInt(), NOME_TABELA)
            val sinDaoControle = ControleSistemaDao.getInstance(mContext)
            if (sin == null) {
                val sincronizacao = Sincronizacao()
                sincronizacao.idControleSistema = sinDaoControle.getById(prefIdEmp.toInt())
                sincronizacao.tabela = NOME_TABELA
                sincronizacao.dataSincronizacao = dataSinc
                sinDaoManager.insert(sincronizacao)
            } else {
                sin.dataSincronizacao = dataSinc
                sinDaoManager.update(sin)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun builderMessage(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(mContext)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        // A null listener means OK only closes the dialog.
        alertDialog.setPositiveButton("OK", null)
        alertDialog.create().show()
    }

}
