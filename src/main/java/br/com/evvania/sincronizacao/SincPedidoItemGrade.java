package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.apiSincronizacao.PedidoItemGradeJson;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.PedidoItemGradeREST;
import br.com.evvania.task.AtualizarDataSinc;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.sql.SQLException;
import java.util.List;

/**
 * Final step (28 of 28) of the table-by-table sync: downloads PEDIDO_ITEM_GRADE rows changed since
 * the last recorded sync date for the company, inserts or updates them locally, and ends the chain
 * with the completion message.
 */
public class SincPedidoItemGrade extends AsyncTask<Context,Void,String[]> {

    /*Situações para o ON PostExecute*/
    /**
     * RESULT_OK Dados inseridos corretamento no banco
     * RESULT_ERROR Erros obtidos entre a comunicação das API's ou mesmo inesperado.
     */

    private static Context mContext;
    /**
     * Filled by the REST call in doInBackground and read only inside the success branch, where the
     * status is 200 and the body is not "[]".
     */
    private List<PedidoItemGradeJson> listJson;//Recebe os tipado dados oriundo do servidor web
    private String NOME_TABELA="PEDIDO_ITEM_GRADE";
    /**
     * Passed as the default when reading the last sync date for this table and company.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";
    private MaterialDialog progressDialog;
    /**
     * Index 0 holds the HTTP status as text and index 1 the body or an error tag. doInBackground
     * overwrites index 1 with a result tag that onPostExecute reads from this field.
     */
    private String [] responseData;
    private String prefIdEmp;
    private String Servidor;
    private int CodUsuario;
    private int idPedidoItem;
    private int idPedido;
    private List<Pedido> ListVendas;
    private int primeiroPedido;

