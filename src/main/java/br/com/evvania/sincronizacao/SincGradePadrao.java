/*
 * Downloads GRADE_PADRAO records changed since the company's last recorded sync, writes them into
 * the local table, and records a new sync timestamp. When the server's deletion flag is set, it
 * also asks the DAO to delete rows for codes absent from the download. doInBackground turns the
 * REST outcome into a label in responseData[1]. onPostExecute reads that label either to start
 * SincGradePadraoDT or to show a message through the nested builderMessage. mContext is static and
 * shared with builderMessage, so each newly constructed instance replaces it.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ClassificacaoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.GradePadraoDTDao;
import br.com.evvania.dao.GradePadraoDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.GradePadraoJson;
import br.com.evvania.models.database.GradePadrao;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.GradePadraoREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is an AsyncTask, so it can be executed once. The constructor stores the context in
 * the static mContext, which every instance and builderMessage.show then read.
 */
public class SincGradePadrao extends AsyncTask<Context, Void, String[]> {

    //variaveis de contexto;
    private static Context mContext;
    private String Servidor;
    private String prefIdEmp;
    private int CodUsuario;

    private String[] responseData;
    private List<GradePadraoJson> ListJson;
    private String codigosListJson;

    private MaterialDialog progressDialog;

    /**
     * NOME_TABELA is the key under which this table's sync date is read and written. DATA_PADRAO
     * is passed with it to the date lookup.
     */
    private String NOME_TABELA = "GRADE_PADRAO";
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    public SincGradePadrao(Context context, String servidor, int codUsuario, String idEmpresa) {

        mContext = context;
        this.Servidor = servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = idEmpresa;

    }

