/*
 * Synchronizes the local TABELA_PRECO_CONDICOES table for one company as step 21 of a chain of
 * background tasks. doInBackground fetches rows changed since the stored sync date. For each row
 * it resolves the payment condition and the price table into local records by code. An empty local
 * table gets a plain insert of each resolvable row; otherwise each row updates its stored match or
 * is inserted. A new sync date is saved after an empty or processed list. onPostExecute either
 * shows a dialog for the failure tag or launches SincLancamentoFinanceiro.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecosDao;
import br.com.evvania.models.apiSincronizacao.TabelaPrecoCondicoesJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.TabelaPrecoCondicoes;
import br.com.evvania.rest.sidiapi.TabelaPrecoCondicoesREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincTabelaPrecoCondicoes extends AsyncTask<Context, Void, String[]> {


    /**
     * Static and replaced by each constructor, so every instance and builderMessage use the
     * context of the latest task.
     */
    private static Context mContext;
    private MaterialDialog progressDialog;
    /**
     * Element 0 holds the status code and element 1 the body or a result tag. doInBackground
     * overwrites element 1 in place and returns this same array.
     */
    private String[] responseData;
    private List<TabelaPrecoCondicoesJson> listJson;
    /**
     * Key for this table's row in the sync-date records.
     */
    private String NOME_TABELA = "TABELA_PRECO_CONDICOES";
    /**
     * Date passed as fallback when no sync record exists for this table and company.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;

    public SincTabelaPrecoCondicoes(Context mContext, String server, int codUsuario, String prefIdEmp){

        SincTabelaPrecoCondicoes.mContext = mContext;
        this.Servidor = server;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 21 - TABELA_PRECO_CONDICOES");

        // The maximum of 1 is replaced by the row count in doInBackground.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("21/28 - sincronizando tabela TABELA_PRECO_CONDICOES")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {


        // Only rows changed after this date are fetched; updateDataSinc moves it forward after
        // each successful run.
        String DataSinc = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        TabelaPrecoCondicoesREST TabPrecoCondicoes_REST = new TabelaPrecoCondicoesREST();
        listJson = TabPrecoCondicoes_REST.getJson(Servidor, CodUsuario,mContext, prefIdEmp, DataSinc);

        this.responseData = TabPrecoCondicoes_REST.getResponseData().getResponse();



        // An empty list still counts as a completed sync, so the date is advanced before reporting
        // ListaVazia.
        if (responseData[0].equals("200") && responseData[1].equals("[]")){

            updateDataSinc(new DataUtils().getDataHora());

            responseData[1] = "ListaVazia";
            return responseData;


        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){

            // The 404 branches map exception names from the REST layer to tags for onPostExecute,
            // matched case-insensitively; connectTimeoutexception becomes TimeOut.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){

            responseData[1] = "TimeOut";
            return responseData;

        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){

            responseData[1] = "IllegalArgumentException";
            return responseData;

        } else if (responseData[0].equals("200") && !responseData[1].equals("[]")){


            try{

                // One progress step per received row. Skipped rows also increment, so the bar
                // reaches the maximum whenever the loop finishes.
                progressDialog.setMaxProgress(listJson.size());

                final TabelaPrecoCondicoesDao TabPrecoCondicoesDAO = TabelaPrecoCondicoesDao.getInstance(mContext);
                final TabelaPrecosDao tabelaPrecosDAO = TabelaPrecosDao.getInstance(mContext);
                final CondicaoPagamentoDao CondicaoPagtoDAO = CondicaoPagamentoDao.getInstance(mContext);
                final ControleSistemaDao ControleSistemaDAO = ControleSistemaDao.getInstance(mContext);
                TabelaPrecoCondicoes TabPrecoCondicoesAux = new TabelaPrecoCondicoes();



                // An empty local table takes the insert-only path with no lookup of existing rows.
                if (TabPrecoCondicoesDAO.getFirst() == null && listJson.size() > 0){


                    for (int i = 0; i < listJson.size(); i++){

                        TabelaPrecoCondicoes TabPrecoCondicoesAux2 = new TabelaPrecoCondicoes();
                        // Resolves the payment code to the local condition for this company. A
                        // null result means no matching condition exists locally.
                        TabPrecoCondicoesAux2.setCodigoPagto(CondicaoPagtoDAO.getCondicaoPagamento(listJson.get(i).getCodigoPagto(), prefIdEmp));
                        TabPrecoCondicoesAux2.setPrecoUnitario(listJson.get(i).getPrecoUnitario());
                        TabPrecoCondicoesAux2.setPrecoUnitarioNf(listJson.get(i).getPrecoUnitarioNf());
                        // Resolves the price table code the same way; a null result is stored as
                        // is on this path.
                        TabPrecoCondicoesAux2.setCodigoTabela(tabelaPrecosDAO.getTabelaPrecos(listJson.get(i).getCodigoTabela(), prefIdEmp));
                        TabPrecoCondicoesAux2.setIdEmpresa(ControleSistemaDAO.getById(Integer.parseInt(prefIdEmp)));

                        // Only rows whose payment condition resolved to a positive id are
                        // inserted. Example: three rows, one with an unknown payment code, means
                        // two inserts while progress still reaches 3 of 3.
                        if (TabPrecoCondicoesAux2.getCodigoPagto() != null && TabPrecoCondicoesAux2.getCodigoPagto().getIdCondicaoPagamento() > 0){

                            TabPrecoCondicoesDAO.insert(TabPrecoCondicoesAux2);

                        }

                        progressDialog.incrementProgress(1);
                    }

                }else{


                    // Upsert path: each row needs a resolved payment condition with a positive id,
                    // and also a resolved price table, or it is skipped.
                    if (listJson.size() > 0){

                        for (int i = 0; i < listJson.size(); i++){

                            TabelaPrecoCondicoes TabPrecoCondicoesAux2 = new TabelaPrecoCondicoes();
                            TabPrecoCondicoesAux2.setCodigoPagto(CondicaoPagtoDAO.getCondicaoPagamento(listJson.get(i).getCodigoPagto(), prefIdEmp));
                            TabPrecoCondicoesAux2.setPrecoUnitario(listJson.get(i).getPrecoUnitario());
                            TabPrecoCondicoesAux2.setPrecoUnitarioNf(listJson.get(i).getPrecoUnitarioNf());
                            TabPrecoCondicoesAux2.setCodigoTabela(tabelaPrecosDAO.getTabelaPrecos(listJson.get(i).getCodigoTabela(), prefIdEmp));
                            TabPrecoCondicoesAux2.setIdEmpresa(ControleSistemaDAO.getById(Integer.parseInt(prefIdEmp)));


                            if (TabPrecoCondicoesAux2.getCodigoPagto() != null){
                                if (TabPrecoCondicoesAux2.getCodigoPagto().getIdCondicaoPagamento() > 0){

                                    // Without a local price table no lookup can be made, so the
                                    // row is skipped with a single progress increment.
                                    if (TabPrecoCondicoesAux2.getCodigoPagto() != null && TabPrecoCondicoesAux2.getCodigoTabela() != null){

                                        // Looks up the stored row by the pair of payment-condition
                                        // id and price-table id within the company. That pair is
                                        // the match key for updates.
                                        TabPrecoCondicoesAux = TabPrecoCondicoesDAO.GetTabelaPrecoCondicoes(TabPrecoCondicoesAux2.getCodigoPagto().getIdCondicaoPagamento(), TabPrecoCondicoesAux2.getCodigoTabela().getIdTabelaPrecos(), prefIdEmp);

                                    } else {

                                        progressDialog.incrementProgress(1);
                                        continue;
                                    }




                                    if (TabPrecoCondicoesAux != null){
                                        // A found row with id 0 is treated as not stored and the
                                        // received row is inserted.
                                        if (TabPrecoCondicoesAux.getIdTabelaPrecoCondicoes() != 0){

                                            // Updates the stored row, identified by its local id,
                                            // with the received prices and references.
                                            TabPrecoCondicoesDAO.PostTabelaPrecoCondicoes(TabPrecoCondicoesAux.getIdTabelaPrecoCondicoes(), TabPrecoCondicoesAux2, prefIdEmp);
                                            progressDialog.incrementProgress(1);
                                        }else{

                                            TabPrecoCondicoesDAO.insert(TabPrecoCondicoesAux2);
                                            progressDialog.incrementProgress(1);
                                        }
                                    }else{

                                        TabPrecoCondicoesDAO.insert(TabPrecoCondicoesAux2);
                                        progressDialog.incrementProgress(1);
                                    }


                                }else{
                                    // Payment condition found but with id 0 or less: the row is
                                    // skipped.
                                    progressDialog.incrementProgress(1);
                                }
                            }else{
                                // Payment code with no local condition: the row is skipped.
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                }


                // The tag is set before saving the date. updateDataSinc catches its own errors, so
                // a failed date write does not change the result.
                this.responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());

                return responseData;

            } catch (SQLiteConstraintException e){

                // Listed before the general catch so constraint violations get a separate tag and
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

            // Other statuses pass through unchanged, and onPostExecute shows element 1 as raw
            // text.
            return responseData;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        progressDialog.dismiss();

        // Reads the field rather than the parameter. Every return path in doInBackground returns
        // this field, so both name the same array. Any tag other than RESULT_OK or ListaVazia
        // shows a dialog and stops the chain.
        if (!responseData[1].equals("RESULT_OK") && !responseData[1].equals("ListaVazia")){

            if (responseData[1].equals("RESULT_ERROR")){

                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela TABELA_PRECO_CONDICOES. Informações não conferem.");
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

                // Unrecognized values, such as a raw server message, are displayed verbatim.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }

        } else{

            try{

                //chama Async

                Log.i("Sinc", "OK 21 - TABELA_PRECO_CONDICOES");
                // Launches the next step with the same server, user and company, passing the
                // context as the execute argument.
                new SincLancamentoFinanceiro(mContext, Servidor, CodUsuario, prefIdEmp).execute(mContext);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the given timestamp as this table's last sync date. It inserts a record on the first
     * sync and updates the existing one afterwards. Exceptions are printed and swallowed.
     */
    private void updateDataSinc(String newDataSinc){

        try {

            SincronizacaoDao sincronizacaoDAO = new SincronizacaoDao(mContext);
            Sincronizacao dataSincronizacao = sincronizacaoDAO.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            if(dataSincronizacao == null){

                Sincronizacao dataSincronizacaoInsert = new Sincronizacao();
                // Links the new record to the company's ControleSistema row found from the parsed
                // prefIdEmp.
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
     * Static title and message shared by all callers; both setters must run before show, which
     * uses the last values set.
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

            // Draws on the static mContext, which belongs to the most recently constructed task.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
