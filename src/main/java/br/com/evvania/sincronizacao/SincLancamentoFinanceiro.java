/*
 * Runs one step of a chained table sync as an AsyncTask: onPreExecute shows a progress dialog the
 * user cannot cancel, doInBackground fetches financial entries through LancamentoFinanceiroREST,
 * rebuilds the local LANCAMENTO_FINANCEIRO table from them and records the sync time, and
 * onPostExecute either starts SincEstoqueDisponivel or shows an error dialog. The outcome travels
 * in a two-slot string array: slot 0 holds the status code compared against "200" and "404", and
 * slot 1 is rewritten into a result code that onPostExecute branches on. The Context sits in a
 * static field that the static builderMessage helper also reads, so dialogs use whichever context
 * was last passed to a constructor.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.LancamentoFinanceiroDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson;
import br.com.evvania.models.database.LancamentoFinanceiro;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.LancamentoFinanceiroREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincLancamentoFinanceiro extends AsyncTask<Context, Void, String[]>
{
    /**
     * Static, so every instance and the nested builderMessage helper share the context most
     * recently given to any constructor.
     */
    private static Context mContext;
    /**
     * Filled by the REST call in doInBackground and read only while inserting rows.
     */
    private List<LancamentoFinanceiroJson> mListLancamentoFinanceiroJson;
    /**
     * Array returned by the REST helper; slot 1 starts as the response body or an error name and
     * is overwritten with the result code that onPostExecute reads.
     */
    private String[] responseData;
    /**
     * Created in onPreExecute, its maximum is set to the number of entries, it advances once per
     * insert, and onPostExecute dismisses it.
     */
    private MaterialDialog progressDialog;
    private String NOME_TABELA = "LANCAMENTO_FINANCEIRO";
    /**
     * Passed to the sync-date lookup together with the table name and company id.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private String Servidor;
    private int CodUsuario;
    private String codigosListJson;
    /**
     * Company id kept as text and parsed with Integer.parseInt at each lookup; the first parse in
     * doInBackground sits outside any try block, so a non-numeric value throws there.
     */
    private String prefIdEmp;

    /**
     * The same server, user code and company id are handed on unchanged to the next step's
     * constructor in onPostExecute.
     */
    public SincLancamentoFinanceiro(Context context, String server, int codUsuario, String prefIdEmp)
    {
        mContext = context;
        this.Servidor = server;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute()
    {
        Log.i("Sinc", "Sincronizando 22 - LANCAMENTO_FINANCEIRO");
        // progress(false, 1, true) makes a determinate bar whose placeholder maximum of 1 is
        // replaced once the entry count is known; cancelable(false) keeps the user from closing it
        // mid-sync.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("22/28 - sincronizando tabela LANCAMENTO_FINANCEIRO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params)
    {
        // The date returned here is what the REST call receives, so it depends on the timestamp
        // written by updateDataSinc on the last successful run.
        String DataSinc = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);
        LancamentoFinanceiroREST lancamentoFinanceiroRest = new LancamentoFinanceiroREST();
        mListLancamentoFinanceiroJson = lancamentoFinanceiroRest.getAllJson(Servidor, mContext, prefIdEmp, DataSinc);
        responseData = lancamentoFinanceiroRest.getResponseData().getResponse();

        // A 200 with an empty JSON array means nothing to apply: only the sync timestamp advances,
        // the local table is left untouched, and "ListaVazia" lets onPostExecute treat it as
        // success.
        if (responseData[0].equals("200") && responseData[1].equals("[]"))
        {
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";
            return responseData;  // SE NÃO VIER DADOS
        }
        // These three 404 checks map error names reported by the REST helper to codes that
        // onPostExecute turns into messages; the comparisons ignore case.
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException"))
        {
            responseData[1] = "SocketTimeoutException";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception"))
        {
            responseData[1] = "TimeOut";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException"))
        {
            responseData[1] = "IllegalArgumentException";  // SE NÃO CONSEGUIU CONECTAR AO HOST
            return responseData;
        }

        // Any status other than 200 or the three 404 cases skips this block and leaves slot 1 as
        // received, so onPostExecute shows it verbatim.
        if (responseData[0].equals("200") && !responseData[1].equals("[]"))
        {
            try
            {
                // With 40 entries, for example, the bar runs from 0 to 40, one step per inserted
                // row.
                progressDialog.setMaxProgress(mListLancamentoFinanceiroJson.size());
                LancamentoFinanceiroDao lancamentoFinanceiroDao = LancamentoFinanceiroDao.getInstance(mContext);
                FornecedorDao fornecedorDao = FornecedorDao.getInstance(mContext);
                LancamentoFinanceiro lancamentoFinanceiro = new LancamentoFinanceiro();
                // Because the table is recreated before the loop, the result is a full replacement
                // of the local rows by this response, not a merge.
                lancamentoFinanceiroDao.DropAndCreateTable(); // APAGA OS DADOS DA TABELA LANCAMENTO_FINANCEIRO E CRIA ELA NOVAMENTE

                for (int i = 0; i < mListLancamentoFinanceiroJson.size(); i++)
                {
                    LancamentoFinanceiro lancamentoFinanceiroInsert = new LancamentoFinanceiro();
                    // The supplier is looked up locally by the CGC sent in the JSON, within the
                    // current company, and attached to the new entry.
                    lancamentoFinanceiroInsert.setFkCgcDestino(fornecedorDao.getFornecedorByCgc(mListLancamentoFinanceiroJson.get(i).getFkCgcDestino(), prefIdEmp));
                    lancamentoFinanceiroInsert.setValorAberto(mListLancamentoFinanceiroJson.get(i).getValorAberto());
                    lancamentoFinanceiroInsert.setMediaAtraso(mListLancamentoFinanceiroJson.get(i).getMediaAtraso());
                    lancamentoFinanceiroDao.insert(lancamentoFinanceiroInsert);
                    progressDialog.incrementProgress(1);
                }
                // Set only after every row has been inserted; the timestamp is written afterwards,
                // so a failure partway leaves the previous sync date in place.
                responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());
                return responseData;
            }
            catch (SQLiteConstraintException sqlException)
            {
                // This catch does not return; control falls to the final return with this code,
                // and the sync date is not updated.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + sqlException.getMessage());
                sqlException.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                // Any other failure during the rebuild reports RESULT_ERROR without touching the
                // sync date.
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(String[] response)
    {
        // Runs on the UI thread and reads the responseData field, which is the same array that
        // doInBackground returned as response.
        progressDialog.dismiss();
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia"))
        {
            try
            {
                Log.i("Sinc", "OK 22 - LANCAMENTO_FINANCEIRO");
                // Starting the next task here makes the steps run one after another, each only
                // after the previous one succeeded or found nothing to apply.
                new SincEstoqueDisponivel(mContext, Servidor, CodUsuario, prefIdEmp).execute(); // ASSINCRONIZADO
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (responseData[1].equals("RESULT_ERROR"))
            {
                // Title and message must be set before show(), since show() reads the helper's
                // static fields.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela LANCAMENTO_FINANCEIRO. Informações não conferem.");
                builderMessage.show();
            }
            else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
                builderMessage.show();
            }
            else if (responseData[1].equals("RESULT_SQLEXCEPTION"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equals("RESULT_CRITICAL"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro inesperado.");
                builderMessage.show();
            }
            else if (responseData[1].equals("USER_INVALID"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equals("SocketTimeoutException"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
                builderMessage.show();
            }
            else if (responseData[1].equalsIgnoreCase("TimeOut"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
                builderMessage.show();
            }

            else if (responseData[1].equalsIgnoreCase("IllegalArgumentException"))
            {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
                builderMessage.show();
            }
            else
            {
                builderMessage.setTitle("Atenção");
                // Unrecognised codes, including the raw slot 1 text of an unmatched status, are
                // shown as they stand.
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }
        }
    }

    /**
     * Upserts the sync record for this table and company: if none exists, a new one is linked to
     * the ControleSistema row whose id is prefIdEmp, otherwise only its date changes. Exceptions
     * are printed and swallowed, so a failed write does not alter the result code.
     */
    private void updateDataSinc(String data)
    {
        try
        {
            SincronizacaoDao sincDao = new SincronizacaoDao(mContext);
            Sincronizacao SincronizacaoByEmpresa = sincDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
            if (SincronizacaoByEmpresa == null)
            {
                Sincronizacao mSincronizacao = new Sincronizacao();
                mSincronizacao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                mSincronizacao.setTabela(NOME_TABELA);
                mSincronizacao.setDataSincronizacao(data);
                sincDao.insert(mSincronizacao);
            }
            else
            {
                SincronizacaoByEmpresa.setDataSincronizacao(data);
                sincDao.update(SincronizacaoByEmpresa);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static holder used as set title, set message, then show; since the values are static fields,
     * each pair of set calls replaces the last before a dialog is built.
     */
    private static class builderMessage
    {
        private static String message;
        private static String title;

        public static void setTitle(String title) {
            builderMessage.title = title;
        }
        public static void setMessage(String message) {
            builderMessage.message = message;
        }

        public static void show()
        {
            // Each call builds and shows a new dialog with an OK button, using the shared static
            // context.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
