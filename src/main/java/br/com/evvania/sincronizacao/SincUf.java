/*
 * Synchronizes the UF table for one company as step 15 of a chain of background tasks, then starts
 * the city step. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground
 * reads the last sync date and fetches UF records plus a deletion flag over REST, then either
 * fills an empty table or upserts by sigla and, if asked, deletes rows missing from the response.
 * The result is the REST response array with its second slot overwritten by a status token.
 * onPostExecute turns that token into the next task or into an alert built through the shared
 * builderMessage holder.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.UfDao;
import br.com.evvania.models.apiSincronizacao.UfJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.Uf;
import br.com.evvania.rest.sidiapi.UfREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * The Context argument to execute is not read; doInBackground works only from the constructor
 * fields. The String[] result is the REST response array, holding the code in slot 0 and the body
 * or status token in slot 1.
 */
public class SincUf extends AsyncTask<Context, Void, String[]> {

    /**
     * Static so the static nested builderMessage can reach it; each constructor call replaces it,
     * so alerts use the context of the most recently created task.
     */
    private static Context mContext;
    private String prefIdEmp;

    private String Servidor;
    private int CodUsuario;

    /**
     * Filled from the REST layer: index 0 is the response code as text and index 1 the body or
     * error name, which is later replaced by the token onPostExecute switches on.
     */
    private String[] responseData;
    private List<UfJson> ListJson;
    private MaterialDialog progressDialog;

    private String NOME_TABELA = "UF";
    /**
     * Fallback handed to the sync-date lookup when no date is stored yet for this table and
     * company.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    /**
     * Single-quoted, comma-separated siglas received in this run; it is built only in the upsert
     * branch and passed to DeleteUF.
     */
    private String codigosListJson;



    /**
     * prefIdEmp must be a numeric string: doInBackground parses it with Integer.parseInt before
     * its try block, so a non-numeric value throws out of the task before any database write.
     */
    public SincUf(Context context, String Servidor, int codUsuario, String prefIdEmp){
        this.mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }


    @Override
    protected void onPreExecute() {

        Log.i("Sinc","Sincronizando 15 - UF");

        // progress(false, 1, true) starts a determinate bar with max 1; doInBackground resets the
        // max to the list size once data arrives.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("15/28 - sincronizando tabela UF")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

    }


    @Override
    protected String[] doInBackground(Context... contexts) {

        // The stored date, or DATA_PADRAO when none exists, is passed to getJson. updateDataSinc
        // advances it only on the success paths below, so a failed run sends the same date again.
        String dataSinc = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA,DATA_PADRAO);

        UfREST ufREST = new UfREST();
        ListJson = ufREST.getJson(Servidor, CodUsuario, mContext,prefIdEmp,dataSinc);
        responseData = ufREST.getResponseData().getResponse();

        // A second response whose slot 1 equals "1", compared ignoring case, turns on deletion of
        // UFs absent from this response and forces processing even when the data list is empty.
        String[] responseExclusoes = ufREST.getResponseExclusoes().getResponse();

