/*
 * Shows a blocking progress dialog, then downloads price table headers for one company and writes
 * them to the local database. On a later sync it upserts each header by code and removes headers,
 * price tables and price table conditions that the deletions response flags. It then records this
 * table's sync date. doInBackground reports its outcome by overwriting index 1 of the shared
 * responseData array. onPostExecute either starts the payment condition sync or shows a message
 * keyed by that code.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.TabelaPrecosDao;
import br.com.evvania.models.apiSincronizacao.TabelaPrecoHDJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.TabelaPrecoHD;
import br.com.evvania.models.database.TabelaPrecos;
import br.com.evvania.rest.sidiapi.TabelaPrecoHDREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Funcoes: Le o json de sincronizacao da tabela de preco
 * e grava no banco de dados fornecendo o loading da sincronizacao.
 */

public class SincTabelaPrecoHD extends AsyncTask<Context, Void, String[]> {

    /**
     * Static so the static nested BuilderMessage can build its dialog from it; every new instance
     * overwrites it.
     */
    private static Context mContext;
    private String Servidor;
    private int CodUsuario;
    private MaterialDialog progressDialog;
    private List<TabelaPrecoHDJson> listJson;
    /**
     * Index 0 holds the status string and index 1 the body; doInBackground replaces the body with
     * a result code that onPostExecute and getErros read.
     */
    private String[] responseData;
    /**
     * Comma-separated codes of the received rows, e.g. codes 3 and 7 give "3,7"; handed to the
     * header deletion so the DAO can compare stored rows against them.
     */
    private String codigosListJson;
    private String prefIdEmp;

    private String NOME_TABELA      = "TABELA_PRECO_HD";
    /**
     * Default passed to the date lookup; getting it back means no sync row exists for this table
     * and company.
     */
    private String DATA_PADRAO      = "01.01.1889:00:00:00";

    /**
     * IdEmpresa stays a string and is parsed wherever a DAO needs the numeric company id, so a
     * non-numeric value throws at that point.
     */
    public SincTabelaPrecoHD (Context context, String Servidor, int CodUsuario, String IdEmpresa) {
        this.mContext       = context;
        this.Servidor       = Servidor;
        this.CodUsuario     = CodUsuario;
        this.prefIdEmp      = IdEmpresa;
    }

    /**
     * Built here on the UI thread because doInBackground increments its progress; not cancelable,
     * so the user cannot dismiss it while rows are being written.
     */
    @Override protected void onPreExecute() {
        this.progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde").content("02/28 - Sincronizando tabela " + NOME_TABELA)
                .progress(false, 1, true).canceledOnTouchOutside(false).cancelable(false).show();
    }

    @Override
    protected String[] doInBackground(Context... contexts) {
        SincronizacaoDao sincDao = new SincronizacaoDao(mContext);

        // DATA_PADRAO in the result is read below as meaning this table has never been synced for
        // this company.
        String DataSinc = sincDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA,DATA_PADRAO);

        //INICIA A LISTA COM UMA LISTA VAZIA PARA MOMENTOS EM QUE NAO HOUVE SINCRONIZACOES, A LISTA NAO FIQUE NULL
        List<TabelaPrecos> tabelaPrecos = new ArrayList<TabelaPrecos>();

        TabelaPrecoHDREST tList     = new TabelaPrecoHDREST();
        // The same REST object keeps both the main response and the deletions response read on the
        // next lines.
        listJson                    = tList.getJson(Servidor,CodUsuario,mContext,prefIdEmp, DATA_PADRAO);
        responseData                = tList.getResponseData().getResponse();
        String[] ResponseExclusao   = tList.getResponseExclusoes().getResponse();

        // An empty list needs no database work when no deletions are flagged, or on a first sync.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && (!houveExclusao(ResponseExclusao[1]) || DataSinc.equals(DATA_PADRAO))) {