    @Override
    protected void onPreExecute() {

        Log.i("Sinc", "Sincronizando 12 - GRADE_PADRAO");
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("12/28 - sincronizando tabela GRADE_PADRAO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... arg0) {

        String DataSincronizacao;

        SincronizacaoDao SincronizacaoDao = new SincronizacaoDao(mContext);
        // prefIdEmp must be a numeric string. Integer.parseInt throws NumberFormatException
        // otherwise, and nothing in doInBackground catches it at this point.
        DataSincronizacao = SincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(this.prefIdEmp), NOME_TABELA, DATA_PADRAO);

        GradePadraoREST rest = new GradePadraoREST();
        this.ListJson = rest.getJson(this.Servidor, this.CodUsuario, mContext, this.prefIdEmp, DataSincronizacao);
        this.responseData = rest.getResponseData().getResponse();
        // ListExclusoes[1] equal to "1" is the server's signal to run the deletion pass after the
        // upsert.
        String[] ListExclusoes = rest.getResponseExclusoes().getResponse();

        // A 200 reply with an empty array and no deletion flag writes nothing, but still stamps
        // the sync date. It reports ListaVazia, which onPostExecute treats the same as success.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && !ListExclusoes[1].equalsIgnoreCase("1")) {

            String DataHora;
            DataHora = new DataUtils().getDataHora();
            updateDataSinc(DataHora);
            this.responseData[1] = "ListaVazia";
            return this.responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
            this.responseData[1] = "SocketTimeoutException";
            return this.responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            this.responseData[1] = "TimeOut";
            return this.responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            this.responseData[1] = "IllegalArgumentException";
            return this.responseData;
        } else if (responseData[0].equals("200") && (!responseData[1].equals("[]") || ListExclusoes[1].equalsIgnoreCase("1"))) {
            try {

                progressDialog.setMaxProgress(ListJson.size());
                GradePadraoDao gradePadraoDao = GradePadraoDao.getInstance(mContext);
                ClassificacaoDao classificacaoDao = ClassificacaoDao.getInstance(mContext);
                ControleSistemaDao empresaDao = ControleSistemaDao.getInstance(mContext);
                GradePadraoDTDao daoDT = GradePadraoDTDao.getInstance(mContext);
                GradePadrao gradePadrao = new GradePadrao();
                List<String> codigoGradePadraoNaoExcluido;

                //REALIZA O PRIMEIRO INSERT DE DADOS NA TABELA
                if (gradePadraoDao.getFirst() == null && ListJson.size() > 0) {

                    for (int i = 0; i < ListJson.size(); i++) {

                        gradePadrao = new GradePadrao();
                        gradePadrao.setCodigo(ListJson.get(i).getCodigo());

                        /**
                         Classificacao **/
                        gradePadrao.setFkClassificacao(classificacaoDao.getClassificacao(ListJson.get(i).getFkClassificacao(), this.prefIdEmp));
                        gradePadrao.setUnidades(ListJson.get(i).getUnidades());
                        // Single quotes are stripped from the description before it is stored.
                        gradePadrao.setDescricao(ListJson.get(i).getDescricao().replace("'", ""));

                        gradePadrao.setIdEmpresa(empresaDao.getById(Integer.parseInt(this.prefIdEmp)));

                        gradePadraoDao.insert(gradePadrao);
                        progressDialog.incrementProgress(1);
                    }

                } else {

                    GradePadrao gradePadraoResult;
                    this.codigosListJson = "";

                    if (ListJson.size() > 0) {
                        for (int i = 0; i < ListJson.size(); i++) {

                            gradePadrao = new GradePadrao();
                            gradePadrao.setCodigo(ListJson.get(i).getCodigo());

                            gradePadrao.setFkClassificacao(classificacaoDao.getClassificacao(ListJson.get(i).getFkClassificacao(), this.prefIdEmp));
                            gradePadrao.setUnidades(ListJson.get(i).getUnidades());

                            gradePadrao.setDescricao(ListJson.get(i).getDescricao().replace("'", ""));

                            gradePadrao.setIdEmpresa(empresaDao.getById(Integer.parseInt(this.prefIdEmp)));

                            // Existing rows are matched by code within the company. A match with a
                            // non-zero id is updated through PostGradePadrao; no match, or an id
                            // of 0, results in an insert.
                            gradePadraoResult = gradePadraoDao.GetGradePadrao(gradePadrao.getCodigo(), this.prefIdEmp);

                            // This builds a comma-separated code list. For example, codes 3 and 7
                            // give "3,7,", which the trim below turns into "3,7".
                            this.codigosListJson = this.codigosListJson + ListJson.get(i).getCodigo() + ",";

                            if (gradePadraoResult != null) {

                                if (gradePadraoResult.getIdGradePadrao() != 0) {
                                    gradePadraoDao.PostGradePadrao(gradePadraoResult.getIdGradePadrao(), gradePadrao, this.prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                } else {
                                    gradePadraoDao.insert(gradePadrao);
                                    progressDialog.incrementProgress(1);
                                }
                            } else {
                                gradePadraoDao.insert(gradePadrao);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }

                    // This drops the trailing comma. When nothing was downloaded the string stays
                    // empty and is passed to the delete as is.
                    if (this.codigosListJson.length() > 1) {
                        this.codigosListJson = this.codigosListJson.substring(0, this.codigosListJson.length() - 1);
                    }

                    codigoGradePadraoNaoExcluido = new ArrayList<String>();
                    if (ListExclusoes[1].equalsIgnoreCase("1")) {
                        // The company's rows are deleted against the received code list. For each
                        // code the DAO returns, the matching GRADE_PADRAO DT rows are removed too.
                        codigoGradePadraoNaoExcluido = gradePadraoDao.DeleteGradePadrao(this.codigosListJson, this.prefIdEmp);
                        if (codigoGradePadraoNaoExcluido != null && codigoGradePadraoNaoExcluido.size() > 0) {
                            for (int i = 0; i < codigoGradePadraoNaoExcluido.size(); i++) {
                                daoDT.DeleteGradePadraoDT(this.prefIdEmp, codigoGradePadraoNaoExcluido.get(i));
                            }
                        }
                    }
                }

                // The sync date is stamped only after all writes succeed. If any exception is
                // thrown, the stamp is skipped and the next run asks for the same window again.
                this.responseData[1] = "RESULT_OK";
                String DataHora;
                DataHora = new DataUtils().getDataHora();
                updateDataSinc(DataHora);
                return responseData;
            } catch (SQLiteConstraintException e) {
                this.responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return this.responseData;

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                this.responseData[1] = "RESULT_ERROR";
                return this.responseData;
            }

        } else {
            // Any other status is returned unchanged, so onPostExecute falls to its last branch
            // and shows responseData[1] verbatim.
            return this.responseData;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {

        progressDialog.dismiss();

        // Every return path in doInBackground returns this.responseData, so the field and result
        // are the same array.
        if (this.responseData[1].equals("RESULT_OK") || this.responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 12 - GRADE_PADRAO");
                // Only success or an empty download moves the sync chain on to the next step.
                // Every other label stops the chain with a dialog.
                new SincGradePadraoDT(mContext, this.Servidor, this.CodUsuario, this.prefIdEmp).execute(mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.responseData[1].equals("RESULT_ERROR")) {
            // Each message branch sets the title and message before calling show, because show
            // displays whatever builderMessage currently holds.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela GRADE_PADRAO. Informações não conferem.");
            builderMessage.show();
        } else if (this.responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Softhouse Exemplo.");
            builderMessage.show();
        } else if (this.responseData[1].equals("RESULT_SQLEXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
        } else if (this.responseData[1].equals("RESULT_CRITICAL")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();
        } else if (this.responseData[1].equals("USER_INVALID")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
        } else if (this.responseData[1].equals("SocketTimeoutException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
        } else if (this.responseData[1].equalsIgnoreCase("TimeOut")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + this.Servidor + ". verifique o endereço.");
            builderMessage.show();
        } else if (this.responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();
        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(this.responseData[1]);
            builderMessage.show();
        }

    }

    /**
     * Upserts the company's sync row for NOME_TABELA with DataHora. If no row exists, it creates
     * one linked to the company; otherwise it updates the date. Failures are only printed, so a
     * failed stamp does not change the result reported to onPostExecute.
     */
    private void updateDataSinc(String DataHora) {


        try {
            // SINCRONIZACAO DAO *********************************************************

            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao sincronizacao = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(this.prefIdEmp), this.NOME_TABELA);

            ControleSistemaDao empresaDao = ControleSistemaDao.getInstance(mContext);

            if (sincronizacao == null) {
                sincronizacao = new Sincronizacao();
                sincronizacao.setIdControleSistema(empresaDao.getById(Integer.parseInt(this.prefIdEmp)));
                sincronizacao.setTabela(this.NOME_TABELA);
                sincronizacao.setDataSincronizacao(DataHora);
                sincronizacaoDao.insert(sincronizacao);
            } else {
                sincronizacao.setDataSincronizacao(DataHora);
                sincronizacaoDao.update(sincronizacao);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Holds one title and one message in static fields and shows them in a dialog built on the
     * shared mContext. Values persist between calls, so setTitle and setMessage must come before
     * each show.
     */
    private static class builderMessage {

        private static String title;
        private static String message;


        public static void setTitle(String titulo) {
            title = titulo;
        }

        public static void setMessage(String mensagem) {
            message = mensagem;
        }


        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