        // Retorno de exceçoes
        if(responseData[0].equals("200") && responseData[1].equals("[]") && !responseExclusoes[1].equalsIgnoreCase("1")){

            // An empty list with no deletion request counts as success: the sync date still
            // advances and the token ListaVazia is treated like RESULT_OK by onPostExecute.
            updateDataSinc(new DataUtils().getDataHora());

            responseData[1] = "ListaVazia";

            return responseData;

        }
        else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){

            // Each 404 branch maps the exception name the REST layer placed in slot 1 to a token
            // that onPostExecute tests. A 404 with other text, or any other non-200 code, reaches
            // the final else unchanged, so its raw text becomes the alert message.
            responseData[1] = "SocketTimeoutException";

            return responseData;
        }
        else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){

            responseData[1] = "TimeOut";

            return responseData;
        }
        else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){

            responseData[1] = "IllegalArgumentException";

            return responseData;
        }

        // Retorno com dados da API
        if(responseData[0].equals("200") && (!responseData[1].equals("[]") || responseExclusoes[1].equalsIgnoreCase("1"))) {

            // Reached for code 200 when the list has items or deletion was requested.
            // SQLiteConstraintException is caught before Exception because it is a subclass; the
            // reverse order would make its catch unreachable.
            try {

                // carregar contexto do progresso
                progressDialog.setMaxProgress(ListJson.size());

                // Intanciar DAO
                UfDao ufDao = UfDao.getInstance(mContext);
                TabelaPrecoHDDao tabelaPrecoHDDao = TabelaPrecoHDDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                // Fast path for an empty local table: every item is inserted with no lookup. If
                // the table is empty and the list is also empty, which happens only with the
                // deletion flag set, control goes to the else branch and DeleteUF receives an
                // empty list.
                if(ufDao.getFirst() == null && ListJson.size() > 0) {

                    // carregar objeto Mapeado
                    Uf mUf = null;

                    for (int i = 0; i < ListJson.size(); i++) {
                        mUf = new Uf();

                        mUf.setCodigo(ListJson.get(i).getCodigo());
                        mUf.setSiglaUf(ListJson.get(i).getSiglaUf());
                        mUf.setDescricao(ListJson.get(i).getDescricao());
                        // The price table and the company are resolved through DAO lookups on
                        // every iteration; the company lookup repeats with the same id each time.
                        mUf.setTabelaPrecoHd(tabelaPrecoHDDao.getTabelaPrecoHD(ListJson.get(i).getTabelaPrecoHd(), prefIdEmp));
                        mUf.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        ufDao.insert(mUf);

                        progressDialog.incrementProgress(1);
                    }

                }
                else {

                    Uf mUf;

                    codigosListJson = "";

                    if (ListJson.size() > 0) {

                        for (int i = 0; i < ListJson.size(); i++) {

                            mUf = new Uf();

                            mUf.setCodigo(ListJson.get(i).getCodigo());
                            mUf.setSiglaUf(ListJson.get(i).getSiglaUf());
                            mUf.setDescricao(ListJson.get(i).getDescricao());
                            mUf.setTabelaPrecoHd(tabelaPrecoHDDao.getTabelaPrecoHD(ListJson.get(i).getTabelaPrecoHd(), prefIdEmp));
                            mUf.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                            // Existing rows are matched by sigla and company, not by codigo. A row
                            // that is found but has idUf 0 is treated as absent and inserted.
                            Uf getUf = ufDao.getUF(mUf.getSiglaUf(), prefIdEmp);

                            // Wraps each sigla in single quotes, doubles any embedded quote and
                            // appends a comma; for SP then RJ the string grows to 'SP','RJ',.
                            codigosListJson += "'" + String.valueOf(ListJson.get(i).getSiglaUf()).replace("'", "''") + "'" + ",";

                            if (getUf != null) {

                                if (getUf.getIdUf() != 0) {

                                    ufDao.PostUF(getUf.getIdUf(), mUf, prefIdEmp); // Atualizar item

                                    progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                                } else {
                                    ufDao.insert(mUf); // Inserir novo item

                                    progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                                }
                            } else {
                                ufDao.insert(mUf); // Inserir novo item

                                progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                            }

                        }

                    }

                    // Remove a primeira aspa e a ultima aspa com a virgula final
                    if (codigosListJson.length() > 2) {
                        // Strips the leading quote and the trailing quote-plus-comma but keeps the
                        // inner separators: 'SP','RJ', (10 chars) becomes SP','RJ through
                        // substring(1, 8), and a lone 'SP', becomes SP. An empty string is left
                        // empty.
                        codigosListJson = codigosListJson.substring(1, codigosListJson.length() - 2);
                    }


                    if(responseExclusoes[1].equalsIgnoreCase("1")){
                        // Deletion runs only after all upserts and only when the exclusions flag
                        // is "1", using the siglas just received.
                        ufDao.DeleteUF(codigosListJson,prefIdEmp);
                    }
                }

                // The token is set before updateDataSinc, which swallows its own exceptions, so a
                // failed stamp still returns RESULT_OK.
                responseData[1] = "RESULT_OK";

                //Atualiza DataSinc de acordo com a Empresa
                updateDataSinc(new DataUtils().getDataHora());

                return responseData;
            }
            catch (SQLiteConstraintException sqle){

                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";

                Log.i("Exception","RESULT_CONTRAINT_EXCEPTION:\n " + sqle.getMessage());
                sqle.printStackTrace();

                return responseData;
            }
            catch (Exception e){

                e.printStackTrace();

                Log.i("Exception","Exception:\n " + e.getMessage());

                responseData[1] = "RESULT_ERROR";

                return responseData;
            }

        }
        else {
            // Non-200 responses and 404s with unmapped text are returned untouched.
            return responseData;
        }

    }

    @Override
    protected void onPostExecute(String[] s) {

        // Dismissed on every outcome, before the next task or an alert is shown.
        progressDialog.dismiss();

        // Reads the field, which holds the same array doInBackground returned as s; ListaVazia
        // counts as success, so the chain continues.
        if(responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")){

            try {
                // Tabela sincronizada com sucesso
                Log.i("Sinc", "OK 15 - UF");

                // Seguir para a proxima Tabela
                SincCidade sincCidade = new SincCidade(mContext, Servidor, CodUsuario, prefIdEmp);
                // The city step receives the same server, user code and company id.
                sincCidade.execute();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        else if(responseData[1].equals("RESULT_ERROR")){

            // Erro ao preencher a tabela UF. Informações não conferem.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela UF. Informações não conferem.");
            builderMessage.show();
        }
        else if(responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")){

            // Tabela ja contem valores inseridos.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Tecnologia.");
            builderMessage.show();
        }
        else if(responseData[1].equals("RESULT_SQLEXCEPTION")){

            // Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
        }
        else if(responseData[1].equals("RESULT_CRITICAL")){

            // Erro inesperado.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();
        }
        else if(responseData[1].equals("USER_INVALID")){

            // Código de usuário não corresponde a um vendedor.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
        }
        else if(responseData[1].equals("SocketTimeoutException")){

            // Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
        }
        else if(responseData[1].equalsIgnoreCase("TimeOut")){

            // Servidor informado inacessível.
            builderMessage.setTitle("Atenção");
            // Puts the configured server address in the text so the user can check it.
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();
        }
        else if(responseData[1].equalsIgnoreCase("IllegalArgumentException")){

            // Endereço do servidor inválido.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();
        }
        else{
            builderMessage.setTitle("Atenção");
            // Fallback shows slot 1 verbatim, which for unmapped responses is the raw text from
            // the REST layer.
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }

    }


    /**
     * Stores the given timestamp as this table's last sync for the company: it inserts a
     * Sincronizacao row on the first run and updates the existing row after that. Any exception is
     * printed and swallowed, so callers never see a failure.
     */
    private void updateDataSinc(String dataHoraAtual){

        try {

            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);

            Sincronizacao mSincronizacao = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA);

            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            if(mSincronizacao == null){

                mSincronizacao = new Sincronizacao();

                mSincronizacao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                mSincronizacao.setTabela(NOME_TABELA);
                mSincronizacao.setDataSincronizacao(dataHoraAtual);

                sincronizacaoDao.insert(mSincronizacao);

            }
            else {

                mSincronizacao.setDataSincronizacao(dataHoraAtual);

                sincronizacaoDao.update(mSincronizacao);

            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Static holder for one pending alert: setTitle and setMessage store into static fields that
     * show() reads, so every alert uses the last values set and the latest task's mContext.
     */
    private static class builderMessage {

        private static String title, message;

        public static void setTitle(String tilte) {
            builderMessage.title = tilte;
        }

        public static void setMessage(String message) {
            builderMessage.message = message;
        }

        public static void show(){

            // Builds a new dialog on each call with a single OK button, reading title and message
            // at that moment.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();

        }

    }

}