            // On a first sync an empty list becomes an error code that has a message, so the chain
            // stops. On later syncs the date still advances and ListaVazia lets onPostExecute go
            // on.
            if (DataSinc.equals(DATA_PADRAO)){
                responseData[1] = "ListaVaziaPrimeiraSincronizacao";
            }else {
                String dateTimeSynchronization = new DataUtils().getDataHora();
                updateDataSinc(dateTimeSynchronization);
                responseData[1] = "ListaVazia";
            }
            return responseData;
        } else {

            // A 404 carries the exception name in index 1, and each known name is mapped to a
            // getErros key. Any other non-200 status falls through unchanged, and onPostExecute
            // then shows the raw body.
            if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
                responseData[1] = "SocketTimeoutException";
                return responseData;

            } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
                responseData[1] = "TimeOut";
                return responseData;

            } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
                responseData[1] = "IllegalArgumentException";
                return responseData;

            } else if (responseData[0].equals("200")) {

                try {

                    // The DAOs are fetched inside the try so that a failure here is also reported
                    // as RESULT_ERROR.
                    TabelaPrecoHDDao tabPrecDao = TabelaPrecoHDDao.getInstance(mContext);
                    ControleSistemaDao sistDao = ControleSistemaDao.getInstance(mContext);
                    TabelaPrecosDao tabelaPrecosDao = TabelaPrecosDao.getInstance(mContext);
                    TabelaPrecoCondicoesDao tabelaPrecoCondicoesDao = TabelaPrecoCondicoesDao.getInstance(mContext);

                    // When the local table has no rows, every item is inserted with no per-row
                    // lookup; deletions are not processed in this branch and codigosListJson is
                    // not built.
                    if(tabPrecDao.getFirst() == null && listJson.size() > 0){
                        for (int i = 0; i < listJson.size(); i++) {
                            TabelaPrecoHD tabprec = new TabelaPrecoHD();
                            tabprec.setCodigo(listJson.get(i).getCodigo());
                            // Single quotes are stripped from the name before storing, e.g.
                            // "D'Ouro" is stored as "DOuro".
                            tabprec.setNome(listJson.get(i).getNome().replace("'", ""));
                            tabprec.setBloqSidiMobile(listJson.get(i).getBloqSidiMobile());
                            tabprec.setIdEmpresa(sistDao.getById(Integer.parseInt(prefIdEmp)));
                            tabPrecDao.insert(tabprec);
                            progressDialog.incrementProgress(1);
                        }
                    }else {
                        // Starts empty for this run; every received code is appended, then the
                        // trailing comma is removed.
                        codigosListJson = "";
                        if (listJson.size() > 0) {
                            for (int i = 0; i < listJson.size(); i++) {
                                TabelaPrecoHD tabprec = new TabelaPrecoHD();
                                tabprec.setCodigo(listJson.get(i).getCodigo());
                                tabprec.setNome(listJson.get(i).getNome().replace("'", ""));
                                tabprec.setBloqSidiMobile(listJson.get(i).getBloqSidiMobile());
                                tabprec.setIdEmpresa(sistDao.getById(Integer.parseInt(prefIdEmp)));

                                // Lookup by code within the company. A stored row with a non-zero
                                // id is updated in place; a null result or a zero id is inserted
                                // as new.
                                TabelaPrecoHD tab = tabPrecDao.getTabelaPrecoHD(tabprec.getCodigo(),prefIdEmp);

                                codigosListJson += listJson.get(i).getCodigo()+",";

                                if (tab != null) {
                                    if (tab.getIdTabelaPrecoHd() != 0) {
                                        tabPrecDao.updateTabelaPrecoHD(tab.getIdTabelaPrecoHd(), tabprec,prefIdEmp);
                                    } else {
                                        tabPrecDao.insert(tabprec);
                                    }
                                } else {
                                    tabPrecDao.insert(tabprec);
                                }
                                progressDialog.incrementProgress(1);
                            }

                            // Drops the trailing comma: "3,7," becomes "3,7", and a single "3,"
                            // becomes "3".
                            if (codigosListJson.length()>1){
                                codigosListJson =  codigosListJson.substring(0,codigosListJson.length()-1);
                            }
                        }

                        // Order matters: the headers are removed first and their codes returned,
                        // then the price tables for those codes, collecting the removed rows, then
                        // the conditions of those rows by id.
                        if (houveExclusao(ResponseExclusao[1])){
                            List<String> listaCodTabelaPreco    = excluiTabelaPrecoHD(tabPrecDao);
                            tabelaPrecos                        = excluiTabelaPrecos(tabelaPrecosDao,listaCodTabelaPreco,tabelaPrecos);
                            excluiTabelaPrecoCondicoes(tabelaPrecoCondicoesDao,tabelaPrecos);
                        }
                    }

                    // Set before the date update; updateDataSinc swallows its own exceptions, so a
                    // failed date write still reports success.
                    responseData[1] = "RESULT_OK";

                    String dateTimeSynchronization = new DataUtils().getDataHora();
                    updateDataSinc(dateTimeSynchronization);

                } catch (SQLiteConstraintException ex) {

                    // Both catch branches skip updateDataSinc, so the stored sync date is left
                    // unchanged when any write step fails.
                    responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                    Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n "+ex.getMessage());
                    ex.printStackTrace();

                } catch (Exception e){
                    e.printStackTrace();
                    Log.i("Exception", "Exception:\n "+e.getMessage());
                    responseData[1] = "RESULT_ERROR";
                }
            }
        }
        return responseData;
    }

    /**
     * The returned list holds the codes of the removed headers, which excluiTabelaPrecos uses to
     * find the dependent price tables.
     */
    private List<String> excluiTabelaPrecoHD(TabelaPrecoHDDao tabelaPrecoHDDao) {
        return tabelaPrecoHDDao.deleteTabelaPrecoHD(codigosListJson,prefIdEmp);
    }

    /**
     * Adds the removed price tables to the list passed in and returns that same list. The cast
     * needs the DAO to return an ArrayList or null; any other List type throws ClassCastException,
     * which doInBackground reports as RESULT_ERROR.
     */
    private List<TabelaPrecos> excluiTabelaPrecos(TabelaPrecosDao tabelaPrecosDao, List<String> listaCodTabelaPreco, List<TabelaPrecos> tabelaPrecos) {

        if (listaStringIsNotNullOrEmpty((ArrayList<String>) listaCodTabelaPreco)){
            for (int i = 0; i < listaCodTabelaPreco.size(); i++) {
                tabelaPrecos.addAll(tabelaPrecosDao.DeleteTabelaPrecos(prefIdEmp,listaCodTabelaPreco.get(i)));
            }
        }
        return tabelaPrecos;
    }

    /**
     * Joins the removed price table ids, e.g. 12 and 15 give "12,15", and deletes their conditions
     * in a single call.
     */
    private void excluiTabelaPrecoCondicoes(TabelaPrecoCondicoesDao tabelaPrecoCondicoesDao, List<TabelaPrecos> tabelaPrecos) {
        if (listaTabelaPrecoIsNotNullOrEmpty(tabelaPrecos)) {
            StringBuilder idsTablePrecos = new StringBuilder();
            for (int i = 0; i < tabelaPrecos.size(); i++) {
                idsTablePrecos.append(tabelaPrecos.get(i).getIdTabelaPrecos()).append(",");
            }
            if (idsTablePrecos.length()>1){
                idsTablePrecos = new StringBuilder(idsTablePrecos.substring(0,idsTablePrecos.length()-1));
            }
            if (idsTablePrecos.length()>0) {
                tabelaPrecoCondicoesDao.DeleteTabelaPrecoCondicoes(prefIdEmp, idsTablePrecos.toString());
            }
        }
    }

    /**
     * Deletions count as flagged only when the body is "1"; any other text, including an empty
     * one, means none.
     */
    private boolean houveExclusao(String retornoExclusao) {
        return retornoExclusao.equalsIgnoreCase("1");
    }

    private boolean listaStringIsNotNullOrEmpty(ArrayList<String> list) {
        return list != null && !list.isEmpty();
    }

    private boolean listaTabelaPrecoIsNotNullOrEmpty(List<TabelaPrecos> tabelaPrecos) {
        return tabelaPrecos != null && !tabelaPrecos.isEmpty();
    }

    /**
     * Maps result codes from responseData[1] to user messages and builds a new map on each call; a
     * code with no entry is shown as raw text by onPostExecute.
     */
    private HashMap<String, String> getErros() {
        HashMap<String, String> erro = new HashMap<String, String>();
        erro.put("ListaVaziaPrimeiraSincronizacao", "N\u00E3o foi localizada nenhuma tabela de pre\u00E7o vinculado aos registros do representante, confira os dados e tente novamente.");
        erro.put("RESULT_ERROR", "Erro ao preencher a tabela "+NOME_TABELA+". Informa\u00E7\u00F5es n\u00E3o conferem.");
        erro.put("RESULT_CONTRAINT_EXCEPTION", "Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
        erro.put("RESULT_SQLEXCEPTION","Erro ao fazer inser\u00E1-o no banco de dados. Inconsistencia nos dados informado na empresa.");
        erro.put("RESULT_CRITICAL","Erro inesperado.");
        erro.put("USER_INVALID","C\u00F3digo de usu\u00E1rio n\u00E3o \uFFFD correspondente a um vendedor. Entre em contato com sua empresa.");
        erro.put("SocketTimeoutException", "N\u00E3o foi poss\u00EDvel encontrar o servidor informado. Confira o endere\u00E7o informado acessando o menu de configura\u00E7\u00F5es do aplicativo ou entre em contato com sua empresa.");
        erro.put("TimeOut", "imposs\u00EDvel acessar o servidor informado " + Servidor + ". verifique o endere\u00E7o.");
        erro.put("IllegalArgumentException", "N\u00E3o foi poss\u00EDvel acessar o servidor com o endere\u00E7o informado.");
        return erro;
    }

    /**
     * Goes through the static BuilderMessage, so the dialog uses the static mContext.
     */
    private void showMessage(String Message) {
        BuilderMessage.setTitle("Aten\u00E7\u00E3o");
        BuilderMessage.setMessage(Message);
        BuilderMessage.show();
    }

    @Override protected void onPostExecute(String[] result) {
        progressDialog.dismiss();
        // Reads the field rather than result; both are the same array, because doInBackground
        // returns it. Only these two codes continue to the next sync step.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {

                Log.i("Sinc", "OK 02 - TABELA_PRECO_HD");
                // Each step starts the next from its own onPostExecute, so the steps run one after
                // another, and an error stops every later step.
                new SincCondicaoPagamento(mContext, Servidor, CodUsuario, prefIdEmp).execute(mContext);


            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // mensagem conhecida para o codigo de retorno, ou o proprio retorno quando nao mapeado
            String InfoMsg = getErros().get(responseData[1]);
            showMessage(InfoMsg != null ? InfoMsg : responseData[1]);
        }
    }

    /**
     * Upserts this table's sync row: when none exists it is inserted with the company entity,
     * otherwise only its date is updated. Errors are printed and swallowed, so callers never see
     * them.
     */
    private void updateDataSinc(String Data) {
        try {
            SincronizacaoDao sincDao = new SincronizacaoDao(mContext);
            Sincronizacao sinc = sincDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
            if (sinc == null) {
                Sincronizacao sincron = new Sincronizacao();
                sincron.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                sincron.setTabela(NOME_TABELA);
                sincron.setDataSincronizacao(Data);
                sincDao.insert(sincron);
            } else {
                sinc.setDataSincronizacao(Data);
                sincDao.update(sinc);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Its title and message are static, so a call to show uses whatever was set last, and the
     * dialog is built on the static context.
     */
    private static class BuilderMessage {
        private static String title;
        private static String message;
        public static void setTitle(String title) {
            BuilderMessage.title = title;
        }
        public static void setMessage(String message) {
            BuilderMessage.message = message;
        }
        public static void show() {
            new MaterialDialog.Builder(mContext).title(title).content(message).positiveText(android.R.string.ok).show();
        }
    }
}
