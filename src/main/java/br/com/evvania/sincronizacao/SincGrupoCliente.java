/*
 * Runs one step of the chained table download as an Android AsyncTask. It fetches client group
 * rows for one company that changed since the last recorded sync date, writes them locally, and
 * can pass the received codes to a delete call. It then stamps a new sync date and starts
 * SincSituacaoProducao. onPreExecute shows a progress dialog, doInBackground makes the network
 * call, does the writes and leaves an outcome code in responseData[1], and onPostExecute reads
 * that field to continue or to show an error dialog. The nested builderMessage shares the static
 * mContext.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.GrupoClienteDao;
import br.com.evvania.dao.RedeClienteDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.GrupoClienteJson;
import br.com.evvania.models.database.GrupoCliente;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.GrupoClienteREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincGrupoCliente extends AsyncTask<Context, Void, String[]> {

    /**
     * Static so the nested static builderMessage can use it. Each constructor overwrites it for
     * every instance of this class.
     */
    private static Context mContext;

    private List<GrupoClienteJson> ListJson;
    private MaterialDialog progressDialog;
    /**
     * Element 0 is the HTTP status text, and element 1 is the body, later replaced by an outcome
     * code. onPostExecute reads this field directly.
     */
    private String[] responseData;
    private String NOME_TABELA = "GRUPO_CLIENTE";
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private String Servidor;
    private int CodUsuario;
    private GrupoCliente temp;
    /**
     * Comma-separated codes of every received group. It is built only on the update path and
     * handed to the delete call.
     */
    private String codigosListJson;
    private String prefIdEmp;


    /**
     * prefEmp must parse as a decimal integer, because it is passed through Integer.parseInt in
     * each step.
     */
    public SincGrupoCliente(Context context, String servidor, int codUsuario, String prefEmp) {
        this.mContext    = context;
        this.Servidor    = servidor;
        this.CodUsuario  = codUsuario;
        this.prefIdEmp = prefEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 07 - GRUPO_CLIENTE");
        // The maximum of 1 is replaced by the row count once the download finishes. The user
        // cannot dismiss this dialog.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("07/28 - Sincronizando tabela GRUPO_CLIENTE")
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
        // parseInt runs outside any try here, so a non-numeric company id ends the task with an
        // exception rather than an outcome code.
        Date = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        GrupoClienteREST rest = new GrupoClienteREST();
        ListJson = rest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, Date);
        responseData = rest.getResponseData().getResponse();
        // Second response from the same REST object. When its element 1 equals "1"
        // (case-insensitive), the delete step below is switched on.
        String[] responseExcluidos = rest.getResponseExclusoes().getResponse();


        // An empty 200 result returns early only when deletes are off. With the delete flag set,
        // it falls through to the 200 branch. For example, a body of "[]" with flag "1" reaches
        // GrupoClienteDeleteNotInCodigo with an empty code string.
        if (responseData[0].equals("200") && responseData[1].equals("[]")
                && ! responseExcluidos[1].equalsIgnoreCase("1")) {
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1] = "ListaVazia";
            return responseData;
        }

        // A 404 status carrying an exception name is mapped to the code that onPostExecute
        // matches; connectTimeoutexception becomes TimeOut.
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
        else if( responseData[0].equals("200") ) {
            try {
                progressDialog.setMaxProgress(ListJson.size());
                GrupoClienteDao            dao           = GrupoClienteDao.getInstance(mContext);
                RedeClienteDao redeClienteDao            = RedeClienteDao.getInstance(mContext);
                ControleSistemaDao          controledao   = ControleSistemaDao.getInstance(mContext);
                // Direct inserts run only into an empty local table with at least one item. No
                // delete step runs on this path.
                if (dao.getFirst() == null && ListJson.size() > 0) {
                    for (int i = 0; i < ListJson.size(); i++) {
                        GrupoCliente entity = new GrupoCliente();
                        entity.setCodigo(ListJson.get(i).getCodigo());
                        // Single quotes in names become spaces; for example, A'B is stored as A B.
                        entity.setNome(ListJson.get(i).getNome().replace("'", " "));
                        // The client network is looked up by its server key within this company
                        // before the group is stored.
                        entity.setRedeCliente(redeClienteDao.getRedeCliente(ListJson.get(i).getFkRedeCliente(), prefIdEmp));
                        entity.setIdEmpresa(controledao.getById(Integer.parseInt(prefIdEmp)));
                        dao.insert(entity);
                        progressDialog.incrementProgress(1);
                    }
                } else {
                    codigosListJson = "";
                    if (ListJson.size() > 0) {
                        for (int i = 0; i < ListJson.size(); i++) {
                            GrupoCliente entity = new GrupoCliente();
                            entity.setCodigo(ListJson.get(i).getCodigo());
                            entity.setNome(ListJson.get(i).getNome().replace("'", " "));
                            entity.setRedeCliente(redeClienteDao.getRedeCliente(ListJson.get(i).getFkRedeCliente(), prefIdEmp));
                            entity.setIdEmpresa(controledao.getById(Integer.parseInt(prefIdEmp)));
                            //Verifica se o grupo já existe; se existir, atualiza, senão insere
                            temp = dao.getGrupoClienteByCodigo(entity.getCodigo(), prefIdEmp);
                            // Appended before the insert-or-update choice, so every received
                            // item's code is included; codes 5 and 8 give "5,8,".
                            codigosListJson = codigosListJson + ListJson.get(i).getCodigo() + ",";
                            if (temp != null) {
                                if (temp.getIdGrupoCliente() != 0) {
                                    dao.GrupoClienteUpdate(temp.getIdGrupoCliente(), entity, prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                } else {
                                    dao.insert(entity);
                                    progressDialog.incrementProgress(1);
                                }
                            } else {
                                dao.insert(entity);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }

                    // Drops the trailing comma, so "5,8," becomes "5,8". An empty string is left
                    // as it is.
                    if (codigosListJson.length() > 1)
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);

                    // Runs after all writes, using the complete code list of this download.
                    if (responseExcluidos[1].equalsIgnoreCase("1")) {
                        dao.GrupoClienteDeleteNotInCodigo(codigosListJson, prefIdEmp);
                    }
                }
                // The sync date advances only after all writes and any delete succeed. A failure
                // keeps the old date, so the same changes are requested again next time.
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
            // Any other status returns the server body unchanged, and onPostExecute shows it as-is
            // in its last branch.
            return responseData;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {

        // Dismissed first, so only the next step's dialog or the error dialog remains on screen.
        progressDialog.dismiss();

        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 07 - GRUPO_CLIENTE");
                // Started with no execute arguments, passing server, user and company through the
                // constructor.
                new SincSituacaoProducao(mContext,Servidor,CodUsuario,prefIdEmp).execute();
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (responseData[1].equals("RESULT_ERROR")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela GRUPO_CLIENTE. Informações não conferem.");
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
     * Inserts a sync record tied to the company's control record when none exists for this table,
     * otherwise updates its date. Exceptions are printed and swallowed, so the reported result
     * stays RESULT_OK or ListaVazia.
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
     * Keeps one pending title and message in static fields. Set both before calling show, which
     * reads them to build a dialog with only an OK button from the outer static mContext.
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
