/*
 * Runs as an AsyncTask that pulls the line-type list for one company since the last recorded sync
 * date, upserts it locally, and then starts SincClassificacao. Besides the data response, it reads
 * an exclusions response. When that response's body is "1", local rows are deleted based on the
 * comma-separated list of codes built during the update loop. onPreExecute shows a progress dialog
 * the user cannot dismiss. doInBackground reads the date, fetches, writes rows and stores a new
 * sync date. onPostExecute closes the dialog and chains the next step or shows a message keyed by
 * the status token left in responseData[1].
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.TipoLinhaDao;
import br.com.evvania.models.apiSincronizacao.TipoLinhaJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.TipoLinha;
import br.com.evvania.rest.sidiapi.TipoLinhaREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincTipoLinha extends AsyncTask<Context, Void, String[]> {

    /**
     * Key for the sync-date record and the dialog text; doInBackground reads the date under this
     * key and updateDataSinc writes it.
     */
    private String NOME_TABELA = "TIPO_LINHA";
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Static, so it is shared with every instance and with builderMessage; the context from the
     * most recent constructor call is the one used.
     */
    private static Context mContext;
    private List<TipoLinhaJson> ListJson;
    private String[] responseData;
    private MaterialDialog progressDialog;
    /**
     * Built only in the update path, as codes joined by commas, and passed to DeleteTipoLinha.
     */
    private String codigosListJson;

    /**
     * prefIdEmp must parse as an int, because doInBackground parses it outside any try before
     * fetching.
     */
    public SincTipoLinha(Context context, String urlServidor, int CodUsuario, String prefIdEmp) {
        super();
        SincTipoLinha.mContext = context;
        this.Servidor = urlServidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 09 - TIPO_LINHA");
        // The bar starts with a maximum of 1 until doInBackground sets it to the row count;
        // cancelling is disabled while the sync runs.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("09/28 - Sincronizando a tabela " + NOME_TABELA)
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // Verifica data da última sincronização
        SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
        // DATA_PADRAO goes to the lookup as its third argument for a table and company with no
        // stored date.
        String dataSinc = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),  NOME_TABELA, DATA_PADRAO);

        TipoLinhaREST tipoLinhaREST = new TipoLinhaREST();
        ListJson = tipoLinhaREST.getJson(Servidor, CodUsuario, mContext, prefIdEmp, dataSinc);
        responseData = tipoLinhaREST.getResponseData().getResponse();
        // The exclusions flag comes from the same REST object; its body "1" means local rows
        // missing from the received list are to be removed.
        String[] responseExc = tipoLinhaREST.getResponseExclusoes().getResponse();

        if (responseData[0].equals("200") && responseData[1].equals("[]")  && !responseExc[1].equalsIgnoreCase("1") ) {
            // An empty list ends early only when no exclusions are flagged. With the flag set, an
            // empty list still goes through the update path so the delete can run.
            String dataSincronizacao = new DataUtils().getDataHora();
            updateDataSinc(dataSincronizacao);
            responseData[1] = "ListaVazia";
            return responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
            // The 404 branches map client errors reported in the body to tokens and return before
            // the sync date changes.
            responseData[1] = "SocketTimeoutException";
            return responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";
            return responseData;
        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";
            return responseData;
        }

        //Retorno do servidor 200 = OK 404 = NOT FOUND
        if (responseData[0].equals("200")) {
            try {
                // Sets the bar maximum to the number of received rows; each row processed below
                // adds one step.
                progressDialog.setMaxProgress(ListJson.size());
                TipoLinhaDao tipoLinhaDao = TipoLinhaDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                TipoLinha tipoLinha = new TipoLinha();

                // An empty local table means a first load, with plain inserts and no delete. An
                // empty list with the exclusions flag set also falls to the else branch because of
                // the size check.
                if (tipoLinhaDao.getFirst() == null && ListJson.size() > 0) {
                    // Insere regitros pela primeira vez
                    for (int i = 0; i < ListJson.size(); i++) {
                        tipoLinha = new TipoLinha();

                        tipoLinha.setCodigo(ListJson.get(i).getCodigo());
                        // Single quotes are removed from the name before it is stored, in both the
                        // insert and update paths.
                        tipoLinha.setNomeLinha(ListJson.get(i).getNomeLinha().replace("'", ""));
                        tipoLinha.setGrupo(ListJson.get(i).getGrupo());
                        tipoLinha.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        tipoLinhaDao.insert(tipoLinha);
                        progressDialog.incrementProgress(1);
                    }
                } else {
                    codigosListJson = "";
                    if (ListJson.size() > 0) {
                        for (int i = 0; i < ListJson.size(); i++) {

                            tipoLinha = new TipoLinha();

                            tipoLinha.setCodigo(ListJson.get(i).getCodigo());
                            tipoLinha.setNomeLinha(ListJson.get(i).getNomeLinha().replace("'", ""));
                            tipoLinha.setGrupo(ListJson.get(i).getGrupo());
                            tipoLinha.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                            // The existing row is looked up by server code within this company.
                            TipoLinha t2 = tipoLinhaDao.GetTipoLinha(tipoLinha.getCodigo(), prefIdEmp);
                            // Each received code is appended with a trailing comma; for example,
                            // codes 3 and 7 produce "3,7,".
                            codigosListJson = codigosListJson+ListJson.get(i).getCodigo()+",";
                            if (t2 != null) {
                                if (t2.getIdTipoLinha() != 0) {
                                    // Called with the stored row's id and the new values; an id of
                                    // 0 is treated as not stored and is inserted instead.
                                    tipoLinhaDao.PostTipoLinha(t2.getIdTipoLinha(), tipoLinha, prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                } else {
                                    tipoLinhaDao.insert(tipoLinha);
                                    progressDialog.incrementProgress(1);
                                }
                            } else {
                                tipoLinhaDao.insert(tipoLinha);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // Removes the trailing comma, so "3,7," becomes "3,7". With an empty list the
                    // string stays empty, because the length check needs more than one character.
                    if(codigosListJson.length() > 1){
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    if(responseExc[1].equalsIgnoreCase("1")) {
                        // Runs only when the server sets the exclusions flag; the code list may be
                        // empty here if the server sent no rows.
                        tipoLinhaDao.DeleteTipoLinha(codigosListJson, prefIdEmp);
                    }
                }
                // The token and the sync date are set only after the inserts, updates and delete
                // have all finished; any exception skips both.
                responseData[1] = "RESULT_OK";
                String dataSincronizacao = new DataUtils().getDataHora();
                updateDataSinc(dataSincronizacao);

            } catch (SQLiteConstraintException sqlEx) {
                // A constraint violation stops processing at the failing row and leaves the sync
                // date unchanged.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + sqlEx.getMessage());
                sqlEx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());
                responseData[1] = "RESULT_ERROR";
            }
        }

        // A status other than 200 that did not match a 404 token leaves the server body in slot 1,
        // and onPostExecute shows that body in its final branch.
        return responseData;
    }

    @Override
    protected void onPostExecute(String[] strings) {

        progressDialog.dismiss();

        // Only these two tokens continue the chain; every other token ends the sync sequence here
        // with a dialog.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 09 - TIPO_LINHA");
                // The next step is executed with the shared context as its parameter.
                new SincClassificacao(mContext, Servidor, CodUsuario, prefIdEmp).execute(mContext);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (responseData[1].equals("RESULT_ERROR")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela " + NOME_TABELA + ". Informações não conferem.");
                builderMessage.show();
            } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplar Tecnologia.");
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
            }else {
                // This branch covers any unmatched token, including a raw server body passed
                // through from a status other than 200.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }
        }
    }

    /**
     * Inserts or updates the sync record for this table and company. Failures are only printed,
     * leaving the previous date in place.
     */
    private void updateDataSinc(String dataSincronizacao) {
        try {
            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao sincronizacao = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            // On the first successful sync, a record is created and linked to the company entity.
            if (sincronizacao == null) {
                sincronizacao = new Sincronizacao();
                sincronizacao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                sincronizacao.setTabela(NOME_TABELA);
                sincronizacao.setDataSincronizacao(dataSincronizacao);
                sincronizacaoDao.insert(sincronizacao);
            } else {
                sincronizacao.setDataSincronizacao(dataSincronizacao);
                sincronizacaoDao.update(sincronizacao);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the title and message in static fields; show displays whatever was set last on the
     * shared mContext, so both setters must run first.
     */
    private static class builderMessage {

        private static String title;
        private static String message;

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
                    .positiveText (android.R.string.ok)
                    .show();
        }
    }
}
