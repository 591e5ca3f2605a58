package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.RedeClienteDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.RedeClienteJson;
import br.com.evvania.models.database.RedeCliente;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.RedeClienteREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Step 06 of 28: syncs REDE_CLIENTE for the company. On success it starts SincGrupoCliente, and on
 * failure the chain stops at the error dialog.
 */
public class SincRedeCliente extends AsyncTask<Context,Void,String[]> {

    /*Situações para o ON PostExecute*/
    /**
     * RESULT_OK Dados inseridos corretamento no banco
     * RESULT_ERROR Erros obtidos entre a comunicação das API's ou mesmo inesperado.
     */

    private static Context mContext;
    private List<RedeClienteJson> listJson;//Recebe os tipado dados oriundo do servidor web
    private String NOME_TABELA="REDE_CLIENTE";
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    /**
     * Reused across loop iterations as the lookup result for the current code; nothing else reads
     * it.
     */
    private RedeCliente temp;
    private MaterialDialog progressDialog;
    private String [] responseData;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Comma-separated list of the codes received in this run, built only when the table already
     * has rows.
     */
    private String codigosListJson;

    /**
     * Construtor principal do sistems
     * @param mContext Contexto da classe no momento da chamada
     * @param servidor Endereço de acesso do servido web
     * @param codUsuario Código do usuário com acesso a tabela PESSOAS
     * @param prefIdEmp Código da empresa selecionada
     */
    public SincRedeCliente(Context mContext, String servidor, int codUsuario, String prefIdEmp) {
        this.mContext = mContext;
        this.Servidor = servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 06 - REDE_CLIENTE");
        /*Instância uma janela de progresso enquanto os dados são sincronizados*/
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("06/28 - Sincronizando tabela REDE_CLIENTE")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // prefIdEmp must parse as an integer here and in every DAO call below.
        String data = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA,DATA_PADRAO);
        RedeClienteREST redeClienteREST = new RedeClienteREST();
        listJson = redeClienteREST.getJson(Servidor,CodUsuario,mContext,prefIdEmp,data);
        responseData = redeClienteREST.getResponseData().getResponse();
        // A second response from the same REST object. Index 1 equal to "1" means local rows whose
        // codes were not received may be deleted.
        String[] responseExclusoes = redeClienteREST.getResponseExclusoes().getResponse();

        /* Tratativas na situação 200 na qual não contem dados para ser sincronizado*/
        if(responseData[0].equals("200") && responseData[1].equals("[]") && !responseExclusoes[1].equalsIgnoreCase("1")){
            updateDataSinc(new DataUtils().getDataHora());
            responseData[1]="ListaVazia";
            return responseData;

        /*Tem oucorridos na chamada da API relacionada ao PING no servidorweb*/
        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){
            responseData[1]="SocketTimeoutException";
            return responseData;

        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){//TIME OUT
            responseData[1]="TimeOut";
            return responseData;
        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){
            responseData[1]="IllegalArgumentException";
            return responseData;
        }

