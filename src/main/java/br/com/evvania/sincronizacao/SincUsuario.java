/*
 * Synchronizes the user table for one company as step 18 of the chained background tasks, then
 * starts the technical-sheet step. Unlike the UF step it sends no last-sync date and has no
 * deletion pass. doInBackground fetches users over REST and either fills an empty table or upserts
 * by user code. Each user gets a representative looked up by CGC and the device serial number from
 * preferences. The outcome is a status token in slot 1 of the REST response array, which
 * onPostExecute turns into the next task or an alert through the shared builderMessage holder.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.apiSincronizacao.UsuarioJson;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.rest.sidiapi.UsuarioREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * The Context argument to execute is not read; the String[] result is the REST response array,
 * with the code in slot 0 and the body or status token in slot 1.
 */
public class SincUsuario extends AsyncTask<Context, Void, String[]> {

    /**
     * Static so the static nested builderMessage can reach it; each constructor call replaces it,
     * so alerts use the latest task's context.
     */
    private static Context mContext;
    /**
     * Loaded in doInBackground only when data is processed; the serial is "" if the preference key
     * is unset.
     */
    private SharedPreferences pref;
    private String prefNumeroSerial;
    private String prefIdEmp;

    private String Servidor;
    private int CodUsuario;

    /**
     * Slot 0 is the response code as text; slot 1 starts as the body or error name and is
     * overwritten with the token onPostExecute switches on.
     */
    private String[] responseData;
    private List<UsuarioJson> ListJson;
    private MaterialDialog progressDialog;

    private String NOME_TABELA = "USUARIO";
    private String DATA_PADRAO = "01.01.1889:00:00:00";


    /**
     * prefIdEmp must be numeric; here it is parsed inside the try block, so a bad value during
     * processing ends as RESULT_ERROR rather than an uncaught exception.
     */
    public SincUsuario(Context context, String Servidor, int codUsuario, String prefIdEmp){
        this.mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }


    @Override
    protected void onPreExecute() {

        Log.i("Sinc","Sincronizando 18 - USUARIO");

        // Starts a determinate bar with max 1; doInBackground resets the max to the number of
        // users received.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("18/28 - sincronizando tabela USUARIO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

    }

