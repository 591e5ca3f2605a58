/*
 * Runs one step of a chained table download as an Android AsyncTask. It fetches grade detail rows
 * for one company that changed since the table's last recorded sync date, writes them to the local
 * database, stamps a new sync date and then starts SincModelos. onPreExecute shows a progress
 * dialog that the user cannot cancel. doInBackground makes the network call, does the writes and
 * leaves an outcome code in responseData[1]. onPostExecute reads that same field to either
 * continue the chain or show an error dialog through the nested builderMessage, which shares the
 * static mContext.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.GradePadraoDTDao;
import br.com.evvania.dao.GradePadraoDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.GradePadraoDTJson;
import br.com.evvania.models.database.GradePadraoDT;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.GradePadraoDTREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincGradePadraoDT extends AsyncTask<Context, Void, String[]> {

    /**
     * Static so the nested static builderMessage can reach it. Each constructor overwrites it, so
     * every instance and every error dialog uses the context of the most recently built task.
     */
    private static Context mContext;
    private List<GradePadraoDTJson> ListJson;
    private MaterialDialog progressDialog;
    /**
     * Element 0 holds the HTTP status as text. Element 1 holds the body, which doInBackground
     * overwrites with an outcome code. onPostExecute reads this field, not its own parameter.
     */
    private String[] responseData;
    private String NOME_TABELA = "GRADE_PADRAO_DT";
    /**
     * Passed with the table name to the sync date lookup at the start of doInBackground.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private String Servidor;
    private int CodUsuario;
    /**
     * Holds the local row found for the current item during the update-or-insert loop.
     */
    private GradePadraoDT temp;
    private String prefIdEmp;

    /**
     * prefEmp must hold a decimal company id, because every step of this task parses it with
     * Integer.parseInt.
     */
    public SincGradePadraoDT(Context context, String servidor, int codUsuario, String prefEmp) {
        this.mContext    = context;
        this.Servidor    = servidor;
        this.CodUsuario  = codUsuario;
        this.prefIdEmp = prefEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 13 - GRADE_PADRAO_DT");
        // The maximum stays 1 until doInBackground resets it to the downloaded row count. Only
        // onPostExecute can close this dialog, since touches outside it and the back button are
        // disabled.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("13/28 - sincronizando tabela GRADE_PADRAO_DT")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
	protected String[] doInBackground(Context... params) {
        String Date;
        SincronizacaoDao sincronizacaoDao;
        sincronizacaoDao = new SincronizacaoDao(mContext);
        // The last sync date for this table and company is sent to the server to bound what it
        // returns. parseInt runs outside any try here, so a non-numeric company id ends the task
        // with an exception.
        Date = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        GradePadraoDTREST rest = new GradePadraoDTREST();
        ListJson = rest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, Date);
        responseData = rest.getResponseData().getResponse();

        // A 200 status with an empty JSON array means nothing changed since the last date. The
        // sync date is still advanced, and the chain continues under the ListaVazia code.
        if (responseData[0].equals("200") && responseData[1].equals("[]")) {
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";
            return responseData;
        }

        // A 404 status whose body names an exception marks a client-side failure. Each one is
        // mapped to the code that onPostExecute matches; for example, connectTimeoutexception
        // becomes TimeOut.
        if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
            responseData[1] =  "SocketTimeoutException";
            return responseData;
        }
        else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";
            return responseData;
        }
        else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";
            return responseData;
        }
        else if( responseData[0].equals("200")  && ! responseData[1].equals("[]")  ) {
            try {
                // If ListJson is null, this call throws and the task reports RESULT_ERROR.
                progressDialog.setMaxProgress(ListJson.size());
                GradePadraoDTDao            dao           = GradePadraoDTDao.getInstance(mContext);
                GradePadraoDao              daoGrade      = GradePadraoDao.getInstance(mContext);
                ControleSistemaDao          controledao   = ControleSistemaDao.getInstance(mContext);
                // When the local table is empty, every row is inserted directly without a per-row
                // lookup. If the local table and the list are both empty, the else loop runs zero
                // times and the result is still RESULT_OK.
                if (dao.getFirst() == null && ListJson.size() > 0) {
                    for (int i = 0; i < ListJson.size(); i++) {
                        GradePadraoDT entity = new GradePadraoDT();
                        // Every field is copied from the JSON item, and the company reference is
                        // fetched again for each row.
                        entity.setFkGradepad(daoGrade.GetGradePadrao(ListJson.get(i).getFkGradePad(), prefIdEmp));
                        entity.setTamanho(ListJson.get(i).getTamanho());
                        entity.setGradeEspecial(ListJson.get(i).getGradeEspecial());
                        entity.setQtde(ListJson.get(i).getQtde());
                        entity.setQtdeB(ListJson.get(i).getQtdeB());
                        entity.setOrdem(ListJson.get(i).getOrdem());
                        entity.setIdEmpresa(controledao.getById(Integer.parseInt(prefIdEmp)));
                        dao.insert(entity);
                        progressDialog.incrementProgress(1);
                    }
                } else {
                    for (int i = 0; i < ListJson.size(); i++) {
                        GradePadraoDT entity = new GradePadraoDT();
                        entity.setFkGradepad(daoGrade.GetGradePadrao(ListJson.get(i).getFkGradePad(), prefIdEmp));
                        entity.setTamanho(ListJson.get(i).getTamanho());
                        entity.setGradeEspecial(ListJson.get(i).getGradeEspecial());
                        entity.setQtde(ListJson.get(i).getQtde());
                        entity.setQtdeB(ListJson.get(i).getQtdeB());
                        entity.setOrdem(ListJson.get(i).getOrdem());
                        entity.setIdEmpresa(controledao.getById(Integer.parseInt(prefIdEmp)));
                        //Verifica se o item da grade já existe; se existir, atualiza, senão insere
                        temp = dao.GetGradePadraoDT(entity.getFkGradepad().getIdGradePadrao(),entity.getTamanho(), prefIdEmp);
                        if (temp != null) {
                            // A found row whose id is 0 is handled like a null result and
                            // inserted.
                            if(temp.getIdGradePadraoDt()!=0) {
                                //update
                                dao.PostGradePadraoDT(temp.getIdGradePadraoDt(), entity, prefIdEmp);
                                progressDialog.incrementProgress(1);
                            }else {
                                //insert
                                dao.insert(entity);
                                progressDialog.incrementProgress(1);
                            }
                        } else {
                            //insert
                            dao.insert(entity);
                            progressDialog.incrementProgress(1);
                        }
                    }
                }
                // The sync date advances only after every row is written. A failed run keeps the
                // old date, so the next run asks the server for the same changes again.
                responseData[1] = "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());
                return responseData;
            } catch (SQLiteConstraintException e){
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        } else {
            // Any other status, such as a 500, returns the server body unchanged, and
            // onPostExecute shows it as-is in its final branch.
            return responseData;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {

        // Dismissed before branching, so the next step's dialog or the error dialog is the only
        // one on screen.
        progressDialog.dismiss();

        // Both success codes start the next step with the same server, user and company. Any other
        // code ends the chain here.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 13 - GRADE_PADRAO_DT");
                new SincModelos(mContext,Servidor,CodUsuario,prefIdEmp).execute(mContext);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (responseData[1].equals("RESULT_ERROR")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela GRADE_PADRAO_DT. Informações não conferem.");
                builderMessage.show();
            } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Softworks.");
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
                builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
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
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }
        }
    }

    /**
     * Updates or creates the sync record for this table and company. When none exists, it inserts
     * one tied to the company's control record; otherwise it updates the stored date. Exceptions
     * are printed and swallowed, so a failure here does not change the result reported to
     * onPostExecute.
     */
    private void updateDataSinc(String now) {
        try {
            final SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            final Sincronizacao sincronizacao =
                    sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controledao = ControleSistemaDao.getInstance(mContext);
            if (sincronizacao == null) {
                Sincronizacao sinc = new Sincronizacao();
                sinc.setIdControleSistema(controledao.getById(Integer.parseInt(prefIdEmp)));
                sinc.setTabela(NOME_TABELA);
                sinc.setDataSincronizacao(now);
                sincronizacaoDao.insert(sinc);

            } else {
                sincronizacao.setDataSincronizacao(now);
                sincronizacaoDao.update(sincronizacao);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds one pending title and message in static fields. Callers set both and then call show,
     * which builds a dialog with only an OK button from the outer static mContext.
     */
    private static class builderMessage {

        private static String title;
        private static String message;

public static void setTitle(String text) {
            title = text;
        }

public static void setMessage(String text) {
            message = text;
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