        /*Situação do retorno da API na qual obteve sucesso e que existem dados a serem inseridos*/
        else if(responseData[0].equals("200") && (!responseData[1].equals("[]") || responseExclusoes[1].equalsIgnoreCase("1"))){
            // Any exception here skips updateDataSinc, so the next run requests changes again from
            // the previous sync date.
            try{
                /*Inclui o número total de tuplas a serem atualizadas ou inseridas na janela de progresso*/
                progressDialog.setMaxProgress(listJson.size());

                final RedeClienteDao redeClienteDao = RedeClienteDao.getInstance(mContext);
                final ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                RedeCliente userlocal;

                /*Condição inicial para validar se a tabela está vazia, caso seja, então insere todos os dados*/
                if(redeClienteDao.getFirst() == null && listJson.size()>0){
                    for(int i=0;i<listJson.size();i++) {
                        /*inicia a instância do modelo com os dados recebidos*/
                        userlocal = new RedeCliente();
                        userlocal.setCodigo(listJson.get(i).getCodigo());
                        // Single quotes are stripped from the name before storing, e.g. "Rede
                        // D'Ouro" becomes "Rede DOuro".
                        userlocal.setNome(listJson.get(i).getNome().replace("'", ""));
                        userlocal.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        /*Método para fazer a inclusão dos dados*/
                        redeClienteDao.insert(userlocal);
                        /*Incrementação da barra de progresso*/
                        progressDialog.incrementProgress(1);
                    }
                }
                else{ //A tabela REDE_CLIENTE já possui dados inseridos
                    // Reset on each run, so the deletion below only sees codes from this response.
                    codigosListJson = "";
                    /*LOOP principal para fazer a inclusão e/ou alteração dos dados*/
                    if(listJson.size()>0){
                        for(int i=0;i<listJson.size();i++) {
                            /*inicia a instância do modelo com os dados recebidos*/
                            userlocal = new RedeCliente();
                            userlocal.setCodigo(listJson.get(i).getCodigo());
                            userlocal.setNome(listJson.get(i).getNome().replace("'", ""));
                            userlocal.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            /*Inicialmente proucura se os dados já estão na tabela REDE_CLIENTE*/
                            temp = redeClienteDao.getRedeCliente(userlocal.getCodigo(),prefIdEmp);
                            codigosListJson = codigosListJson + listJson.get(i).getCodigo()+",";
                            // A match with local id 0 is inserted again rather than updated.
                            if(temp != null){
                                /*Verifica se o ID local
                               da tabela for diferente 0 então atualiza o registro*/
                                if(temp.getIdRedeCliente() != 0){
                                    //Atualiza o respectivo registro
                                    redeClienteDao.PostRedeCliente(temp.getIdRedeCliente(),userlocal,prefIdEmp);
                                    progressDialog.incrementProgress(1);
                                }
                                else{
                                    redeClienteDao.insert(userlocal);
                                    progressDialog.incrementProgress(1);
                                }
                            }else{
                                redeClienteDao.insert(userlocal);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // Drops the trailing comma, e.g. "3,7,12," becomes "3,7,12". An empty string
                    // is left untouched, so an empty list reaches the delete as "".
                    if(codigosListJson.length() > 1){
                        codigosListJson = codigosListJson.substring(0,codigosListJson.length()-1);
                    }
                    //Possui dados inseridos em tabelas, e está na condição para exclusão das tuplas
                    if(responseExclusoes[1].equalsIgnoreCase("1")){
                        // Deletion runs after all inserts and updates and only when the table
                        // already had rows, receiving the codes that arrived in this response.
                        redeClienteDao.DeleteRedeCliente(codigosListJson,prefIdEmp);
                    }
                }

                /*Alterar na tabela sincronização a data de última alteração*/
                responseData[1]= "RESULT_OK";
                updateDataSinc(new DataUtils().getDataHora());
                return responseData;

            }catch (SQLiteConstraintException exReq) {
                responseData[1]= "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + exReq.getMessage());
                exReq.printStackTrace();
                return responseData;

            }catch(Exception ex){
                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());
                responseData[1]= "RESULT_ERROR";
                return responseData;
            }
        }

        //Retorna informações de comunição com o site caso contenha no site
        return responseData;

    }

    @Override
    protected void onPostExecute(String[] s) {
        progressDialog.dismiss();

        // Starting the next table is wrapped in try, so a failure to launch it is only printed and
        // no dialog is shown.
        if(responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            try {
                Log.i("Sinc", "OK 06 - REDE_CLIENTE");
                //Inicia a sincronização da próxima tabela
                new SincGrupoCliente(mContext, Servidor, CodUsuario, prefIdEmp).execute();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (responseData[1].equals("RESULT_ERROR")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela REDE_CLIENTE. Informações não conferem.");
            builderMessage.show();

        } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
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

            /*Informado endereço de IP Inválido*/
        } else if (responseData[1].equalsIgnoreCase("TimeOut")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();

        } else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();

            /*Demais retornos são exibidos como recebidos*/
        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }
    }

    /*Método para atualizar na tabela SINCRONIZACAO a última data em que houve sincronização com a tabela REDE_CLIENTE*/
    private void updateDataSinc(String dataAtual){
        // Upsert of the SINCRONIZACAO row keyed by company id and table name. Errors are only
        // printed and do not change responseData.
        try {

            /*Instânciando tabela*/
            SincronizacaoDao dao = new SincronizacaoDao(mContext);
            Sincronizacao temp= dao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
            /*Se não houver registro de sincronização para a tabela e empresa, cria um novo registro*/
            if (temp == null) {
                Sincronizacao tagSinc = new Sincronizacao();
                tagSinc.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                tagSinc.setTabela(NOME_TABELA);
                tagSinc.setDataSincronizacao(dataAtual);
                dao.insert(tagSinc);
            } else {
                /*apenas a alteração na identidade SINCRONIZACAO*/
                temp.setDataSincronizacao(dataAtual);
                dao.update(temp);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Holds a single shared title/message pair; show() opens a plain OK dialog on the current
     * static mContext.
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
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