    @Override
    protected String[] doInBackground(Context... contexts) {

        UsuarioREST usuarioREST = new UsuarioREST();
        // No stored date is passed, so the whole user list is requested on every run.
        ListJson = usuarioREST.getJson(Servidor, CodUsuario, mContext);
        responseData = usuarioREST.getResponseData().getResponse();

        // Retorno de exceçoes
        if(responseData[0].equals("200") && responseData[1].equals("[]")){

            // An empty list is treated as success, but unlike the UF step no sync date is stamped
            // on this path.
            responseData[1] = "ListaVazia";

            return responseData;

        }
        else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){

            // The 404 branches map exception names from the REST layer to tokens; any other 404 or
            // non-200 response falls to the final else and reaches the alert as raw text.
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
        if(responseData[0].equals("200") && !responseData[1].equals("[]")) {

            // Reached only for code 200 with a non-empty body. SQLiteConstraintException is caught
            // before the broader Exception because it is a subclass.
            try {

                // carregar contexto do progresso
                progressDialog.setMaxProgress(ListJson.size());

                // Intanciar DAO
                UsuarioDao usuarioDao = UsuarioDao.getInstance(mContext);
                FornecedorDao fornecedorDao = FornecedorDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                //Retornar preferencias
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);

                // Carregar Numero serial na variavel
                prefNumeroSerial = pref.getString("pref_key_numero_serial", "");

                // First load: the table has no rows, so every item is inserted with no lookup.
                // This branch never calls updateDataSinc, so the stored date stays unchanged after
                // the initial fill.
                if(usuarioDao.getFirst() == null){

                    Usuario mUsuario = new Usuario();

                    for (int i = 0; i < ListJson.size(); i++) {
                        mUsuario = new Usuario();
                        mUsuario.setCodUsuario(ListJson.get(i).getCodUsuario());
                        mUsuario.setNome(ListJson.get(i).getNome());
                        mUsuario.setNomeCompleto(ListJson.get(i).getNomeCompleto());
                        mUsuario.setSenha(ListJson.get(i).getSenha());
                        mUsuario.setBloqueiaDescontoPedido(ListJson.get(i).getBloqueiaDescontoPedido());
                        mUsuario.setVisualizaCadastroCliente(ListJson.get(i).getVisualizaCadastroCliente());
                        // The representative is resolved by CGC within this company; it may be
                        // null when no supplier matches, which drives the result check after the
                        // loop.
                        mUsuario.setCgcRepresentante(fornecedorDao.getFornecedorByCgc(ListJson.get(i).getCgcRepresentante(), prefIdEmp));
                        // Every user gets the same serial, read from default SharedPreferences
                        // under pref_key_numero_serial.
                        mUsuario.setNumeroSerial(prefNumeroSerial);
                        mUsuario.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        // Inserir usuario
                        usuarioDao.insert(mUsuario);

                        progressDialog.incrementProgress(1);
                    }

                    // Only the last item processed decides the token, after all rows have been
                    // inserted. With three users where only the third lacks a supplier the result
                    // is RESULT_USER_NO_PERSON; if only the first lacks one it is RESULT_OK.
                    if(mUsuario.getCgcRepresentante() != null && mUsuario.getCgcRepresentante().getCodigo() != 0){
                        responseData[1] = "RESULT_OK";
                    }
                    else{
                        responseData[1] = "RESULT_USER_NO_PERSON";
                    }

                }
                else {

                    Usuario mUsuario = new Usuario();

                    for (int i = 0; i < ListJson.size(); i++) {
                        mUsuario = new Usuario();
                        mUsuario.setCodUsuario(ListJson.get(i).getCodUsuario());
                        mUsuario.setNome(ListJson.get(i).getNome());
                        mUsuario.setNomeCompleto(ListJson.get(i).getNomeCompleto());
                        mUsuario.setSenha(ListJson.get(i).getSenha());
                        mUsuario.setBloqueiaDescontoPedido(ListJson.get(i).getBloqueiaDescontoPedido());
                        mUsuario.setVisualizaCadastroCliente(ListJson.get(i).getVisualizaCadastroCliente());
                        mUsuario.setCgcRepresentante(fornecedorDao.getFornecedorByCgc(ListJson.get(i).getCgcRepresentante(), prefIdEmp));
                        mUsuario.setNumeroSerial(prefNumeroSerial);
                        mUsuario.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        // Existing rows are matched by user code and company. A found row with
                        // idUsuario 0 is treated as absent and inserted.
                        Usuario getUsuario = usuarioDao.getUsuario(mUsuario.getCodUsuario(), prefIdEmp);

                        if (getUsuario != null) {

                            if (getUsuario.getIdUsuario() != 0) {

                                usuarioDao.PostUsuario(getUsuario.getIdUsuario(), mUsuario, prefIdEmp); // Atualizar item

                                progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                            } else {
                                usuarioDao.insert(mUsuario); // Inserir novo item

                                progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                            }
                        } else {
                            usuarioDao.insert(mUsuario); // Inserir novo item

                            progressDialog.incrementProgress(1); // Incrementar a barra de progresso
                        }
                    }

                    // Same last-item check as above; the sync date is stamped only on RESULT_OK,
                    // so a run ending in RESULT_USER_NO_PERSON leaves it unchanged.
                    if(mUsuario.getCgcRepresentante() != null && mUsuario.getCgcRepresentante().getCodigo() != 0){
                        responseData[1] = "RESULT_OK";

                        //Atualiza DataSinc de acordo com a Empresa
                        updateDataSinc(new DataUtils().getDataHora());
                    }
                    else{
                        responseData[1] = "RESULT_USER_NO_PERSON";
                    }

                }

                return responseData;
            }
            catch (SQLiteConstraintException sqle){

                // Insert or update conflicts end here with their own token; rows written before
                // the exception stay in the table.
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
            // Responses that are neither 200 nor a mapped 404 are returned untouched.
            return responseData;
        }

    }


    @Override
    protected void onPostExecute(String[] s) {

        // Dismissed on every outcome, before the next task or an alert is shown.
        progressDialog.dismiss();

        // Reads the field, the same array returned as s; ListaVazia and RESULT_OK both continue
        // the chain.
        if(responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")){

            try {
                // Tabela sincronizada com sucesso
                Log.i("Sinc", "OK 18 - USUARIO");

                // Seguir para a proxima Tabela
                Log.i("Sinc", "Sincronizando 15 - FORNECEDOR");
                // The technical-sheet step receives the same server, user code and company id.
                SincFichaTecnicaHD sincFichaTecnicaHD = new SincFichaTecnicaHD(mContext, Servidor, CodUsuario, prefIdEmp);
                sincFichaTecnicaHD.execute();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        else if(responseData[1].equalsIgnoreCase("RESULT_USER_NO_PERSON")){
            // Representante não vinculado ao cadastro do usuário. Confira estes dados antes de sincronizar.
            builderMessage.setTitle("Usuário incorreto");
            // A user without a linked representative gets its own title and stops the chain like
            // the other failures.
            builderMessage.setMessage("Representante não vinculado ao cadastro do usuário. Confira estes dados antes de sincronizar.");
            builderMessage.show();
        }
        else if(responseData[1].equals("RESULT_ERROR")){

            // Erro ao preencher a tabela USUARIO. Informações não conferem.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela USUARIO. Informações não conferem.");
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
            // Fallback shows slot 1 verbatim, such as a raw body or unmapped error text.
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }

    }

    /**
     * Stores the timestamp as the last sync of the USUARIO table for the company: it inserts a row
     * on the first call and updates it later. Any exception is printed and swallowed.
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
     * Static holder for one pending alert: the setters store into static fields that show() reads,
     * so each alert uses the last values set and the latest task's mContext.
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
