/*
 * Downloads the company's orders changed since the last recorded sync, stores them in the local
 * database, records a new sync date and then hands off to SincPedidoItem. onPreExecute shows a
 * progress dialog; doInBackground reads the stored sync date, calls PedidoREST and turns the
 * returned code and body in responseData into a status tag in responseData[1]. It then inserts or
 * updates each order. onPostExecute reads that tag and either starts SincPedidoItem with
 * primeiroPedido, runs AtualizarDataSinc when nothing new arrived, or shows a message through the
 * nested builderMessage. The static mContext is shared by the task and builderMessage.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.apiSincronizacao.PedidoJson;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.PedidoREST;
import br.com.evvania.task.AtualizarDataSinc;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincPedido extends AsyncTask<Context, Void, String[]> {

    private String NOME_TABELA = "PEDIDO";
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private int CodUsuario;
    /**
     * Number of the last order in the received list, passed to SincPedidoItem; it stays 0 if the
     * store loops never finish.
     */
    private int primeiroPedido;
    private String Servidor;
    /**
     * Static so the static nested builderMessage can build dialogs; each new SincPedido replaces
     * it.
     */
    private static Context mContext;
    private String codUsuario;
    private MaterialDialog progressDialog;
    private SharedPreferences prefs;

    private List<PedidoJson> ListJson;

    private String prefIdEmp;

    /**
     * Index 0 holds the response code as text and index 1 the body or an exception name.
     * doInBackground overwrites index 1 with the status tag that onPostExecute switches on.
     */
    private String[] responseData;

    public SincPedido(Context context, String endServ, int cod_usuario, String idEmp) {
        mContext = context;
        Servidor = endServ;
        CodUsuario = cod_usuario;
        prefIdEmp = idEmp;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Sinc", "Sincronizando 26 - PEDIDO");

        // Determinate progress with a max of 1 until doInBackground sets it to the list size. Not
        // cancelable, so the user cannot dismiss it while orders are being stored.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("26/28 - sincronizando tabela PEDIDO")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false).show();

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected String[] doInBackground(Context... context) {

        // Last sync date stored for table PEDIDO and this company id. DATA_PADRAO is passed along
        // as the third argument.
        String dataSinc = new SincronizacaoDao(mContext)
                .getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        PedidoREST pedidoREST = new PedidoREST();
        // Fetches the orders changed since dataSinc. The response pair read on the next line comes
        // from the same PedidoREST instance.
        ListJson = pedidoREST.getJson(Servidor, mContext, prefIdEmp, dataSinc);

        responseData = pedidoREST.getResponseData().getResponse();

        // Code "200" with body "[]" means nothing changed. The sync date is still stamped with the
        // current time, and the tag "ListaVazia" makes onPostExecute end the chain instead of
        // starting SincPedidoItem.
        if (responseData[0].equals("200") && responseData[1].equals("[]")) {

            updateDataSinc(new DataUtils().getDataHora());

            responseData[1] = "ListaVazia";
            return responseData;

        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")) {
            // Connection failures arrive as code "404" with an exception name. Each one is
            // rewritten to the tag that selects its message, and matching ignores case.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";
            return responseData;

        } else if (responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";

            return responseData;
        }

        // Any code other than "200", or a "404" with another name, goes to the else branch. The
        // raw body then reaches onPostExecute and is shown as the message.
        if (responseData[0].equals("200") && !responseData[1].equals("[]")) {
            try {
                // Each order inserted or updated below adds one step, so the bar fills when the
                // list is done.
                progressDialog.setMaxProgress(ListJson.size());

                PedidoDao daoPedido = PedidoDao.getInstance(mContext);
                FornecedorDao daoFornecedor = FornecedorDao.getInstance(mContext);
                SituacaoProducaoDao daoSituacaoProducao = SituacaoProducaoDao.getInstance(mContext);
                CondicaoPagamentoDao daoCondicaoPagamento = CondicaoPagamentoDao.getInstance(mContext);
                TabelaPrecoHDDao daoTabelaPrecoHD = TabelaPrecoHDDao.getInstance(mContext);
                UsuarioDao daoUsuario = UsuarioDao.getInstance(mContext);
                ControleSistemaDao daoControleSistema = ControleSistemaDao.getInstance(mContext);

                Pedido pedido = new Pedido();

                // With no local orders yet, every order is inserted without a lookup. Otherwise
                // each one is matched by numero and company so that it can be updated or inserted.
                if (daoPedido.getFirst() == null) {

                    for (PedidoJson pedidoJson : ListJson) {

                        pedido = new Pedido();
                        pedido.setNumero(pedidoJson.getNumero());
                        pedido.setTipo(pedidoJson.getTipo());
                        pedido.setDataCadastro(pedidoJson.getDataCadastro());
                        pedido.setValorPedido(pedidoJson.getValorPedido());
                        pedido.setSituacao(daoSituacaoProducao.getSituacaoProducao(pedidoJson.getSituacao(), prefIdEmp));
                        pedido.setNumeroCliente(pedidoJson.getNumeroCliente());
                        pedido.setCgcCliente(daoFornecedor.getFornecedorByCgc(pedidoJson.getCgcCliente(), prefIdEmp));
                        pedido.setFormaPagamento(daoCondicaoPagamento.getCondicaoPagamento(pedidoJson.getFormaPagamento(), prefIdEmp));
                        // Single quotes become spaces. A null Obs is stored as empty text.
                        pedido.setObs(pedidoJson.getObs() == null ? "" : pedidoJson.getObs().replace("'", " "));
                        pedido.setDataPedido(pedidoJson.getDataPedido());
                        pedido.setDescontoPedido(pedidoJson.getDescontoPedido());
                        pedido.setSubtotalPedido(pedidoJson.getSubtotalPedido());
                        pedido.setAcrescimoPedido(pedidoJson.getAcrescimoPedido());
                        pedido.setDataEmissao(pedidoJson.getDataEmissao());
                        pedido.setPercentualDesconto(pedidoJson.getPercentualDesconto());
                        pedido.setDescontosAdicional(pedidoJson.getDescontosAdicional());
                        pedido.setTabelaPreco(daoTabelaPrecoHD.getTabelaPrecoHD(pedidoJson.getTabelaPreco(), prefIdEmp));
                        // The registering user is always the one running the sync (CodUsuario),
                        // not a value from the JSON.
                        pedido.setUsuarioCadastro(daoUsuario.getUsuario(CodUsuario, prefIdEmp));
                        pedido.setDataEntregaSolicitada(pedidoJson.getDataEntregaSolicitada());
                        pedido.setCgcRepresentante(pedidoJson.getCgcRepresentante());
                        pedido.setIdEmpresa(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
                        // Every order received from the server is stored with orcamento "F".
                        pedido.setOrcamento("F");

                        daoPedido.insert(pedido);
                        progressDialog.incrementProgress(1);
                    }

                    // If ListJson is empty here, get(-1) throws and the generic catch turns it
                    // into "RESULT_ERROR".
                    primeiroPedido = ListJson.get(ListJson.size() - 1).getNumero();
                } else {

                    for (PedidoJson pedidoJson : ListJson) {
                        pedido = new Pedido();
                        pedido.setNumero(pedidoJson.getNumero());
                        pedido.setTipo(pedidoJson.getTipo());
                        pedido.setDataCadastro(pedidoJson.getDataCadastro());
                        pedido.setValorPedido(pedidoJson.getValorPedido());
                        pedido.setSituacao(daoSituacaoProducao.getSituacaoProducao(pedidoJson.getSituacao(), prefIdEmp));
                        pedido.setNumeroCliente(pedidoJson.getNumeroCliente());
                        pedido.setCgcCliente(daoFornecedor.getFornecedorByCgc(pedidoJson.getCgcCliente(), prefIdEmp));
                        pedido.setFormaPagamento(daoCondicaoPagamento.getCondicaoPagamento(pedidoJson.getFormaPagamento(), prefIdEmp));
                        pedido.setObs(pedidoJson.getObs() == null ? "" : pedidoJson.getObs().replace("'", " "));
                        pedido.setDataPedido(pedidoJson.getDataPedido());
                        pedido.setDescontoPedido(pedidoJson.getDescontoPedido());
                        pedido.setSubtotalPedido(pedidoJson.getSubtotalPedido());
                        pedido.setAcrescimoPedido(pedidoJson.getAcrescimoPedido());
                        pedido.setDataEmissao(pedidoJson.getDataEmissao());
                        pedido.setPercentualDesconto(pedidoJson.getPercentualDesconto());
                        pedido.setDescontosAdicional(pedidoJson.getDescontosAdicional());
                        pedido.setTabelaPreco(daoTabelaPrecoHD.getTabelaPrecoHD(pedidoJson.getTabelaPreco(), prefIdEmp));
                        pedido.setUsuarioCadastro(daoUsuario.getUsuario(CodUsuario, prefIdEmp));
                        pedido.setDataEntregaSolicitada(pedidoJson.getDataEntregaSolicitada());
                        pedido.setCgcRepresentante(pedidoJson.getCgcRepresentante());
                        pedido.setIdEmpresa(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
                        pedido.setOrcamento("F");


                         Pedido ped = daoPedido.getPedido(pedido.getNumero(), prefIdEmp);

                        if (ped != null) {
                            // A found row with a nonzero id is updated in place through
                            // postPedido. A found row with id 0, or no row at all, is inserted as
                            // new.
                            if (ped.getIdPedido() != 0) {
                                daoPedido.postPedido(ped.getIdPedido(), pedido, prefIdEmp);

                                progressDialog.incrementProgress(1);
                            } else{
                                daoPedido.insert(pedido);
                                progressDialog.incrementProgress(1);

                            }

                        } else {
                            daoPedido.insert(pedido);
                            progressDialog.incrementProgress(1);

                        }


                    }
                    primeiroPedido = ListJson.get(ListJson.size() - 1).getNumero();
                }
            } catch (SQLiteConstraintException e) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());

                responseData[1] = "RESULT_ERROR";
                return responseData;
            }
        } else {

            return responseData;
        }

        // Reached only after every order has been stored; only then is the sync date moved to now.
        responseData[1] = "RESULT_OK";

        updateDataSinc(new DataUtils().getDataHora());
        return responseData;

    }

    @Override
    protected void onPostExecute(String[] result) {
        progressDialog.dismiss();

        // result and responseData are the same array, so reading the field gives the tag set in
        // doInBackground.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")) {
            if (responseData[1].equalsIgnoreCase("ListaVazia")) {

                builderMessage.setTitle("Sincronização completa");
                builderMessage.setMessage("Todos os dados necessários para utilização foram sincronizados");
                builderMessage.show();

                // An empty download ends the sync chain here.
                AtualizarDataSinc atualizarDataSinc = new AtualizarDataSinc(mContext);
                atualizarDataSinc.atualizar();
            } else {
                try {
                    Log.i("Sinc", "OK 26 - PEDIDO");
                    // Continues the chain with the order items, passing the number of the last
                    // order received.
                    SincPedidoItem sincPedidoItem = new SincPedidoItem(mContext, Servidor, CodUsuario, primeiroPedido, prefIdEmp);
                    sincPedidoItem.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {


            if (responseData[1].equals("RESULT_ERROR")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela PedidoActivity. Informações não conferem.");

                builderMessage.show();

            } else if (responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");

                builderMessage.show();
            } else if (responseData[1].equals("RESULT_SQLEXCEPTION")) {
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inseráo no banco de dados. Inconsistencia nos dados informado na empresa.");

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
                // The tag matched none of the known values, so the raw body or tag text is shown
                // as is.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage(responseData[1]);
                builderMessage.show();
            }


        }
    }

    /**
     * Creates the Sincronizacao row for PEDIDO and this company on first use, otherwise updates
     * its date. Exceptions are only printed, so a failure here does not change the status tag.
     */
    private void updateDataSinc(String data) {
        try {
            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao sinc = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

            if (sinc == null) {
                Sincronizacao sincronizacao = new Sincronizacao();
                sincronizacao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                sincronizacao.setTabela(NOME_TABELA);
                sincronizacao.setDataSincronizacao(data);
                sincronizacaoDao.insert(sincronizacao);
            } else {
                sinc.setDataSincronizacao(data);
                sincronizacaoDao.update(sinc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Title and message are kept in static fields, so setTitle and setMessage must come before
     * show. show builds a new dialog with an OK button on mContext.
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

        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }

    }

}
