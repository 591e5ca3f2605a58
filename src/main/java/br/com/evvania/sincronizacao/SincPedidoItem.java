/*
 * Downloads order items for one company from the server, stores them in the local database,
 * records when the table was last synced and then starts the item-grade sync. onPreExecute shows a
 * progress dialog. doInBackground asks the REST layer for items newer than the stored sync date,
 * then sorts the status and body into a marker in responseData[1]. For a 200 response with data,
 * it resolves each item's references through the DAOs and either inserts or updates rows.
 * onPostExecute reads that marker and either chains to SincPedidoItemGrade or shows a message
 * through builderMessage, which relies on the static mContext.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.GradePadraoDao;
import br.com.evvania.dao.LinhaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.models.apiSincronizacao.PedidoItemJson;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.PedidoItemREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.sql.SQLException;
import java.util.List;

/**
 * The Context varargs passed to execute() are never read; every input comes from the constructor.
 */
public class SincPedidoItem extends AsyncTask<Context, Void, String[]> {

    private PedidoItemDao daoPedidoItem;
    /**
     * Filled by the REST call in doInBackground; its size becomes the progress bar maximum.
     */
    private List<PedidoItemJson> ListVendaItemJson;
    /**
     * Static, so building a newer instance replaces the context used by every instance and by
     * builderMessage's dialogs.
     */
    private static Context mContext;
    private String Servidor;
    /**
     * Key of the sync-date record, used both when reading the last sync and when writing the new
     * one.
     */
    private String NOME_TABELA = "PEDIDO_ITEM";
    private int CodUsuario;
    /**
     * Two elements: [0] is the HTTP status as text; [1] starts as the body and is overwritten with
     * a marker such as "RESULT_OK" that onPostExecute branches on.
     */
    private String[] responseData;
    private MaterialDialog progressDialog;
    /**
     * Sent to the REST call and handed on unchanged to the item-grade sync.
     */
    private int primeiroPedido;
    private String prefIdEmp;
    /**
     * Handed to the sync-date lookup together with the company id and table name.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    /**
     * Only stores its arguments; no work starts until execute() is called.
     */
    public SincPedidoItem(Context context, String servidor, int codUsuario, int primeiroPedido, String prefIdEmp) {

        mContext = context;
        Servidor = servidor;
        CodUsuario = codUsuario;
        this.primeiroPedido = primeiroPedido;
        this.prefIdEmp = prefIdEmp;

    }