    /**
     * Construtor principal do sistems
     * @param mContext Contexto da classe no momento da chamada
     * @param servidor Endereço de acesso do servido web
     * @param codUsuario Código do usuário com acesso a tabela PESSOAS
     * @param prefIdEmp Código da empresa selecionada
     */
    public SincPedidoItemGrade(Context mContext, String servidor, int codUsuario,int primeiroPedido, String prefIdEmp) {
        // mContext is static, so every new instance replaces it. The static builderMessage class
        // shows its dialogs with whichever context was assigned last.
        this.mContext = mContext;
        this.Servidor = servidor;
        this.CodUsuario = codUsuario;
        this.primeiroPedido = primeiroPedido;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog starts with a max of 1 and cannot be dismissed by touch or back, so
        // it stays up until onPostExecute dismisses it.
        Log.i("Sinc", "Sincronizando 28 - PEDIDO_ITEM_GRADE");
        /*Instância uma janela de progresso enquanto os dados são sincronizados*/
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("28/28 - sincronizando tabela PEDIDO_ITEM_GRADE")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

    }
    @Override
    protected String[] doInBackground(Context... params) {

        // Pegando parâmetros de sincronização para saber as últimas tuplas alteradas no SQLite
        String data = new SincronizacaoDao(mContext).getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp),NOME_TABELA,DATA_PADRAO);
        PedidoItemGradeREST itemGradeREST =  new PedidoItemGradeREST();
        listJson = itemGradeREST.getJson(mContext,Servidor,CodUsuario,primeiroPedido,prefIdEmp,data);
        responseData = itemGradeREST.getResponseData().getResponse();

        /* Tratativas na situação 200 na qual não contem dados para ser sincronizado*/
        if(responseData[0].equals("200") && responseData[1].equals("[]")){
            responseData[1] = "ListaVazia";
            updateDataSinc(new DataUtils().getDataHora());
            return responseData;

        /* Tratativas de erro na situação 404 na qual o usuário informou negativamente o IP do servidor*/
        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("EnderecoInvalido")){
            responseData[1] = "EnderecoInvalido";
            return responseData;

        /*Tem oucorridos na chamada da API relacionada ao PING no servidorweb*/
        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){//TIME OUT
            responseData[1] = "TimeOut";
            return responseData;
        }else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){
            responseData[1]="IllegalArgumentException";
            return responseData;
        }

        /*Situação do retorno da API na qual obteve sucesso e que existem dados a serem inseridos*/
        else if(responseData[0].equals("200") && !responseData[1].equals("[]")){
            // Every DAO call in this block runs on the background thread. Any exception skips
            // updateDataSinc, so the next run asks the server again from the previous date.
            try{
                PedidoItemGrade tagPedidoItemGrade;
                final PedidoItemGradeDao pedidoItemGradeDao = PedidoItemGradeDao.getInstance(mContext);
                final PedidoItemDao pedidoItemDao = PedidoItemDao.getInstance(mContext);
                final PedidoDao pedidoDao = PedidoDao.getInstance(mContext);
                final ModelosDao modelosDao = ModelosDao.getInstance(mContext);
                final FichaTecnicaHDDao fichaTecnicaHDDao = FichaTecnicaHDDao.getInstance(mContext);
                final ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                /*Inclui o número total de tuplas a serem atualizadas ou inseridas na janela de progresso*/
                progressDialog.setMaxProgress(listJson.size());

                /*Condição inicial para validar se a tabela está vazia, caso seja, então insere todos os dados*/
                if(pedidoItemGradeDao.getFirst() == null) {

                    for (PedidoItemGradeJson itemGrade : listJson) {

                        /*Resgatar o id de PEDIDO e PEDIDO_ITEM para serem vinculados a tabela PEDIDO_ITEM_GRADE*/

                        tagPedidoItemGrade = new PedidoItemGrade();
                        // Pedido, item, modelo and versao are resolved to local entities by their
                        // server codes plus the company. If getPedido or getModelosByCodigo yields
                        // null, the following getIdPedido/getIdModelos call throws and the run
                        // ends as RESULT_ERROR.
                        tagPedidoItemGrade.setPedido(pedidoDao.getPedido(itemGrade.getPedido(), prefIdEmp));
                        tagPedidoItemGrade.setSequencia(pedidoItemDao.getItemPedido(tagPedidoItemGrade.getPedido().getIdPedido(), itemGrade.getSequencia(), prefIdEmp));
                        tagPedidoItemGrade.setTamanhoCalcado(itemGrade.getTamanhoCalcado());
                        tagPedidoItemGrade.setGradeEspecial(itemGrade.getGradeEspecial());
                        tagPedidoItemGrade.setQtePedida(itemGrade.getQtePedida());
                        tagPedidoItemGrade.setQteVolume(itemGrade.getQteVolume());
                        tagPedidoItemGrade.setModelo(modelosDao.getModelosByCodigo(itemGrade.getModelo(), prefIdEmp));
                        tagPedidoItemGrade.setVersao(fichaTecnicaHDDao.GetFichaTecnicaHD(tagPedidoItemGrade.getModelo().getIdModelos(), itemGrade.getVersao(), prefIdEmp));
                        tagPedidoItemGrade.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        /*Método para fazer a inclusão dos dados*/
                        pedidoItemGradeDao.insert(tagPedidoItemGrade);

                        /*Incrementação da barra de progresso*/
                        progressDialog.incrementProgress(1);
                    }
                }
                else{ //A tabela PEDIDO_ITEM_GRADE já possui dados inseridos
                    PedidoItemGrade pedidoItemGrade;

                    /*LOOP principal para fazer a inclusão e/ou alteração dos dados*/
                    for(PedidoItemGradeJson itemGrade : listJson) {

                        tagPedidoItemGrade = new PedidoItemGrade();
                        tagPedidoItemGrade.setPedido(pedidoDao.getPedido(itemGrade.getPedido(), prefIdEmp));
                        tagPedidoItemGrade.setSequencia(pedidoItemDao.getItemPedido(tagPedidoItemGrade.getPedido().getIdPedido(), itemGrade.getSequencia(), prefIdEmp));
                        tagPedidoItemGrade.setTamanhoCalcado(itemGrade.getTamanhoCalcado());
                        tagPedidoItemGrade.setGradeEspecial(itemGrade.getGradeEspecial());
                        tagPedidoItemGrade.setQtePedida(itemGrade.getQtePedida());
                        tagPedidoItemGrade.setQteVolume(itemGrade.getQteVolume());
                        tagPedidoItemGrade.setModelo(modelosDao.getModelosByCodigo(itemGrade.getModelo(), prefIdEmp));
                        tagPedidoItemGrade.setVersao(fichaTecnicaHDDao.GetFichaTecnicaHD(tagPedidoItemGrade.getModelo().getIdModelos(), itemGrade.getVersao(), prefIdEmp));
                        tagPedidoItemGrade.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        /*Inicialmente proucura se os dados já estão na tabela PEDIDO_ITEM_GRADE*/
                        pedidoItemGrade = pedidoItemGradeDao.GetPedidoItemGrade(tagPedidoItemGrade.getPedido().getIdPedido(),tagPedidoItemGrade.getSequencia().getIdPedidoItem(),tagPedidoItemGrade.getTamanhoCalcado());
                        // A match with local id 0 is treated as not stored and is inserted. A
                        // nonzero id is updated in place through that id.
                        if(pedidoItemGrade != null){

                            /*Verifica se o ID local
                               da tabela for diferente 0 então atualiza o registro*/
                            if(pedidoItemGrade.getIdPedidoItemGrade() != 0){
                                //Atualiza o respectivo registro
                                pedidoItemGradeDao.PostPedidoItemGrade(pedidoItemGrade.getIdPedidoItemGrade(),tagPedidoItemGrade);
                                progressDialog.incrementProgress(1);
                            }
                            else{
                                pedidoItemGradeDao.insert(tagPedidoItemGrade);
                                progressDialog.incrementProgress(1);
                            }

                        }else{
                            pedidoItemGradeDao.insert(tagPedidoItemGrade);
                            progressDialog.incrementProgress(1);
                        }
                    }
                }

                /*Alterar na tabela sincronização a data de última alteração*/
                responseData[1] = "RESULT_OK";
                // The sync date is written only after the whole list has been processed, not row
                // by row.
                updateDataSinc(new DataUtils().getDataHora());
                return responseData;

            }catch (SQLiteConstraintException exReq) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + exReq.getMessage());
                exReq.printStackTrace();
                return responseData;
            }catch (SQLException exSql){
                responseData[1] = "RESULT_SQLEXCEPTION";
                Log.i("Exception", "RESULT_SQLEXCEPTION:\n " + exSql.getMessage());
                exSql.printStackTrace();
                return responseData;
            }catch(Exception ex){
                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        }

        return responseData;
    }

    @Override
    protected void onPostExecute(String[] s) {
        // onPostExecute reads the responseData field rather than the parameter s. Both refer to
        // the same array whenever doInBackground returns normally.
        progressDialog.dismiss();

        /*Tratativas tuplas iguais a null */
        if(responseData == null ) {
            /*Atualiza no final do processo a data e hora referente a última sincronização*/
            new AtualizarDataSinc(mContext).atualizar();
            // builderMessage keeps title and message in static fields, so each
            // setTitle/setMessage/show sequence must run in order on the UI thread before the next
            // one starts.
            builderMessage.setTitle("Sincronização completa");
            builderMessage.setMessage("Todos os dados necessários para utilização foram sincronizados");
            builderMessage.show();

            Log.i("Sinc", "OK 26 - PEDIDO_ITEM_GRADE");
        }

        /*Tratativas de Exceptions nas atualizações dos dados e correlados*/
        else if(!responseData[1].equals("RESULT_OK") && !responseData[1].equalsIgnoreCase("ListaVazia")) {
            if (responseData[1].equals("RESULT_ERROR")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela PedidoActivity item grade. Informações não conferem.");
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

            } else if (responseData[1].equals("USER_SEM_VENDA")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Usuário não possui nenhum venda vinculada.");
                builderMessage.show();
            } else if (responseData[1].equals("EnderecoInvalido")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Endereço de ip informado é inválido. Confira acessando o menu de configurações do aplicativo.");
                builderMessage.show();

            /*Informado endereço de IP Inválido*/
            } else if (responseData[1].equalsIgnoreCase("TimeOut")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
                builderMessage.show();

            /*Informado endereço incorreto, com caracteres inválidos no endereço informado*/
            } else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado, endereço informado não é valido");
                builderMessage.show();

                /*Demais retornos são exibidos como recebidos*/
            }else{
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }

        }else if(responseData[1].equalsIgnoreCase("ListaVazia") || responseData[1].equalsIgnoreCase("RESULT_OK")){
            // Only on success is the global sync date refreshed through AtualizarDataSinc before
            // the completion message.
            new AtualizarDataSinc(mContext).atualizar();
            builderMessage.setTitle("Sincronização completa");
            builderMessage.setMessage("Todos os dados necessários para utilização foram sincronizados");
            builderMessage.show();
        }

    }

    /*Método para atualizar na tabela SINCRONIZACAO a última data em que houve sincronização com a tabela PEDIDO_ITEM_GRADE*/
    private void updateDataSinc(String dataAtual){

        // Upsert of the SINCRONIZACAO row keyed by company id and table name. Exceptions are only
        // printed, so a failure here does not change the result tag already set.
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
