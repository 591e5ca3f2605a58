/*
 * Fetches the system settings for the current user from the REST service on a background thread.
 * When the response names a representative, it copies the returned settings onto the stored
 * ControleSistema row for the company and mirrors a subset of them into the default
 * SharedPreferences. A blocking dialog opens in onPreExecute and closes in onPostExecute.
 * doInBackground hands a two-slot array (HTTP code, outcome tag) to onPostExecute, which either
 * starts SincTabelaPrecoHD as the next step or shows an alert and stops the chain there.
 */
package br.com.evvania.sincronizacao

import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.rest.ApiClient
import br.com.evvania.rest.ApiInterface
import com.afollestad.materialdialogs.MaterialDialog
import java.net.SocketTimeoutException

/**
 * codUsuario selects the remote settings and prefIdEmp selects the local row, while Servidor is
 * only forwarded to the next step of the chain.
 */
class SincControleSistema(
    private val mContext: Context,
    private val Servidor: String,
    private val codUsuario: Int,
    private val prefIdEmp: String
) :
    AsyncTask<Void?, Void?, Array<String>>() {

    /**
     * Null until onPreExecute creates it on the UI thread; onPostExecute dismisses it before
     * anything else happens.
     */
    private var progressDialog: MaterialDialog? = null

    override fun onPreExecute() {
        Log.i("Sinc", "Sincronizando 1 - CONTROLE_SISTEMA")

        // Indeterminate spinner that cannot be cancelled, so the user cannot interact while the
        // step runs; the content text marks this as step 1 of 28.
        progressDialog = MaterialDialog.Builder(mContext)
            .title("Por favor, aguarde")
            .content("01/28 - Preferências do sistema")
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .show()
    }

    override fun doInBackground(vararg params: Void?): Array<String> {
        // Slot 0 holds the HTTP status code and slot 1 the outcome tag that onPostExecute switches
        // on; when an exception is caught, only slot 1 is filled and slot 0 stays empty.
        val retorno = arrayOf("", "")

        try {
            val service = ApiClient(mContext).client.create(
                ApiInterface::class.java
            )

            val controleSistema = service.getControleSistema(codUsuario)

            // Synchronous Retrofit call, which is allowed here because doInBackground runs off the
            // main thread; network failures surface as the exceptions caught below.
            val response = controleSistema.execute()
            if (response.isSuccessful) {
                retorno[0] = response.code().toString()

                // Provisional value that the branches below overwrite. If the body is null, it
                // stays as the text "null", and onPostExecute shows that text through its else
                // branch.
                retorno[1] = response.body().toString()
                response.body()?.let { result ->
                    // CGC "0" indica usuário sem representante vinculado
                    if (result.cgcRepresentante != "0") {
                        // The existing row for this company is read, changed in place and then
                        // passed to update rather than insert, so the row must already exist.
                        val controleSistemaDao = ControleSistemaDao.getInstance(mContext)
                        val mControleSistema = controleSistemaDao.getControleSistema(prefIdEmp)
                        mControleSistema.bloqueiaObsItemPedido = result.bloqueiaObsItemPedido
                        mControleSistema.bloqueiaObsPedido = result.bloqueiaObsPedido
                        mControleSistema.exibirNumCliente = result.exibirNumCliente
                        mControleSistema.bloqueiaLimiteRepres = result.bloqueiaLimiteRepres
                        mControleSistema.bloqueiaPedido = result.bloqueiaPedido
                        mControleSistema.editarValoresPedSidi = result.editarValoresPedSidi
                        mControleSistema.preenchePrevisaoEntrega = result.preenchePrevisaoEntrega
                        mControleSistema.usarTabelaPrecos = result.usarTabelaPrecos
                        mControleSistema.exibeTipoFrete = result.exibeTipoFrete
                        mControleSistema.buscarDadosRepres = result.buscarDadosRepres
                        mControleSistema.filtrarCondPagto = result.filtrarCondPagto
                        mControleSistema.exibirCondPagtoPedidoSidi = result.exibirCondPagtoPedidoSidi
                        mControleSistema.selecionarGrupoTipoLinha = result.selecionarGrupoTipoLinha
                        mControleSistema.validarParesCaixa = result.validarParesCaixa
                        mControleSistema.gradeEspecialPedido = result.gradeEspecialPedido
                        mControleSistema.usarPrazoMedio = result.usarPrazoMedio
                        mControleSistema.diaPrimeiraQuinzena = result.diaPrimeiraQuinzena
                        mControleSistema.diaSegundaQuinzena = result.diaSegundaQuinzena
                        mControleSistema.dataEntrega = result.dataEntrega
                        mControleSistema.validarValorMinimoCondicao =
                            result.validarValorMinimoCondicao
                        mControleSistema.exibirPeca = result.exibirPeca
                        mControleSistema.verificarCidadeRepres = result.verificarCidadeRepres
                        mControleSistema.pastAwsS3 = result.pastAwsS3
                        mControleSistema.visualizarPendenciasFin = result.visualizarPendenciasFin
                        mControleSistema.validarEstoqueDisponivel = result.validarEstoqueDisponivel
                        mControleSistema.bloqGradeFracMob = result.bloqGradeFracMob
                        mControleSistema.dataIniEntregaMob = result.dataIniEntregaMob
                        mControleSistema.validarEstoqueAcabadoSidMob =
                            result.validarEstoqueAcabadoSidMob
                        mControleSistema.cgcRepresentante = result.cgcRepresentante
                        mControleSistema.tipoPedidoPadraoSidMob = result.tipoPedidoPadraoSidMob
                        mControleSistema.situacaoPedidoPadraoSidMob = result.situacaoPedidoPadraoSidMob
                        mControleSistema.fabricaPadrao = result.fabricaPadrao

                        // The database is written before the preferences; if update throws, the
                        // generic catch reports Exception and the preferences are left unchanged.
                        controleSistemaDao.update(mControleSistema)
                        updateSharedPreference(mContext, mControleSistema)

                        // Only this tag lets onPostExecute continue the sync chain.
                        retorno[1] = "RESULT_OK"
                    } else {
                        retorno[0] = response.code().toString()
                        // A successful response whose cgcRepresentante is "0" saves nothing and
                        // stops the chain with a message to check the user's representative link.
                        retorno[1] = "INCORRECT_USER"
                    }
                }
            } else {
                retorno[0] = response.code().toString()
                // Non-2xx responses put the HTTP reason phrase in slot 1, and onPostExecute shows
                // it verbatim through its else branch.
                retorno[1] = response.message().toString()
            }
        } catch (e: SocketTimeoutException) {
            // Each handler only tags slot 1 and logs the message. The two specific handlers must
            // stay ahead of the generic Exception one, or they would lose their own alert texts.
            retorno[1] = "SocketTimeoutException"
            e.message?.let { Log.i("Info", it) }
        } catch (e: IllegalArgumentException) {
            retorno[1] = "IllegalArgumentException"
            e.message?.let { Log.i("Info", it) }
        } catch (e: Exception) {
            retorno[1] = "Exception"
            e.message?.let { Log.i("Info", it) }
        }
        return retorno
    }

    /**
     * Runs on the UI thread after doInBackground and dismisses the dialog first, so neither the
     * alert nor the next step's dialog sits behind it.
     */
    override fun onPostExecute(result: Array<String>) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        // Any tag not listed here, such as a reason phrase, "Exception" or "null", is shown to the
        // user as-is.
        when (result[1]) {
            "RESULT_OK", "ListaVazia" -> try {
                Log.i("Sinc", "OK 1 - CONTROLE_SISTEMA")
                val sincTabelaPrecoHD =
                    SincTabelaPrecoHD(mContext, Servidor, codUsuario, prefIdEmp)
                // Starts the next step. An exception while creating or starting it is only
                // printed, which leaves the sync stopped without any message.
                sincTabelaPrecoHD.execute(mContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "INCORRECT_USER" -> builderMessage(
                "Atenção",
                "Representante não vinculado ao cadastro do usuário. Confira estes dados antes de sincronizar."
            )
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
     * Shows a one-button alert whose OK button just closes it; it needs the UI thread and a
     * Context that can host dialogs, such as an Activity.
     */
    fun builderMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Stores only part of the settings under fixed keys, with pastAwsS3 saved as
     * pref_key_repositorio_colecao; fields such as dataIniEntregaMob and fabricaPadrao are kept
     * only in the database.
     */
    fun updateSharedPreference(mContext: Context, mControleSistema: ControleSistema) {
        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = preferenceManager.edit()
        editor.putString("pref_key_cgc_representante", mControleSistema.cgcRepresentante)
        editor.putString("pref_BLOQUEIA_OBS_ITEM_PEDIDO", mControleSistema.bloqueiaObsItemPedido)
        editor.putString("pref_BLOQUEIA_OBS_PEDIDO", mControleSistema.bloqueiaObsPedido)
        editor.putString("pref_EXIBIR_NUM_CLIENTE", mControleSistema.exibirNumCliente)
        editor.putString("pref_BLOQUEIA_LIMITE_REPRES", mControleSistema.bloqueiaLimiteRepres)
        editor.putString("pref_BLOQUEIA_PEDIDO", mControleSistema.bloqueiaPedido)
        editor.putString("pref_EDITAR_VALORES_PED_SIDI", mControleSistema.editarValoresPedSidi)
        editor.putString(
            "pref_PREENCHE_PREVISAO_ENTREGA",
            mControleSistema.preenchePrevisaoEntrega
        )
        editor.putString("pref_USAR_TABELA_PRECOS", mControleSistema.usarTabelaPrecos)
        editor.putString("pref_EXIBE_TIPO_FRETE", mControleSistema.exibeTipoFrete)
        editor.putString("pref_BUSCAR_DADOS_REPRES", mControleSistema.buscarDadosRepres)
        editor.putString("pref_FILTRAR_COND_PAGTO", mControleSistema.filtrarCondPagto)
        editor.putString(
            "pref_EXIBIR_COND_PAGTO_PEDIDO_SIDI",
            mControleSistema.exibirCondPagtoPedidoSidi
        )
        editor.putString("pref_SELECIONAR_GRUPO_TIPO_LINHA", mControleSistema.selecionarGrupoTipoLinha)
        editor.putString("pref_VALIDAR_PARES_CAIXA", mControleSistema.validarParesCaixa)
        editor.putString("pref_GRADE_ESPECIAL_PEDIDO", mControleSistema.gradeEspecialPedido)
        editor.putString("pref_USAR_PRAZO_MEDIO", mControleSistema.usarPrazoMedio)
        editor.putString("pref_DATA_ENTREGA", mControleSistema.dataEntrega)
        editor.putString("pref_DIA_PRIMEIRA_QUINZENA", mControleSistema.diaPrimeiraQuinzena)
        editor.putString("pref_DIA_SEGUNDA_QUINZENA", mControleSistema.diaSegundaQuinzena)
        editor.putString("pref_VALIDAR_VALOR_MINIMO_CONDICAO", mControleSistema.validarValorMinimoCondicao)
        editor.putString("pref_EXIBE_PECA", mControleSistema.exibirPeca)
        editor.putString("pref_VERIFICAR_CIDADE_REPRES", mControleSistema.verificarCidadeRepres)
        editor.putString("pref_key_repositorio_colecao", mControleSistema.pastAwsS3)
        editor.putString("pref_key_VISUALIZAR_PENDENCIAS_FIN", mControleSistema.visualizarPendenciasFin)
        editor.putString("pref_key_BLOQ_GRADE_FRAC_MOB", mControleSistema.bloqGradeFracMob)
        // apply commits to memory at once and writes to disk asynchronously without reporting
        // failure.
        editor.apply()
    }
}