    @Override
    protected void onPreExecute() {

        Log.i("Sinc","Sincronizando 27 - PEDIDO_ITEM");

        // progress(false, 1, true) makes a determinate bar with a placeholder maximum of 1, which
        // doInBackground replaces with the item count. The dialog cannot be cancelled, so it stays
        // up until onPostExecute dismisses it.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("27/28 - sincronizando tabela PEDIDO_ITEM")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        try {

            // If this throws, the exception is only printed and the field stays null.
            daoPedidoItem = PedidoItemDao.getInstance(mContext);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String[] doInBackground(Context... params) {


        SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
        // prefIdEmp must hold a decimal integer, because it is parsed here and again for every
        // stored item.
        String dataSinc = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        PedidoItemREST vendaItemRest = new PedidoItemREST();
        // The last sync date is sent along with the user, first order and company.
        ListVendaItemJson = vendaItemRest.getJson(Servidor, CodUsuario, mContext, primeiroPedido, prefIdEmp, dataSinc);
        responseData = vendaItemRest.getResponseData().getResponse();

        // An empty JSON list means there is nothing to store. The sync date is still moved to now,
        // and the marker becomes "ListaVazia", which onPostExecute treats as success.
        if (responseData[0].equals("200") && responseData[1].equals("[]")) {

            responseData[1] = "ListaVazia";
            DataUtils dataUtils = new DataUtils();
            updateDataSinc(dataUtils.getDataHora());

            return responseData;

        } else if (responseData[0].equals("404") &&
                responseData[1].equalsIgnoreCase("EnderecoInvalido")) {
            responseData[1] = "EnderecoInvalido";

            return responseData;

        } else if (responseData[0].equals("404") &&
                responseData[1].equalsIgnoreCase("connectTimeoutexception")) {
            responseData[1] = "TimeOut";

            return responseData;

        } else if (responseData[0].equals("404") &&
                responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            responseData[1] = "IllegalArgumentException";

            return responseData;
        } else if (responseData[0].equals("200") && !responseData[1].equals("[]")) {

            PedidoItemDao pedidoItemDao;
            ModelosDao modeloDao;
            FichaTecnicaHDDao ftHdDao;
            GradePadraoDao gradeDao;
            CondicaoPagamentoDao condDao;
            SituacaoProducaoDao situacaoDao;
            LinhaDao linhaDao;
            MarcaDao marcaDao;
            PedidoDao pedidoDao;
            ControleSistemaDao controleSistemaDao;
            PedidoItem vendaItem;

            try {

                pedidoItemDao = PedidoItemDao.getInstance(mContext);
                modeloDao = ModelosDao.getInstance(mContext);
                ftHdDao = FichaTecnicaHDDao.getInstance(mContext);
                gradeDao = GradePadraoDao.getInstance(mContext);
                condDao = CondicaoPagamentoDao.getInstance(mContext);
                situacaoDao = SituacaoProducaoDao.getInstance(mContext);
                linhaDao = LinhaDao.getInstance(mContext);
                marcaDao = MarcaDao.getInstance(mContext);
                pedidoDao = PedidoDao.getInstance(mContext);
                controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                vendaItem = new PedidoItem();


                // With 40 items the bar starts at 0/40.
                progressDialog.setMaxProgress(ListVendaItemJson.size());

                // When the local table has no rows yet, each item is inserted directly with no
                // lookup for an existing row.
                if (pedidoItemDao.getFirst() == null) {

                    for (PedidoItemJson vendaItemJson : ListVendaItemJson) {

                        vendaItem = new PedidoItem();
                        vendaItem.setNumero(pedidoDao.getPedido(vendaItemJson.getNumero(), prefIdEmp));
                        vendaItem.setSequencia(vendaItemJson.getSequencia());
                        // The model must be set before the version, because the version lookup on
                        // the next line uses the model's id.
                        vendaItem.setModelo(modeloDao.getModelosByCodigo(vendaItemJson.getModelo(), prefIdEmp));
                        vendaItem.setVersao(ftHdDao.GetFichaTecnicaHD(vendaItem.getModelo().getIdModelos(), vendaItemJson.getVersao(), prefIdEmp));
                        vendaItem.setGrade(gradeDao.GetGradePadrao(vendaItemJson.getGrade(), prefIdEmp));
                        vendaItem.setTipoGrade(vendaItemJson.getTipoGrade());
                        vendaItem.setParesCaixa(vendaItemJson.getParesCaixa());
                        vendaItem.setTotalPares(vendaItemJson.getTotalPares());
                        vendaItem.setQteCaixas(vendaItemJson.getQteCaixas());
                        vendaItem.setPrecoUnit(vendaItemJson.getPrecoUnit());
                        // Payment condition, production status, line and brand are each resolved
                        // from the JSON code, scoped to the company.
                        vendaItem.setCondPagto(condDao.getCondicaoPagamento(vendaItemJson.getCondPagto(), prefIdEmp));
                        vendaItem.setSituacao(situacaoDao.getSituacaoProducao(vendaItemJson.getSituacao(), prefIdEmp));
                        vendaItem.setModeloRef(linhaDao.getLinha(vendaItemJson.getModeloRef(), prefIdEmp));
                        vendaItem.setMarca(marcaDao.GetMarca(vendaItemJson.getMarca(), prefIdEmp));
                        // A null observation is stored as empty text.
                        vendaItem.setObs(vendaItemJson.getObs() == null ? "" : vendaItemJson.getObs().replace("'", " "));
                        vendaItem.setQteVolumes(vendaItemJson.getQteVolumes());
                        vendaItem.setDataEmissaoNf(vendaItemJson.getDataEmissaoNf());
                        vendaItem.setNotaFiscal(vendaItemJson.getNotaFiscal());
                        // The company record is looked up again for every item.
                        vendaItem.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        vendaItem.setQteOriginalAlterado(vendaItemJson.getQteOriginalAlterado());
                        vendaItem.setCodigoEtiquetaColetiva(vendaItemJson.getCodigoEtiquetaColetiva());
                        // A duplicate-key insert raises SQLiteConstraintException, which ends the
                        // whole loop through the catch below; rows inserted before that point stay
                        // in place.
                        pedidoItemDao.insert(vendaItem);
                        progressDialog.incrementProgress(1);
                    }

                } else {

                    // The table already has rows, so each item is matched against them by order
                    // id, sequence and company.
                    for (PedidoItemJson vendaItemJson : ListVendaItemJson) {

                        vendaItem = new PedidoItem();
                        vendaItem.setNumero(pedidoDao.getPedido(vendaItemJson.getNumero(), prefIdEmp));
                        vendaItem.setSequencia(vendaItemJson.getSequencia());
                        vendaItem.setModelo(modeloDao.getModelosByCodigo(vendaItemJson.getModelo(), prefIdEmp));
                        vendaItem.setVersao(ftHdDao.GetFichaTecnicaHD(vendaItem.getModelo().getIdModelos(), vendaItemJson.getVersao(), prefIdEmp));
                        vendaItem.setGrade(gradeDao.GetGradePadrao(vendaItemJson.getGrade(), prefIdEmp));
                        vendaItem.setTipoGrade(vendaItemJson.getTipoGrade());
                        vendaItem.setParesCaixa(vendaItemJson.getParesCaixa());
                        vendaItem.setTotalPares(vendaItemJson.getTotalPares());
                        vendaItem.setQteCaixas(vendaItemJson.getQteCaixas());
                        vendaItem.setPrecoUnit(vendaItemJson.getPrecoUnit());
                        vendaItem.setCondPagto(condDao.getCondicaoPagamento(vendaItemJson.getCondPagto(), prefIdEmp));
                        vendaItem.setSituacao(situacaoDao.getSituacaoProducao(vendaItemJson.getSituacao(), prefIdEmp));
                        vendaItem.setModeloRef(linhaDao.getLinha(vendaItemJson.getModeloRef(), prefIdEmp));
                        vendaItem.setMarca(marcaDao.GetMarca(vendaItemJson.getMarca(), prefIdEmp));
                        // Same rule as the first loop: a null observation becomes empty text, and
                        // each apostrophe becomes a space, so "can't" is stored as "can t".
                        vendaItem.setObs(vendaItemJson.getObs() == null ? "" : vendaItemJson.getObs().replace("'", " "));
                        vendaItem.setQteVolumes(vendaItemJson.getQteVolumes());
                        vendaItem.setDataEmissaoNf(vendaItemJson.getDataEmissaoNf());
                        vendaItem.setNotaFiscal(vendaItemJson.getNotaFiscal());
                        vendaItem.setIdEmpresa(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        vendaItem.setQteOriginalAlterado(vendaItemJson.getQteOriginalAlterado());
                        vendaItem.setCodigoEtiquetaColetiva(vendaItemJson.getCodigoEtiquetaColetiva());

                        PedidoItem itemPedido = pedidoItemDao.getItemPedido(vendaItem.getNumero().getIdPedido(), vendaItem.getSequencia(), prefIdEmp);

                        // A found row with a non-zero id is updated in place under that id. A null
                        // result or an id of 0 falls through to an insert.
                        if (itemPedido != null) {
                            if (itemPedido.getIdPedidoItem() != 0) {
                                pedidoItemDao.UpdatePedidoItem(itemPedido.getIdPedidoItem(), vendaItem, prefIdEmp);
                            } else {
                                pedidoItemDao.insert(vendaItem);
                                progressDialog.incrementProgress(1);
                            }
                        } else {
                            pedidoItemDao.insert(vendaItem);
                            progressDialog.incrementProgress(1);
                        }
                    }
                }
                // The sync date is advanced only after every item is stored. Any exception skips
                // this step, so the next run asks again from the older date.
                responseData[1] = "RESULT_OK";
                DataUtils dataUtils = new DataUtils();
                updateDataSinc(dataUtils.getDataHora());
                return responseData;

            } catch (SQLiteConstraintException e) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;
            } catch (SQLException e) {
                responseData[1] = "RESULT_SQLEXCEPTION";
                Log.i("Exception", "RESULT_SQLEXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }

        } else {
            // Any other status, such as 500, keeps the raw body in responseData[1], and the final
            // else in onPostExecute shows it as the message.
            return responseData;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {

        progressDialog.dismiss();

        // Reads the field instead of result, but both refer to the same array that doInBackground
        // returned. Only "RESULT_OK" and "ListaVazia" continue the chain. Every other marker stops
        // the sync and shows a dialog.
        if (responseData[1].equals("RESULT_OK") || responseData[1].equalsIgnoreCase("ListaVazia")) {

            try {

                Log.i("Sinc","OK 27 - PEDIDO_ITEM");
                // The next step gets the same server, user, first order and company.
                SincPedidoItemGrade sincVendaItemGrade = new SincPedidoItemGrade(mContext, Servidor, CodUsuario, primeiroPedido, prefIdEmp);
                sincVendaItemGrade.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (responseData[1].equals("RESULT_ERROR")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela VendaItem. Informações não conferem.");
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
            builderMessage.setMessage("Endereço de ip informado \ufffd inválido. Confira acessando o menu de configurações do aplicativo.");
            builderMessage.show();
        } else if (responseData[1].equalsIgnoreCase("TimeOut")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();
        } else if (responseData[1].equalsIgnoreCase("IllegalArgumentException")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado, endereço informado não \ufffd valido");
            builderMessage.show();
        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }
    }

    /**
     * Holds title and message in static fields, so callers must call setTitle and setMessage
     * before show. A later pair of calls overwrites the earlier values.
     */
    private static class builderMessage {

        private static String title;
        private static String message;

        public static void setTitle(String value) {
            title = value;
        }

        public static void setMessage(String value) {
            message = value;
        }

        /**
         * Builds the dialog on the static mContext with a single OK button.
         */
        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();

        }

    }

    /**
     * Inserts or updates the sync record for this table and company with the given timestamp.
     * Exceptions are only printed, so a failed write does not change the marker set by
     * doInBackground.
     */
    private void updateDataSinc(String valorData) {

        try {

            SincronizacaoDao sincronizacaoDao = new SincronizacaoDao(mContext);
            Sincronizacao sincronizacao = sincronizacaoDao.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao daoControleSistema = ControleSistemaDao.getInstance(mContext);

            // The first sync of this table for this company creates a record linked to the
            // company's control-system row.
            if (sincronizacao == null) {

                sincronizacao = new Sincronizacao();
                sincronizacao.setIdControleSistema(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
                sincronizacao.setTabela(NOME_TABELA);
                sincronizacao.setDataSincronizacao(valorData);

                sincronizacaoDao.insert(sincronizacao);
            } else {
                sincronizacao.setDataSincronizacao(valorData);
                sincronizacaoDao.update(sincronizacao);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
