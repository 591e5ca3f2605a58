/*
 * Synchronizes the local SITUACAO_PRODUCAO table for one company as step 08 of a chain of
 * background tasks. onPreExecute opens a progress dialog that the user cannot dismiss.
 * doInBackground reads the table's last sync date, fetches the rows changed since then plus an
 * exclusion flag, and writes them locally. It then saves a new sync date. onPostExecute reads the
 * tag left in element 1 of the response array and either shows an error dialog, which ends the
 * chain, or starts the SincTipoLinha step.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.models.apiSincronizacao.SituacaoProducaoJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.SituacaoProducao;
import br.com.evvania.rest.sidiapi.SituacaoProducaoREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * The String[] result is the REST response array: element 0 is a status code string and element 1
 * is the body, an exception name or a result tag written by doInBackground.
 */
public class SincSituacaoProducao extends AsyncTask<Context, Void, String[]> {


    /**
     * Static, so each constructor call replaces it for every instance, and builderMessage draws
     * its dialogs on whichever context was set last.
     */
    private static Context mContext;
    private MaterialDialog progressDialog;
    /**
     * doInBackground rewrites element 1 of this same array in place and returns it, so the field
     * and the returned value are one object.
     */
    private String[] responseData;
    /**
     * Built only on the update path, as a comma-separated list of single-quoted codes from the
     * received rows.
     */
    private String codigosListJson;

    private List<SituacaoProducaoJson> ListJson;
    /**
     * Key under which this table's last sync date is stored and looked up in the Sincronizacao
     * records.
     */
    private String NOME_TABELA = "SITUACAO_PRODUCAO";

