/*
 * Brings the local available-stock table up to date for one company as one step of a chained sync
 * run. onPreExecute shows a blocking progress dialog. doInBackground reads the table's last sync
 * date, fetches the rows changed since then over REST, writes them and stamps a new date through
 * updateDataSinc. It returns the REST response pair with its second element replaced by a result
 * marker. onPostExecute reads that marker: success starts SincEtiquetaColetiva, and any other
 * marker shows a message through builderMessage, which uses the shared static context.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.database.EstoqueDisponivel;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.EstoqueDisponivelREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincEstoqueDisponivel extends AsyncTask<Context, Void, String[]>{
    /**
     * Static so that builderMessage can reach it; each new instance overwrites it, so dialogs open
     * on the context of the most recently constructed task.
     */
    private static Context mContext;
    private MaterialDialog progressDialog;

    private String prefIdEmp;
    private int CodUsuario;
    private String Servidor;
    /**
     * Key under which this table's last sync date is read from and written to the sync log.
     */
    private String NOME_TABELA = "ESTOQUE_DISPONIVEL";
    /**
     * Passed with the table name to the sync-date lookup as its default value.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    /**
     * Holds the REST status code at index 0 and the body or exception name at index 1; index 1 is
     * later overwritten with the marker that onPostExecute branches on.
     */
    private String responseData[];

    private List<EstoqueDisponivel> listEstoqueDisponivel;

    public SincEstoqueDisponivel(Context context,
                              String Servidor , int CodUsuario, String prefIdEmp) {

        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;

    }

    @Override
    protected void onPreExecute() {

        Log.i("Sinc", "Sincronizando 23 - " + NOME_TABELA);

        // A determinate bar with a provisional max of 1, resized in doInBackground once the row
        // count is known; the user cannot dismiss it, so it stays up until onPostExecute.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("23/28 - sincronizando tabela " + NOME_TABELA)
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        SincronizacaoDao daoSinc = new SincronizacaoDao(mContext);
        // prefIdEmp must be a numeric string, since it is parsed here and throughout. The date
        // read here limits the REST fetch to rows changed since the last stamped run of this step.
        String dataSincronizacao = daoSinc.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        EstoqueDisponivelREST restJSON = new EstoqueDisponivelREST();

        listEstoqueDisponivel = restJSON.getJson(Servidor, mContext, dataSincronizacao);

        responseData = restJSON.getResponseData().getResponse();
        // A 200 with a literal empty JSON array means nothing changed, but the date is still
        // stamped so the next run starts from now.
        if(responseData[0].equals("200") && responseData[1].equals("[]")){
            dataSincronizacao = new DataUtils().getDataHora();

            // atualiza a tabela log de sincronização
            updateDataSinc(dataSincronizacao);

            responseData[1] = "ListaVazia";
            return responseData;

        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){
            // For status 404 the second element carries an exception name; these three branches
            // map it, ignoring case, to the exact labels that onPostExecute compares.
            responseData[1] = "SocketTimeoutException";
            return responseData;
        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){
            responseData[1] = "TimeOut";
            return responseData;
        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){
            responseData[1] = "IllegalArgumentException";
            return responseData;
        } else if(responseData[0].equals("200") && !responseData[1].equals("[]")) {

            try {
                // Each insert or update advances the bar by one, so the max equals the row count.
                progressDialog.setMaxProgress(listEstoqueDisponivel.size());

                EstoqueDisponivelDao estoqueDisponivelDao = EstoqueDisponivelDao.getInstance(mContext);

                EstoqueDisponivel estoqueDisponivel = estoqueDisponivelDao.getFirst();

                // An empty local table (no first row) takes a bulk insert with no per-row lookup;
                // otherwise each row is matched first.
                if(estoqueDisponivel == null && listEstoqueDisponivel.size() > 0){

                    for(EstoqueDisponivel e : listEstoqueDisponivel){

                        // Each row is tagged with the current company before it is written.
                        e.setIdEmpresa(Integer.parseInt(prefIdEmp));

                        estoqueDisponivelDao.insert(e);

                        progressDialog.incrementProgress(1);
                    }

                    responseData[1] = "RESULT_OK";

                    dataSincronizacao = new DataUtils().getDataHora();

                    // atualiza a tabela log de sincronização
                    updateDataSinc(dataSincronizacao);

                    return responseData;

                } else if(listEstoqueDisponivel.size() > 0){

                    for(EstoqueDisponivel x : listEstoqueDisponivel){

                        x.setIdEmpresa(Integer.parseInt(prefIdEmp));

                        // Looks the row up by its id and company. Example: an incoming id 57 with
                        // no local match, or with a match whose id is 0, is inserted; a match with
                        // id 57 is overwritten by the incoming row.
                        EstoqueDisponivel e = estoqueDisponivelDao.getEstoqueDisponivel(x.getIdEstoqueDisponivel(), prefIdEmp);

                        if(e != null){

                            if(e.getIdEstoqueDisponivel() == 0){

                                estoqueDisponivelDao.insert(x);

                                progressDialog.incrementProgress(1);

                            } else {
                                estoqueDisponivelDao.EstoqueDisponivelUpdate(x, prefIdEmp);

                                progressDialog.incrementProgress(1);
                            }

                        } else {
                            // A row with no local match is new: it is stored.
                            estoqueDisponivelDao.insert(x);
                            progressDialog.incrementProgress(1);
                        }
                    }

                    responseData[1] = "RESULT_OK";

                    dataSincronizacao = new DataUtils().getDataHora();

                    // atualiza a tabela log de sincronização
                    updateDataSinc(dataSincronizacao);

                    return responseData;
                }

                // Reached only when the parsed list is empty although the body was not "[]"; this
                // still counts as success and stamps the date.
                responseData[1] = "RESULT_OK";

                dataSincronizacao = new DataUtils().getDataHora();

                // atualiza a tabela log de sincronização
                updateDataSinc(dataSincronizacao);

                return responseData;

            } catch (SQLiteConstraintException e) {
                // The sync date is not stamped on this path, so the next run fetches again from
                // the previous date.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                // The raw exception message (or the exception itself when it has none) becomes the
                // result, so onPostExecute shows it in its final branch.
                responseData[1] = e.getMessage() != null ? e.getMessage() : e.toString();
                return responseData;
            }
        }


        // Any other status, such as 500, comes back unchanged, and onPostExecute shows its second
        // element in the final branch.
        return responseData;

    }
    @Override
    protected void onPostExecute(String result[]) {
        // Closed first on every outcome, including errors.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only these two markers continue the chain, passing the same server, user and company to
        // the next step; every other marker shows a dialog and the run stops here.
        if(result[1].equals("RESULT_OK") || result[1].equals("ListaVazia")){

            try {
                new SincEtiquetaColetiva(mContext, Servidor, CodUsuario, prefIdEmp).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(result[1].equals("RESULT_ERROR")){
            //Erro no insert (não conexão com a base de dados)
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela CIDADE. Informações não conferem.");
            builderMessage.show();

        } else if(result[1].equals("RESULT_CONTRAINT_EXCEPTION")){
            // violation of unique value
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
            builderMessage.show();

        } else if(result[1].equals("RESULT_SQLEXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();

        } else if(result[1].equals("RESULT_CRITICAL")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();

        } else if (result[1].equals("USER_INVALID")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não é correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();

        } else if(result[1].equals("SocketTimeoutException")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. " +
                    "Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();

        } else if(result[1].equalsIgnoreCase("TimeOut")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();

        } else if(result[1].equalsIgnoreCase("IllegalArgumentException")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();

        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(result[1]);
            builderMessage.show();
        }

    }


    /**
     * Stamps the given date on this table's sync-log row for the company, creating that row linked
     * to the company's ControleSistema record if none exists yet. Failures are only printed, so a
     * missed stamp leaves the old date and the next run fetches again from it.
     */
    private void updateDataSinc(String dataSinc){
        try {
            SincronizacaoDao daoSinc = new SincronizacaoDao(mContext);
            Sincronizacao sincAux = daoSinc.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao daoControl = ControleSistemaDao.getInstance(mContext);

            if (sincAux == null) { // ainda não há registro de sincronização desta tabela para a empresa
                Sincronizacao s = new Sincronizacao();
                s.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));
                s.setTabela(NOME_TABELA);
                s.setDataSincronizacao(dataSinc);
                daoSinc.insert(s);
            } else {
                sincAux.setDataSincronizacao(dataSinc);
                daoSinc.update(sincAux);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static helper whose title and message fields are shared by all callers: setTitle and
     * setMessage must come before show, which opens a new OK-only dialog on the static context
     * each time.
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
}
