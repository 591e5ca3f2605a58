/*
 * Runs as an AsyncTask that fetches price-table rows for one company since the last recorded sync
 * date, writes them into the local database, and then starts SincTabelaPrecoCondicoes.
 * onPreExecute shows a progress dialog the user cannot dismiss. doInBackground reads the stored
 * sync date, calls the REST client, maps each JSON row by resolving its related entities through
 * several DAOs, and records a new sync date once every row is processed. It returns the response
 * array with its second slot replaced by a status token. onPostExecute closes the dialog and then
 * either chains the next step or shows a message chosen by that token.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.TabelaPrecosDao;
import br.com.evvania.models.apiSincronizacao.TabelaPrecosJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.TabelaPrecos;
import br.com.evvania.rest.sidiapi.TabelaPrecosREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincTabelaPrecos extends AsyncTask<Context, Void, String[]> {

    /**
     * Key for both the sync-date record and the dialog text; doInBackground reads the date under
     * this key and updateDataSinc writes it, so changing the key loses the stored date.
     */
    private String NOME_TABELA = "TABELA_PRECOS";
    /**
     * Passed to the sync-date lookup along with the table and company; whatever that lookup
     * returns is sent to the REST call as the date filter.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Static, so every instance and the nested builderMessage share it; constructing a newer
     * instance replaces the context that older ones use for their dialogs.
     */
    private static Context mContext;
    private List<TabelaPrecosJson> listJson;
    /**
     * Holds the status code in slot 0 and the body in slot 1; slot 1 is overwritten with a status
     * token, and onPostExecute reads this field rather than its parameter.
     */
    private String[] responseData;
    private MaterialDialog progressDialog;

    /**
     * prefIdEmp must be a numeric string, because doInBackground parses it with Integer.parseInt
     * outside any try; a non-numeric value throws before the fetch starts.
     */
    public SincTabelaPrecos(Context context, String urlServidor, int CodUsuario, String prefIdEmp) {
        super();
        SincTabelaPrecos.mContext = context;
        this.Servidor = urlServidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 20 - TABELA_PRECOS");
        // The bar starts with a maximum of 1, and doInBackground raises it to the row count.
        // Cancelling is disabled so the chain of sync steps cannot be interrupted from the dialog.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("20/28 - sincronizando tabela " + NOME_TABELA)
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // Verifica data da última sincronização
        SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
        // On the first sync for this table and company there is no stored date, and the lookup
        // receives DATA_PADRAO as its third argument.
        String dataSinc = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),  NOME_TABELA, DATA_PADRAO);

        TabelaPrecosREST tabelaPrecosREST = new TabelaPrecosREST();
        // Fills listJson; the status and body of the same request are read from the REST object on
        // the next line, so the two calls must stay in this order.
        listJson = tabelaPrecosREST.getJson(Servidor, CodUsuario, mContext, prefIdEmp, dataSinc);

        responseData = tabelaPrecosREST.getResponseData().getResponse();

        // Retorno servidor 200, 404
        if (responseData[0].equals("200") && responseData[1].equals("[]")) {
            // A 200 response with an empty JSON array means there is nothing to apply. The sync
            // date is still advanced, and the ListaVazia token lets onPostExecute continue the
            // chain.
            String dataSincronizacao = new DataUtils().getDataHora();
            updateDataSinc(dataSincronizacao);
            responseData[1] = "ListaVazia";
            return responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
            // The 404 branches turn client-side failures reported in the body into tokens. They
            // match case-insensitively and return without touching the sync date, so the next
            // attempt reuses the old date.
            responseData[1] = "SocketTimeoutException";
            return responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";
            return responseData;
        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";
            return responseData;
        }

        if (responseData[0].equals("200") && !responseData[1].equals("[]")) {
            try {
                // Sets the bar maximum to the row count; for example, 40 rows makes the bar full
                // once 40 increments have been made below.
                progressDialog.setMaxProgress(listJson.size());
                TabelaPrecosDao tabelaPrecosDao = TabelaPrecosDao.getInstance(mContext);
                TabelaPrecoHDDao tabelaPrecoHDDao = TabelaPrecoHDDao.getInstance(mContext);
                ModelosDao modelosDao = ModelosDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                FichaTecnicaHDDao fichaTecnicaHDDao = FichaTecnicaHDDao.getInstance(mContext);

                TabelaPrecos tabPrecos = new TabelaPrecos();

                // An empty local table takes the plain insert path with no lookup for existing
                // rows. Otherwise each row is matched and then updated or inserted.
                if (tabelaPrecosDao.getFirst() == null && listJson.size() > 0) {
                    // Insere regitros pela primeira vez
                    for (int i = 0; i < listJson.size(); i++) {
                        tabPrecos = new TabelaPrecos();

                        tabPrecos.setCodigoTabela(listJson.get(i).getCodigoTabela());
                        tabPrecos.setCodigoTabelaHd(tabelaPrecoHDDao.getTabelaPrecoHD(listJson.get(i).getCodigoTabelaHd(), prefIdEmp));
                        tabPrecos.setCodigoModelo(modelosDao.getModelosByCodigo(listJson.get(i).getCodigoModelo(), prefIdEmp));
                        // The version is resolved only when the server sends a positive version
                        // code and the model has a positive id. If the model lookup returned null,
                        // this call throws, and the generic catch reports RESULT_ERROR.
                        if (listJson.get(i).getCodigoVersao() > 0 && tabPrecos.getCodigoModelo().getIdModelos() > 0) {
                            tabPrecos.setCodigoVersao(fichaTecnicaHDDao.GetFichaTecnicaHD(tabPrecos.getCodigoModelo().getIdModelos(), listJson.get(i).getCodigoVersao(), prefIdEmp));
                        }
                        tabPrecos.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        // A constraint violation stops the loop at this row. It is caught below as
                        // RESULT_CONTRAINT_EXCEPTION, and the sync date is not updated.
                        tabelaPrecosDao.insert(tabPrecos);
                        progressDialog.incrementProgress(1);
                    }
                } else {
                    if (listJson.size() > 0) {
                        for (int i = 0; i < listJson.size(); i++) {
                            tabPrecos = new TabelaPrecos();

                            tabPrecos.setCodigoTabela(listJson.get(i).getCodigoTabela());
                            tabPrecos.setCodigoTabelaHd(tabelaPrecoHDDao.getTabelaPrecoHD(listJson.get(i).getCodigoTabelaHd(), prefIdEmp));
                            tabPrecos.setCodigoModelo(modelosDao.getModelosByCodigo(listJson.get(i).getCodigoModelo(), prefIdEmp));
                            if (listJson.get(i).getCodigoVersao() > 0 && tabPrecos.getCodigoModelo().getIdModelos() > 0) {
                                tabPrecos.setCodigoVersao(fichaTecnicaHDDao.GetFichaTecnicaHD(tabPrecos.getCodigoModelo().getIdModelos(), listJson.get(i).getCodigoVersao(), prefIdEmp));
                            }
                            tabPrecos.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                            // A row whose model or price-table header could not be resolved is
                            // skipped. The bar is not advanced for it, so it can finish short of
                            // its maximum.
                            if(tabPrecos.getCodigoModelo() != null && tabPrecos.getCodigoTabelaHd() != null) {
                                // An existing row is identified by header id, model id and
                                // company; for example, header 3 with model 12 updates the local
                                // row holding that same pair.
                                TabelaPrecos t2 = tabelaPrecosDao.getTabelaPrecos(tabPrecos.getCodigoTabelaHd().getIdTabelaPrecoHd(), tabPrecos.getCodigoModelo().getIdModelos(), prefIdEmp);
                                if (t2 != null) {
                                    // An id of 0 is treated as a row that was never stored, so it
                                    // is inserted like a missing one.
                                    if (t2.getIdTabelaPrecos() != 0) {
                                        tabelaPrecosDao.UpdateTabelaPrecos(t2.getIdTabelaPrecos(), tabPrecos, prefIdEmp);
                                        progressDialog.incrementProgress(1);
                                    } else {
                                        tabelaPrecosDao.insert(tabPrecos);
                                        progressDialog.incrementProgress(1);
                                    }
                                } else {
                                    tabelaPrecosDao.insert(tabPrecos);
                                    progressDialog.incrementProgress(1);
                                }
                            }
                        }
                    }
                }

                // The token and the new sync date are set only after the whole list has been
                // processed. An exception skips both, so the next run asks again from the previous
                // date.
                responseData[1] = "RESULT_OK";
                String dataSincronizacao = new DataUtils().getDataHora();
                updateDataSinc(dataSincronizacao);

            } catch (SQLiteConstraintException sqlEx) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + sqlEx.getMessage());
                sqlEx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());
                responseData[1] = "RESULT_ERROR";
            }
        } else {
            // Reached for any status other than 200 that did not match a 404 token above.
            responseData[1] = "RESULT_CRITICAL";
        }

        return responseData;

    }

    @Override
    protected void onPostExecute(String[] strings) {

        progressDialog.dismiss();

        // Only these two tokens continue the chain; every other token ends the sync sequence at
        // this step and shows a dialog.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 20 - TABELA_PRECOS");
                // The next step receives the same server, user and company, and is executed with
                // no parameters.
                new SincTabelaPrecoCondicoes(mContext, Servidor, CodUsuario, prefIdEmp).execute();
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
                // Any token not matched above is shown to the user as it is.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }
        }
    }

    /**
     * Upserts the sync-date record for this table and company. Exceptions are only printed, so a
     * failed write leaves the old date in place without changing the returned token.
     */
    private void updateDataSinc(String dataSincronizacao) {
        try {
            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao sincronizacao = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            // On the first successful sync, a record is created and linked to the company entity
            // loaded by id.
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
     * Static fields make setTitle and setMessage global to the class. show always uses the last
     * values set and the shared mContext, so callers must set both before calling show.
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
