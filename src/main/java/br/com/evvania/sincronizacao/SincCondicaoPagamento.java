/*
 * Synchronizes payment conditions for one company as the third step of a chain of Android
 * AsyncTask sync steps. onPreExecute shows a progress dialog the user cannot dismiss.
 * doInBackground reads this table's last sync date, fetches changed records through
 * CondicaoPagamentoREST and writes them through CondicaoPagamentoDao. onPostExecute either shows a
 * failure message or starts SincCores. The outcome travels in responseData: its first element
 * holds the status text and its second is overwritten with a result tag such as RESULT_OK or
 * ListaVazia. The sync date is advanced only on those two success paths, so a failed run asks for
 * the same changes again.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.CondicaoPagamentoJson;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.CondicaoPagamentoREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincCondicaoPagamento extends AsyncTask<Context, Void, String[]> {


    /**
     * Shared by doInBackground and onPostExecute, and the same array is returned as the task
     * result, so the field and the result parameter hold identical values.
     */
    private String[] responseData;
    private List<CondicaoPagamentoJson> listJson;
    /**
     * Static, so it keeps the context of the most recently constructed instance; builderMessage
     * reads it when it shows a dialog.
     */
    private static Context mContext;
    private int CodUsuario;
    private MaterialDialog progressDialog;
    /**
     * Holds the comma-joined codes received in this response; it is built only in the update loop.
     */
    private String codigosListJson;


    /**
     * Key of this step's row in the sync table, used both to read and to store the last sync date.
     */
    private String NOME_TABELA = "CONDICAO_PAGAMENTO";
    /**
     * Handed to the date lookup together with the table name and the parsed company id.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private String Servidor;
    private String prefIdEmp;


    /**
     * Only stores its arguments. prefIdEmp must be a numeric string, because the lookups parse it
     * with Integer.parseInt.
     */
    public SincCondicaoPagamento(Context context, String servidor, int mCodUsuario, String mIdEmpresa) {

        mContext = context;
        Servidor = servidor;
        CodUsuario = mCodUsuario;
        prefIdEmp = mIdEmpresa;

    }


    @Override
    protected void onPreExecute() {
        // Built with a maximum of 1, not cancelable and not closed by outside touches;
        // doInBackground replaces the maximum with the list size once it is known.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("03/28 - Sincronizando tabela CONDICAO_PAGAMENTO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        SincronizacaoDao sinc_DAO = new SincronizacaoDao(mContext);
        // The stored date is sent with the request, so the server returns only changes since the
        // last successful sync of this table and company.
        String dtSincronizacao = sinc_DAO.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);     //dataLastUpdate


        CondicaoPagamentoREST rest = new CondicaoPagamentoREST();
        listJson = rest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, dtSincronizacao);
        // Element 0 is the status text ("200", "404"); element 1 is the response body or the name
        // of a connection exception.
        responseData = rest.getResponseData().getResponse();
        // Element 1 equal to "1" (any case) flags deletions; this forces the write path even when
        // the data list is empty.
        String[] responseExclusoes = rest.getResponseExclusoes().getResponse();

        // A 200 response with an empty array and no deletions has nothing to write. The date is
        // still advanced, and the ListaVazia tag counts as success in onPostExecute.
        if ((responseData[0].equals("200")) && (responseData[1].equals("[]")) && (!responseExclusoes[1].equalsIgnoreCase("1"))) {

            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";

            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("SocketTimeoutException"))) {

            // A 404 carrying an exception name is a connection failure. Each name maps to a tag
            // that onPostExecute turns into a message, and the sync date is left unchanged.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("connectTimeoutexception"))) {

            responseData[1] = "TimeOut";
            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("IllegalArgumentException"))) {

            responseData[1] = "IllegalArgumentException";
            return responseData;
        }


        // Among 200 responses this is the exact complement of the first check: data present or
        // deletions flagged. Any other status, such as 500, reaches the final else and returns
        // responseData untouched, so its raw second element becomes the message.
        if ((responseData[0].equals("200")) && ((!responseData[1].equals("[]")) || (responseExclusoes[1].equalsIgnoreCase("1")))) {

            CondicaoPagamento model;

            try {

                // One increment per received record, so the bar is full once the loop ends.
                progressDialog.setMaxProgress(listJson.size());

                CondicaoPagamentoDao dao = CondicaoPagamentoDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                model = new CondicaoPagamento();

                // An empty local table takes the fast path. Each record is inserted without
                // looking for an existing row, and no deletion is applied.
                if ((dao.getFirst() == null) && (listJson.size() > 0)) {

                    for (CondicaoPagamentoJson item : listJson) {

                        CondicaoPagamento newModel = new CondicaoPagamento();
                        newModel.setCodigo(item.getCodigo());
                        // Single quotes are removed from the description before it is stored.
                        newModel.setDescricao(item.getDescricao().replace("'", ""));
                        newModel.setValorMinimoCondicao(item.getValorMinimoCondicao());
                        // The average-term field is resolved to a local CondicaoPagamento through
                        // the same code-and-company lookup that finds existing rows below.
                        newModel.setPrazoMedio(dao.getCondicaoPagamento(item.getPrazoMedia(), prefIdEmp));
                        newModel.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        dao.insert(newModel);

                        progressDialog.incrementProgress(1);
                    }

                } else {
                    //Verificando quais registros do banco estão desatualizados.
                    codigosListJson = "";
                    if (listJson.size() > 0) {

                        for (CondicaoPagamentoJson item : listJson) {

                            model = new CondicaoPagamento();
                            model.setCodigo(item.getCodigo());
                            model.setDescricao(item.getDescricao().replace("'", ""));
                            model.setValorMinimoCondicao(item.getValorMinimoCondicao());
                            model.setPrazoMedio(dao.getCondicaoPagamento(item.getPrazoMedia(), prefIdEmp));
                            model.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));   //Adicionando IdEmpresa
                            // Looks up the local row with the same code for this company; the
                            // result decides between update and insert.
                            CondicaoPagamento CondicaoLocal = dao.getCondicaoPagamento(model.getCodigo(), prefIdEmp);

                            //Formando lista de codigos separados por virgula
                            codigosListJson = codigosListJson + item.getCodigo() + ",";

                            if (CondicaoLocal != null) {

                                // A found row with a nonzero id is updated in place by
                                // PostCondicaoPagamento; a row with id 0 is treated like a missing
                                // one and inserted.
                                if (CondicaoLocal.getIdCondicaoPagamento() != 0) {
                                    dao.PostCondicaoPagamento(CondicaoLocal.getIdCondicaoPagamento(), model, prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                } else {
                                    dao.insert(model);
                                    progressDialog.incrementProgress(1);
                                }

                            } else {
                                dao.insert(model);
                                progressDialog.incrementProgress(1);
                            }

                        }

                    }

                    //Removendo virgula.
                    if (codigosListJson.length() > 1) {
                        // Drops the trailing comma: codes 5, 7 and 9 build "5,7,9," and become
                        // "5,7,9". With no records the string stays empty.
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    /**** Deletando Registros caso houver alguma exclusão ******/
                    if (responseExclusoes[1].equalsIgnoreCase("1")) {
                        // Receives the codes from this response and the company id. It runs only
                        // when deletions are flagged, and only on the update path.
                        dao.DeleteCondicaoPagamento(codigosListJson, prefIdEmp);
                    }
                }

                // Set before the date update. updateDataSinc swallows its own exceptions, so a
                // failure there still reports RESULT_OK.
                responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());

                return responseData;

            } catch (SQLiteConstraintException exception) {
                // A constraint violation on any insert or update stops the loop at that record.
                // The sync date is not advanced, so the next run fetches from the same date.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + exception.getMessage());
                exception.printStackTrace();
                return responseData;

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.i("Exception", "Exception:\n " + exception.getMessage());
                // Any other failure ends here, including a null list or a null description.
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        } else {
            return responseData;
        }
    }


    @Override
    protected void onPostExecute(String[] result) {

        // Runs on the UI thread after doInBackground, and closes the dialog first in every case.
        progressDialog.dismiss();

        // Only RESULT_OK and ListaVazia count as success and continue the chain. Every other tag
        // ends the chain at this step after a message.
        if (!(responseData[1].equals("RESULT_OK")) && !(responseData[1].equals("ListaVazia"))) {

            if (responseData[1].equals("RESULT_ERROR")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela CONDICAO_PAGAMENTO. Informações não conferem.");
                builderMessage.show();

            } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
                builderMessage.show();

            } else if (responseData[1].equals("RESULT_SQLEXCEPTION")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();

            } else if (responseData[1].equals("SocketTimeoutException")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço " +
                        "informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
                builderMessage.show();

            } else if (responseData[1].equalsIgnoreCase("TimeOut")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
                builderMessage.show();

            } else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
                builderMessage.show();

            } else {

                builderMessage.setTitle("Atenção");
                // Tags with no mapping, such as the raw body of a non-200 response, are shown as
                // they are.
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();

            }
        } else {

            try {

                Log.i("Sinc", "OK 03 - CONDICAO_PAGAMENTO");

                // The next step starts only here, so any failure in this step keeps every later
                // step from running.
                SincCores synSinc = new SincCores(mContext, Servidor, CodUsuario, prefIdEmp);
                synSinc.execute(mContext);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts this table's sync row. On first sync it creates the row linked to the company's
     * control record; afterwards it overwrites only the date.
     */
    private void updateDataSinc(String dataAtual) {
        try {

            Sincronizacao sinc;
            SincronizacaoDao sinc_DAO = new SincronizacaoDao(mContext);
            Sincronizacao model = sinc_DAO.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);

            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);


            if (model == null) {

                sinc = new Sincronizacao();
                sinc.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                sinc.setTabela(NOME_TABELA);
                sinc.setDataSincronizacao(dataAtual);
                sinc_DAO.insert(sinc);

            } else {

                model.setDataSincronizacao(dataAtual);
                sinc_DAO.update(model);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builder personalizado para facilitar a criação do dialogo de Mensagem.
     */
    private static class builderMessage {

        /**
         * Static state: setTitle and setMessage write it and show reads it, so both setters must
         * run before each show.
         */
        private static String title;
        private static String message;

        public static void setTitle(String text) {
            title = text;
        }

        public static void setMessage(String text) {
            message = text;
        }

        public static void show() {
            // Uses the static mContext, so the dialog opens on the context of the last constructed
            // sync instance.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }

    }
}