    /**
     * Fallback date passed to the lookup, used when this table and company have no sync record
     * yet.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";


    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;


    public SincSituacaoProducao(Context mContext, String server, int codUsuario, String prefIdEmp){

        SincSituacaoProducao.mContext = mContext;
        this.Servidor = server;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }


    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 08 - SITUACAO_PRODUCAO");
        // The maximum of 1 is a placeholder; doInBackground resets it to the number of received
        // rows once the list is known.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("08/28 - Sincronizando tabela SITUACAO_PRODUCAO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // Only rows changed after this date are requested, so the date saved by updateDataSinc
        // controls how much the next run downloads.
        String DataSinc = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        SituacaoProducaoREST SituacaoProducaoRest = new SituacaoProducaoREST();
        ListJson = SituacaoProducaoRest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, DataSinc);
        this.responseData = SituacaoProducaoRest.getResponseData().getResponse();
        // Element 1 of the exclusion response is compared to "1" to decide whether local rows may
        // be deleted.
        String[] responseExclusoes = SituacaoProducaoRest.getResponseExclusoes().getResponse();

        // An empty list counts as "nothing to do" only when exclusions are off. With the flag at
        // 1, control falls through to the 200 branch so the delete can still run. This path leaves
        // the sync date unchanged.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && !responseExclusoes[1].equalsIgnoreCase("1")){

            responseData[1] = "ListaVazia";
            return responseData;


        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){

            // The 404 branches turn exception names reported by the REST layer into tags that
            // onPostExecute maps to messages. The names are matched case-insensitively, and
            // connectTimeoutexception becomes TimeOut.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){

            responseData[1] = "TimeOut";
            return responseData;

        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){

            responseData[1] = "IllegalArgumentException";
            return responseData;

        } else if (responseData[0].equals("200")){


            try{

                // One progress step per received row; every path in both loops increments exactly
                // once per row.
                progressDialog.setMaxProgress(ListJson.size());
                final SituacaoProducaoDao SituacaoProducaoDAO = SituacaoProducaoDao.getInstance(mContext);
                final ControleSistemaDao ControleSistemaDAO = ControleSistemaDao.getInstance(mContext);
                SituacaoProducao situacaoProducao = new SituacaoProducao();



                // An empty local table takes the bulk path: every row is inserted without a
                // per-code lookup.
                if (SituacaoProducaoDAO.getFirst() == null && ListJson.size() > 0){

                    for (int i = 0; i < ListJson.size(); i++){

                        SituacaoProducao situacaoProducaoAux = new SituacaoProducao();
                        situacaoProducaoAux.setCodigo(ListJson.get(i).getCodigo());
                        // Apostrophes in the description are replaced by spaces before storing.
                        situacaoProducaoAux.setDescricao(ListJson.get(i).getDescricao().replace("'", " "));
                        // The company record is looked up again for every row, from the same
                        // prefIdEmp.
                        situacaoProducaoAux.setIdEmpresa(ControleSistemaDAO.getById(Integer.parseInt(prefIdEmp)));

                        SituacaoProducaoDAO.insert(situacaoProducaoAux);

                        progressDialog.incrementProgress(1);
                    }

                }else{

                    // Reset here so codes from an earlier run of this instance are not carried
                    // into the delete list.
                    codigosListJson = "";

                    if (ListJson.size() > 0){

                        for (int i = 0; i < ListJson.size(); i++){

                            SituacaoProducao situacaoProducaoAux = new SituacaoProducao();

                            situacaoProducaoAux.setCodigo(ListJson.get(i).getCodigo());
                            situacaoProducaoAux.setDescricao(ListJson.get(i).getDescricao().replace("'", " "));
                            situacaoProducaoAux.setIdEmpresa(ControleSistemaDAO.getById(Integer.parseInt(prefIdEmp)));

                            // Finds the existing local row for this code within the current
                            // company; null means no row exists yet.
                            situacaoProducao = SituacaoProducaoDAO.getSituacaoProducao(situacaoProducaoAux.getCodigo(),prefIdEmp);
                            // Any quote inside a code is doubled. For codes 3 and 7 the string
                            // grows to '3','7', (with a trailing comma).
                            codigosListJson += "'" + String.valueOf(ListJson.get(i).getCodigo()).replace("'", "''") + "',";


                            if (situacaoProducao != null){

                                // A found row with id 0 is treated as not stored and is inserted
                                // instead of updated.
                                if (situacaoProducao.getIdSituacaoProducao() != 0){

                                    // Overwrites the stored row, identified by its local id, with
                                    // the received values.
                                    SituacaoProducaoDAO.PostSituacaoProducao(situacaoProducao.getIdSituacaoProducao(), situacaoProducaoAux, prefIdEmp);
                                    progressDialog.incrementProgress(1);


                                }else{

                                    SituacaoProducaoDAO.insert(situacaoProducaoAux);
                                    progressDialog.incrementProgress(1);
                                }


                            }else{

                                SituacaoProducaoDAO.insert(situacaoProducaoAux);
                                progressDialog.incrementProgress(1);
                            }

                        }

                    }


                    // strips the outer quotes and the trailing comma from the code list
                    if (codigosListJson.length() > 2){

                        // Worked example: "'3','7'," has length 8, so substring(1, 6) gives 3','7.
                        // A single code "'3'," gives 3. An empty string skips this step.
                        codigosListJson = codigosListJson.substring(1, (codigosListJson.length() - 2));
                    }

                    if (responseExclusoes[1].equalsIgnoreCase("1")){

                        // Runs only when the server's exclusion flag is 1, and passes the received
                        // codes together with the company id.
                        SituacaoProducaoDAO.DeleteSituacaoProducao(codigosListJson, prefIdEmp);

                    }

                }


                // The tag is set before the date is saved. updateDataSinc swallows its own errors,
                // so a failed date write still reports success.
                this.responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());
                return responseData;


            } catch (SQLiteConstraintException e){

                // Caught before the general Exception so constraint failures get their own tag and
                // message.
                this.responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;

            } catch (Exception e){

                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                this.responseData[1] = "RESULT_ERROR";
                return responseData;
            }


        } else {

            // Any other status, such as a 404 with an unrecognized message, is returned unchanged.
            // onPostExecute then shows element 1 as raw text.
            return responseData;
        }

    }

    @Override
    protected void onPostExecute(String[] responseData) {
        progressDialog.dismiss();



        // Only RESULT_OK and ListaVazia continue the chain. Every other tag shows a dialog and
        // stops here. Tags that doInBackground does not assign can only arrive through an
        // unchanged REST response.
        if (!responseData[1].equals("RESULT_OK") && !responseData[1].equals("ListaVazia")){

            if (responseData[1].equals("RESULT_ERROR")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela SITUACAO_PRODUCAO. Informações não conferem.");
                builderMessage.show();

            }else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Vértice Software.");
                builderMessage.show();

            }else if (responseData[1].equals("RESULT_SQLEXCEPTION")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();

            } else if (responseData[1].equals("RESULT_CRITICAL")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro inesperado.");
                builderMessage.show();

            }else if (responseData[1].equals("USER_INVALID")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
                builderMessage.show();



            } else if (responseData[1].equals("SocketTimeoutException")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
                builderMessage.show();

            } else if (responseData[1].equalsIgnoreCase("TimeOut")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
                builderMessage.show();

            }else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
                builderMessage.show();

            }else {

                builderMessage.setTitle("Atenção");
                // Unrecognized values are shown as they are, such as the raw server message.
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }

        } else{

            try{

                //chama Async

                Log.i("Sinc", "OK 08 - SITUACAO_PRODUCAO");
                // Starts the next step with the same server, user and company.
                new SincTipoLinha(mContext, Servidor, CodUsuario, prefIdEmp).execute();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Saves the given timestamp as this table's last sync date for the company. It inserts a
     * record on the first sync and updates it afterwards. Any exception is printed and ignored.
     */
    private void updateDataSinc(String newDataSinc){

        try {

            SincronizacaoDao sincronizacaoDAO = new SincronizacaoDao(mContext);
            Sincronizacao dataSincronizacao = sincronizacaoDAO.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            if(dataSincronizacao == null){

                Sincronizacao dataSincronizacaoInsert = new Sincronizacao();
                // The new record is tied to the company's ControleSistema row, looked up by the
                // parsed prefIdEmp.
                dataSincronizacaoInsert.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                dataSincronizacaoInsert.setTabela(NOME_TABELA);
                dataSincronizacaoInsert.setDataSincronizacao(newDataSinc);
                sincronizacaoDAO.insert(dataSincronizacaoInsert);

            } else {

                dataSincronizacao.setDataSincronizacao(newDataSinc);
                sincronizacaoDAO.update(dataSincronizacao);
            }


        } catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Title and message are static fields shared by every caller. setTitle and setMessage must run
     * before show, which reads whatever values were set last.
     */
    private static class builderMessage {

        private static String title;
        private static String message;

        public static void setTitle(String title){

            builderMessage.title = title;
        }

        public static void setMessage(String message){

            builderMessage.message = message;
        }

        public static void show(){

            // Builds the dialog on the static mContext, so it uses the context of the most
            // recently constructed task.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
