/*
 * Synchronises the local MODELOS table for one company with a REST service and then starts the
 * next sync step. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground
 * reads the last sync date, fetches the records changed since then, and then inserts or updates
 * each one, optionally deleting rows absent from the received list. After a successful write it
 * stores a new sync date. Its outcome travels to onPostExecute as a keyword in responseData[1],
 * where success or an empty list chains to SincUf and every other keyword shows a dialog.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.GradePadraoDao;
import br.com.evvania.dao.LinhaDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.ModelosJson;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.ModelosREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * The String[] result is the same array held in responseData, so onPostExecute reads the field
 * rather than its parameter.
 */
public class SincModelos extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so each new instance replaces it and the nested builderMessage builds its dialogs
     * from whichever context was set last.
     */
    private static Context mContext;
    private MaterialDialog progressDialog;

    /**
     * Title and message live in static fields, so both must be set before show(), which reads
     * whatever values were stored most recently.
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

        public static void show(){
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    private String NOME_TABELA = "MODELOS";
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    private List<ModelosJson> listJson;
    /**
     * A date followed by a ":00:00:00" time part, handed to the DAO together with the table name
     * and company id when the last sync date is read.
     */
    private String DATA_PADRAO = "01.01.1889"+":00:00:00";
    /**
     * Element 0 holds the status code and element 1 the body, which doInBackground overwrites with
     * a status keyword that onPostExecute matches.
     */
    private String[] responseData;
    /**
     * Comma-separated model codes received in this run, built only in the update branch.
     */
    private String codigosListJson;

    /**
     * prefIdEmp must be a numeric string, since it is parsed with Integer.parseInt in the
     * background work and in updateDataSinc.
     */
    public SincModelos(Context context, String Servidor, int CodUsuario, String prefIdEmp) {
        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 14 - "+NOME_TABELA);
        // Determinate bar with max 1 until doInBackground resets the max to the number of received
        // records; not cancellable, so the user cannot leave mid-sync.
        progressDialog =
                new MaterialDialog.Builder(mContext)
                        .title("Por favor, aguarde")
                        .content("14/28 - sincronizando tabela "+NOME_TABELA)
                        .progress(false, 1, true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {
        SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
        // The stored date limits the request to records changed since the last successful sync of
        // this table for this company.
        String DATA_SINCRONIZACAO = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        ModelosREST request = new ModelosREST();
        listJson = request.getJson(Servidor, CodUsuario, mContext, prefIdEmp, DATA_SINCRONIZACAO);
        responseData = request.getResponseData().getResponse();
        // Element 1 of the exclusions response equal to "1" (ignoring case) turns on deletion of
        // rows not present in the received list.
        String[] responseExclusoes = request.getResponseExclusoes().getResponse();

        // An empty "[]" list still records the sync date unless the exclusion flag is "1". With
        // the flag set, an empty list goes to the write branch below, so the exclusion still runs.
        if (responseData[0].equals("200") && responseData[1].equals("[]") && !responseExclusoes[1].equalsIgnoreCase("1")){
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";
        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){
            responseData[1] = "SocketTimeoutException";
        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";
        }else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";
        }else if (responseData[0].equals("200") && (!responseData[1].equals("[]") || responseExclusoes[1].equalsIgnoreCase("1"))) {
            try {
                // One increment per record follows, so the bar fills when every record is written.
                progressDialog.setMaxProgress(listJson.size());
                ModelosDao modelosDao = ModelosDao.getInstance(mContext);
                LinhaDao linhaDao = LinhaDao.getInstance(mContext);
                GradePadraoDao gradePadraoDao = GradePadraoDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                Modelos modelo = new Modelos();

                // On an empty table every record is inserted without lookups. Otherwise each
                // record is matched by code, and an empty table with an empty list also lands in
                // the else branch.
                if (modelosDao.getFirst() == null && listJson.size() > 0) {
                    for (int i = 0; i < listJson.size(); i++) {
                        modelo = new Modelos();
                        modelo.setModelo(listJson.get(i).getModelo());
                        // Apostrophes in the description become spaces before storage.
                        modelo.setDescricao(listJson.get(i).getDescricao().replace("'"," "));
                        // The line and standard grade are stored as objects looked up by their
                        // codes within the company, not as raw codes.
                        modelo.setFkLinha(linhaDao.getLinha(listJson.get(i).getFkLinha(), prefIdEmp));
                        modelo.setPrecoVenda(listJson.get(i).getPrecoVenda());
                        modelo.setPrecoVendaNf(listJson.get(i).getPrecoVendaNf());
                        modelo.setClassificacaoFiscal(listJson.get(i).getClassificacaoFiscal());
                        modelo.setUnidadesVolume(gradePadraoDao.GetGradePadrao(listJson.get(i).getUnidadesVolume(), prefIdEmp));
                        modelo.setBloqPedSidi(listJson.get(i).getBloqPedSidi());
                        modelo.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        modelosDao.insert(modelo);
                        progressDialog.incrementProgress(1);
                    }
                } else {
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (int i = 0; i < listJson.size(); i++) {
                            modelo = new Modelos();
                            modelo.setModelo(listJson.get(i).getModelo());
                            modelo.setDescricao(listJson.get(i).getDescricao().replace("'", " "));
                            modelo.setFkLinha(linhaDao.getLinha(listJson.get(i).getFkLinha(), prefIdEmp));
                            modelo.setPrecoVenda(listJson.get(i).getPrecoVenda());
                            modelo.setPrecoVendaNf(listJson.get(i).getPrecoVendaNf());
                            modelo.setClassificacaoFiscal(listJson.get(i).getClassificacaoFiscal());
                            modelo.setUnidadesVolume(gradePadraoDao.GetGradePadrao(listJson.get(i).getUnidadesVolume(), prefIdEmp));
                            modelo.setBloqPedSidi(listJson.get(i).getBloqPedSidi());
                            modelo.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            // An existing row with a non-zero id is updated in place; a missing
                            // row or one with id 0 is inserted instead.
                            Modelos c = modelosDao.getModelosByCodigo(modelo.getModelo(), prefIdEmp);
                            // Every received code is collected, whether it is updated or inserted,
                            // so the delete step sees the full incoming set.
                            codigosListJson +=  listJson.get(i).getModelo() + ",";
                            if (c != null) {
                                if (c.getIdModelos() != 0) {
                                    modelosDao.PostModelos(c.getIdModelos(), modelo, prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                } else {
                                    modelosDao.insert(modelo);
                                    progressDialog.incrementProgress(1);
                                }
                            } else {
                                modelosDao.insert(modelo);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // remove a virgula final da lista de codigos
                    if (codigosListJson.length() > 1) {
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    if (responseExclusoes[1].equalsIgnoreCase("1")) {
                        // Receives the collected codes, or "" when nothing arrived, along with the
                        // company id.
                        modelosDao.DeleteModelos(codigosListJson, prefIdEmp);
                    }
                }
                // Reached only after every write succeeded, so an exception keeps the previous
                // sync date and the next run requests the same window again.
                responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());
            } catch (SQLiteConstraintException e) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n "+e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                Log.i("Exception","Exception:\n "+e.getMessage());
                responseData[1] = "RESULT_ERROR";
            }
        }

        return responseData;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        progressDialog.dismiss();

        // Both success keywords chain to the next step. The catch covers only creating and
        // starting SincUf; the progress dialog is already dismissed.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 14 - "+NOME_TABELA);
                // The next task receives the same context, server, user and company values,
                // continuing the step-by-step sequence.
                new SincUf(mContext ,Servidor,CodUsuario,prefIdEmp).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (responseData[1].equals("RESULT_ERROR")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela " + NOME_TABELA + ". Informações não conferem.");
            builderMessage.show();
        }else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Software.");
            builderMessage.show();
        }else if (responseData[1].equals("RESULT_SQLEXCEPTION")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
        } else if (responseData[1].equals("RESULT_CRITICAL")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();
        }else if (responseData[1].equals("USER_INVALID")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
        }else if (responseData[1].equals("SocketTimeoutException")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
        }else if (responseData[1].equalsIgnoreCase("TimeOut")){
            builderMessage.setTitle("Atenção");
            // Includes the configured server address so the user can see which address failed.
            builderMessage.setMessage("impossível acessar o servidor informado "+Servidor+". verifique o endereço.");
            builderMessage.show();
        }else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")){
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
     * Upserts this table's sync record for the company: a new record is created when none exists,
     * otherwise the date is updated. Exceptions are only printed, so a failure here leaves the
     * status keyword unchanged.
     */
    private void updateDataSinc(String dataSinc){
        try {
            SincronizacaoDao orderDao = new SincronizacaoDao(mContext);
            Sincronizacao sinc = orderDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
            if (sinc == null) {
                Sincronizacao sincr = new Sincronizacao();
                // A new record links to the company's system control entry, looked up by the
                // parsed company id.
                sincr.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                sincr.setTabela(NOME_TABELA);
                sincr.setDataSincronizacao(dataSinc);
                orderDao.insert(sincr);
            } else {
                sinc.setDataSincronizacao(dataSinc);
                orderDao.update(sinc);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
