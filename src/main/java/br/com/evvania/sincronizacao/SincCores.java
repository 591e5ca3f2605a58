/*
 * Synchronizes colors for one company as the fourth step of a chain of AsyncTask sync steps. It
 * follows the same request, classify, write and report sequence as the payment-condition step: a
 * blocking progress dialog, a fetch through CoresREST since the stored sync date, inserts or
 * updates through CoresDao, and then either an error dialog or the start of SincMarca.
 * responseData carries the status text in element 0 and the result tag in element 1 from
 * doInBackground to onPostExecute. The sync date moves forward only when the tag is RESULT_OK or
 * ListaVazia.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.CoresDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.CoresJson;
import br.com.evvania.models.database.Cores;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.CoresREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincCores extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so a later constructed instance replaces it for every instance, and builderMessage
     * uses it as well.
     */
    private static Context mContext;
    /**
     * Row key in the sync table for reading and saving this step's last sync date.
     */
    private String NOME_TABELA = "CORES";
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private String[] responseData;
    private List<CoresJson> listJson;

    private int CodUsuario;
    private MaterialDialog progressDialog;
    /**
     * Built only in the update loop, from the codes of received records.
     */
    private String codigosListJson;
    private String Servidor;
    private String prefIdEmp;


    /**
     * Stores its arguments without validation. prefIdEmp is later parsed with Integer.parseInt, so
     * it has to be numeric.
     */
    public SincCores(Context context, String servidor, int mCodUsuario, String mIdEmpresa) {
        mContext = context;
        Servidor = servidor;
        CodUsuario = mCodUsuario;
        prefIdEmp = mIdEmpresa;


    }


    @Override
    protected void onPreExecute() {
        // Starts with a maximum of 1 and cannot be dismissed by the user; the maximum becomes the
        // record count in doInBackground.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("04/28 - Sincronizando tabela CORES")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... context) {

        SincronizacaoDao sinc_DAO = new SincronizacaoDao(mContext);
        // Reads the stored date for this table and company, so the request covers only changes
        // since then.
        String dtSincronizacao = sinc_DAO.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);     //dataLastUpdate

        /*Pega as informações em forma de Json pelo servico web.*/
        CoresREST rest = new CoresREST();
        listJson = rest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, dtSincronizacao);
        // Element 0 is the status text and element 1 the body or a connection exception name;
        // element 1 is later replaced by a result tag.
        responseData = rest.getResponseData().getResponse();
        // Its second element equal to "1" (any case) signals deletions.
        String[] responseExclusoes = rest.getResponseExclusoes().getResponse();


        // An empty array with status 200 and no deletions writes nothing, yet it advances the date
        // and tags the result ListaVazia, which counts as success.
        if ((responseData[0].equals("200")) && (responseData[1].equals("[]")) && (!responseExclusoes[1].equalsIgnoreCase("1"))) {

            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";

            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("SocketTimeoutException"))) {

            // The 404 branches translate exception names into tags for onPostExecute and leave the
            // sync date untouched.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("connectTimeoutexception"))) {

            responseData[1] = "TimeOut";
            return responseData;

        } else if ((responseData[0].equals("404")) && (responseData[1].equalsIgnoreCase("IllegalArgumentException"))) {

            responseData[1] = "IllegalArgumentException";
            return responseData;
        }


        // Taken for any 200 response the first check did not take. Other statuses return
        // responseData as it is, and its second element becomes the message text.
        if ((responseData[0].equals("200")) && ((!responseData[1].equals("[]")) || (responseExclusoes[1].equalsIgnoreCase("1")))) {

            Cores model;

            try {

                // Each stored record advances the bar by one.
                progressDialog.setMaxProgress(listJson.size());

                CoresDao dao = CoresDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                // With no local rows, each received record is inserted directly, with no lookup
                // and no deletion step.
                if ((dao.getFirst() == null) && (listJson.size() > 0)) {

                    for (int i = 0; i < listJson.size(); i++) {

                        model = new Cores();
                        model.setCodigo(listJson.get(i).getCodigo());
                        // Apostrophes are removed from the description before storage.
                        model.setDescricao(listJson.get(i).getDescricao().replace("'", ""));
                        model.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        dao.insert(model);

                        progressDialog.incrementProgress(1);
                    }

                } else {

                    //Verificando quais registros do banco estão desatualizados.
                    codigosListJson = "";
                    if ((listJson.size() > 0)) {
                        for (int i = 0; i < listJson.size(); i++) {

                            model = new Cores();
                            model = new Cores();
                            model.setCodigo(listJson.get(i).getCodigo());
                            model.setDescricao(listJson.get(i).getDescricao().replace("'", ""));
                            model.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));  //Adicionando IdEmpresa

                            // Fetches the local color with this code for this company to choose
                            // between update and insert.
                            Cores coresLocal = dao.GetCores(model.getCodigo(), prefIdEmp);

                            //Formando lista de codigos separados por virgula
                            codigosListJson = codigosListJson + listJson.get(i).getCodigo() + ",";
                            if (coresLocal != null) {

                                // A nonzero id updates that row through PostCores; an id of 0 or
                                // no row at all leads to an insert.
                                if (coresLocal.getIdCores() != 0) {
                                    dao.PostCores(coresLocal.getIdCores(), model, prefIdEmp);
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
                        // Removes the final comma: codes 2 and 4 produce "2,4," and then "2,4". A
                        // single code "3," becomes "3", and an empty string is kept as is.
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    /**** Deletando Registros caso houver alguma exclusão ******/
                    if (responseExclusoes[1].equalsIgnoreCase("1")) {
                        // Called with the received codes only when the deletion flag is set and
                        // the table already had rows.
                        dao.DeleteCores(codigosListJson, prefIdEmp);
                    }
                }

                // Tagged before updateDataSinc, whose caught exceptions cannot change this result.
                responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());

                return responseData;

            } catch (SQLiteConstraintException exception) {
                // A constraint failure ends the loop at the current record and skips the date
                // update, so the next run requests the same range.
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + exception.getMessage());
                exception.printStackTrace();
                return responseData;

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.i("Exception", "Exception:\n " + exception.getMessage());
                // Every other exception, for example a null list reaching size(), is reported as
                // RESULT_ERROR.
                responseData[1] = "RESULT_ERROR";
                return responseData;

            }
        } else {

            return responseData;

        }
    }


    @Override
    protected void onPostExecute(String[] result) {

        // Runs on the UI thread; the dialog closes before any result is examined.
        progressDialog.dismiss();

        // Any tag other than the two success tags shows one dialog and stops the chain.
        if (!(responseData[1].equals("RESULT_OK")) && !(responseData[1].equals("ListaVazia"))) {

            if (responseData[1].equals("RESULT_ERROR")) {

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela CORES. Informações não conferem.");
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
                // A tag with no matching branch, such as a non-200 body, is displayed verbatim.
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();

            }
        } else {

            try {

                Log.i("Sinc", "OK 04 - CORES");

                // SincMarca is started only after success, so later tables sync only when this
                // step succeeds.
                SincMarca synSinc = new SincMarca(mContext, Servidor, CodUsuario, prefIdEmp);
                synSinc.execute();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the sync row for this table on the first success, linked to the company's control
     * record; later successes update only its date. Exceptions are printed and not rethrown.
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
         * Written by the setters and read by show; a show without new setter calls repeats the
         * last title and message.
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
            // Builds the dialog with the static mContext shared by all instances.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }

    }
}
