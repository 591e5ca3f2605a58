/*
 * Brings the local CLASSIFICACAO table for one company up to date with the server, as step 10 of
 * 28 in a chain of table syncs that continues with SincLinhas. The progress dialog opened in
 * onPreExecute is fed by doInBackground. doInBackground fetches the records changed since the
 * stored sync date, then inserts, updates or deletes rows and saves a new date. Its outcome code
 * is left in element 1 of the responseData field. onPostExecute reads that field to decide whether
 * to chain onward or show a message through builderMessage, which relies on the static mContext.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ClassificacaoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.ClassificacaoJson;
import br.com.evvania.models.database.Classificacao;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.ClassificacaoREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincClassificacao extends AsyncTask<Context, Void, String[]> {
    /**
     * Key under which this table's sync date is both looked up and saved by SincronizacaoDao.
     */
    private String NOME_TABELA = "CLASSIFICACAO";
    /**
     * Static so that builderMessage can reach it; constructing another SincClassificacao replaces
     * it for all instances.
     */
    private static Context mContext;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    private MaterialDialog progressDialog;
    /**
     * Reply from ClassificacaoREST: element 0 holds a status text such as 200 or 404, and element
     * 1 holds the body or an error name, later replaced by an outcome code.
     */
    private String[] responseData;
    private List<ClassificacaoJson> ListJson;
    /**
     * Comma-joined codes received in the update path, used as the keep-list for
     * DeleteClassificacao.
     */
    private String codigosListJson;
    /**
     * Passed as the default argument of the sync-date lookup.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    /**
     * Local row found for the code of the current item, read only inside the update loop.
     */
    private Classificacao temp;

    /**
     * Static title and message filled by onPostExecute just before show builds an OK-only dialog
     * on mContext.
     */
    private static class builderMessage {

        private static String title, message;

        public static void setTitle(String title) {
            builderMessage.title = title;
        }

        public static void setMessage(String message) {
            builderMessage.message = message;
        }

        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    /**
     * prefIdEmp must be numeric text, because it goes through Integer.parseInt in doInBackground
     * and updateDataSinc.
     */
    public SincClassificacao(Context context, String Servidor, int CodUsuario, String prefIdEmp) {
        SincClassificacao.mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 10 - CLASSIFICACAO");
        // Starts with a maximum of 1 until doInBackground knows the list size. It is
        // non-cancelable, so it stays until onPostExecute dismisses it.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("10/28 - Sincronizando tabela CLASSIFICACAO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // Last stored sync date for this table and company, sent with the request to getJson.
        String DATA_SINCRONIZACAO = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);
        ClassificacaoREST mClassificacaoREST = new ClassificacaoREST();
        ListJson = mClassificacaoREST.getJson(Servidor, CodUsuario, mContext, prefIdEmp, DATA_SINCRONIZACAO);
        responseData = mClassificacaoREST.responseData.getResponse();
        // Element 1 of this reply equal to 1, ignoring case, flags exclusions and decides whether
        // DeleteClassificacao runs.
        String[] responseExclusoes = mClassificacaoREST.responseExclusoes.getResponse();

        // An empty list with no exclusion flag still advances the sync date, and ListaVazia lets
        // the chain continue.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && !(responseExclusoes[1].equalsIgnoreCase("1"))) {
            DataUtils mDataUtils = new DataUtils();
            updateDataSinc(mDataUtils.getDataHora());
            responseData[1] = "ListaVazia";
            return responseData;
        } else {
            // Status 404 carries the exception name in element 1; each one becomes the code that
            // onPostExecute matches, such as connectTimeoutexception to TimeOut.
            if(responseData[0].equals("404") && (responseData[1].equalsIgnoreCase("SocketTimeoutException"))){
                responseData[1] = "SocketTimeoutException";
                return responseData;
            } else if (responseData[0].equals("404") && (responseData[1].equalsIgnoreCase("connectTimeoutexception"))){
                responseData[1] = "TimeOut";
                return responseData;
            } else if (responseData[0].equals("404") && (responseData[1].equalsIgnoreCase("IllegalArgumentException"))){
                responseData[1] = "IllegalArgumentException";
                return responseData;
            } else if (responseData[0].equals("200")) {
                try {
                    // A list of 50 items gives a bar of 50 steps, and each saved row adds 1.
                    progressDialog.setMaxProgress(ListJson.size());
                    ClassificacaoDao mClassificacaoDao = ClassificacaoDao.getInstance(mContext);
                    ControleSistemaDao mControleSistemaDao = ControleSistemaDao.getInstance(mContext);

                    // On an empty local table every item is inserted directly. No code list is
                    // built, so nothing is deleted on a first load.
                    if (mClassificacaoDao.getFirst() == null && ListJson.size() > 0) {
                        for (ClassificacaoJson list : ListJson) {
                            // A fresh Classificacao per item, so each insert receives its own
                            // object.
                            Classificacao mTemp = new Classificacao();
                            mTemp.setCodigo(list.getCodigo());
                            // Apostrophes are removed outright from the description and the
                            // denomination before storage.
                            mTemp.setDescricao(list.getDescricao().replace("'", ""));
                            mTemp.setDenominacao(list.getDenominacao().replace("'", ""));
                            // The company record is fetched by id again for every item.
                            mTemp.setIdEmpresa(mControleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            mClassificacaoDao.insert(mTemp);
                            progressDialog.incrementProgress(1);
                        }
                    } else {
                        codigosListJson = "";
                        if (ListJson.size() > 0) {
                            for (ClassificacaoJson list : ListJson) {
                                Classificacao mTemp = new Classificacao();
                                mTemp.setCodigo(list.getCodigo());
                                mTemp.setDescricao(list.getDescricao().replace("'", ""));
                                mTemp.setDenominacao(list.getDenominacao().replace("'", ""));
                                mTemp.setIdEmpresa(mControleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                                // The existing row for the same code and company decides the
                                // action: update by its id, or insert when it is missing or its id
                                // is 0.
                                temp = mClassificacaoDao.getClassificacao(mTemp.getCodigo(), prefIdEmp);
                                // The join leaves a trailing comma; codes 3 and 7 give 3,7, after
                                // the trim below.
                                codigosListJson = codigosListJson + list.getCodigo() + ",";
                                if (temp != null) {
                                    if (temp.getIdClassificacao() != 0) {
                                        mClassificacaoDao.PostClassificacao(temp.getIdClassificacao(), mTemp, prefIdEmp);
                                        progressDialog.incrementProgress(1);
                                    } else {
                                        mClassificacaoDao.insert(mTemp);
                                        progressDialog.incrementProgress(1);
                                    }
                                } else {
                                    mClassificacaoDao.insert(mTemp);
                                    progressDialog.incrementProgress(1);
                                }
                            }
                        }

                        // Strips the last comma; an empty string, produced when no item came, is
                        // left as it is.
                        if (codigosListJson.length() > 1) {
                            codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                        }
                        // Runs only under the exclusion flag, passing the codes just received for
                        // this company.
                        if (responseExclusoes[1].equalsIgnoreCase("1")) {
                            mClassificacaoDao.DeleteClassificacao(codigosListJson, prefIdEmp);
                        }
                    }
                    // The date is saved only after all writes succeed, so a failed run repeats
                    // from the earlier date.
                    responseData[1] = "RESULT_OK";
                    DataUtils mDataUtils = new DataUtils();
                    updateDataSinc(mDataUtils.getDataHora());
                    return responseData;

                } catch (SQLiteConstraintException mSQLiteConstraintException) {
                    responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                    Log.i("Exception","RESULT_CONTRAINT_EXCEPTION:\n "+mSQLiteConstraintException.getMessage());
                    mSQLiteConstraintException.printStackTrace();
                    return responseData;
                } catch (Exception mException) {
                    mException.printStackTrace();
                    Log.i("Exception","Exception:\n "+mException.getMessage());
                    responseData[1] = "RESULT_ERROR";
                    return responseData;
                }
            }
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(String[] data) {
        // Uses the responseData field; doInBackground returns that same array in every path.
        progressDialog.dismiss();

        // On success or an empty list, step 11, SincLinhas, starts with the same server, user and
        // company. Any other code stops the chain with a dialog.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 10 - CLASSIFICACAO");
                new SincLinhas(mContext, Servidor, CodUsuario, prefIdEmp).execute();

            }catch (Exception mException){
                mException.printStackTrace();
            }
        } else if (responseData[1].equals("RESULT_ERROR")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela CLASSIFICACAO. Informações não conferem.");
            builderMessage.show();

        } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
            builderMessage.show();

        } else if (responseData[1].equals("RESULT_SQLEXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();

        } else if (responseData[1].equals("RESULT_CRITICAL")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();

        } else if (responseData[1].equals("USER_INVALID")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
        }else if (responseData[1].equals("SocketTimeoutException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
        }else if (responseData[1].equalsIgnoreCase("TimeOut")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();
        }else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();
        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }
    }

    /**
     * Creates the CLASSIFICACAO sync row linked to the company's control record, or updates the
     * date of the existing row. Errors are only printed and never change the outcome code.
     */
    private void updateDataSinc(String dataSinc) {
        try {
            SincronizacaoDao mSincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao mSincronizacao = mSincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao mControleSistemaDao = ControleSistemaDao.getInstance(mContext);
            if (mSincronizacao == null) {
                Sincronizacao mSincronizacaoNovo = new Sincronizacao();
                mSincronizacaoNovo.setIdControleSistema(mControleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                mSincronizacaoNovo.setTabela(NOME_TABELA);
                mSincronizacaoNovo.setDataSincronizacao(dataSinc);
                mSincronizacaoDao.insert(mSincronizacaoNovo);
            } else {
                mSincronizacao.setDataSincronizacao(dataSinc);
                mSincronizacaoDao.update(mSincronizacao);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
