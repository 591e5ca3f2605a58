/*
 * Loads every item of one order behind a progress dialog that cannot be cancelled. onPreExecute
 * shows the dialog, gets the DAO and prepares an empty list, and doInBackground replaces that list
 * with the items found by order number. onPostExecute closes the dialog and shows an error alert
 * only when the result is null.
 */
package br.com.evvania.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.models.database.PedidoItem;

import java.util.ArrayList;
import java.util.List;

public class RecuperarPedidoItem extends AsyncTask<Void, Void, List<PedidoItem>> {

    ProgressDialog dialog;
    Context ctx;

    private AlertDialog.Builder builderMessage;
    private PedidoItemDao daoPedidoItem;
    private int idPedido;
    private List<PedidoItem> listPedidoItem;

    public RecuperarPedidoItem(Context ctx, int pIdPedido) {
        this.ctx = ctx;
        idPedido = pIdPedido;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(ctx);
        dialog.setTitle("Aguarde");
        dialog.setMessage("Buscando dados do pedido\n");
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            daoPedidoItem = PedidoItemDao.getInstance(ctx);
            // The empty list is returned if the query throws, so an exception alone does not show
            // the alert. A null result does, for example when the DAO lookup threw and this list
            // was never created.
            listPedidoItem = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected List<PedidoItem> doInBackground(Void... params) {

        try {
            listPedidoItem = daoPedidoItem.getItensPedidoByNumero(idPedido);
            return listPedidoItem;
        } catch (Exception ex) {
            ex.printStackTrace();
            return listPedidoItem;
        }
    }

    @Override
    protected void onPostExecute(List<PedidoItem> result) {
        // An empty list of items counts as success here.
        if (result != null) {
            dialog.dismiss();
        } else {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao buscar informações do pedido.");
            builderMessage.show();
            dialog.dismiss();
        }
    }

    /**
     * A new builder is made on each call; the OK button does nothing beyond closing the alert.
     */
    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(ctx);
        builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
    }
}
