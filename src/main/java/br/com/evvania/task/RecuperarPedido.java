/*
 * Loads one order by id behind a "Aguarde" progress dialog that cannot be cancelled. onPreExecute
 * shows the dialog and gets the DAO, and doInBackground queries it on the worker thread.
 * onPostExecute closes the dialog and shows an error alert when no order came back.
 */
package br.com.evvania.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.evvania.dao.PedidoDao;
import br.com.evvania.models.database.Pedido;

public class RecuperarPedido extends AsyncTask<Void, Void, Pedido> {

    ProgressDialog dialog;
    Context ctx;
    private AlertDialog.Builder builderMessage;
    private PedidoDao daoPedido;
    private int idPedido;
    /**
     * Holds the loaded order; it stays null when the query throws, which makes onPostExecute show
     * the alert.
     */
    private Pedido pedido;

    public RecuperarPedido(Context ctx, int pIdPedido) {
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
            daoPedido = PedidoDao.getInstance(ctx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Pedido doInBackground(Void... params) {

        Boolean resultOperation = false;

        try {
            // A null result from the DAO and a caught exception both reach onPostExecute as null.
            pedido = daoPedido.getById(idPedido);

            return pedido;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pedido;
    }

    @Override
    protected void onPostExecute(Pedido pedido) {
        // The progress dialog is dismissed on both branches; the error branch shows the alert
        // first.
        if (pedido != null) {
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
     * A new builder is made on each call; onPostExecute sets the title and message after building
     * it, and the OK button does nothing beyond closing the alert.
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
