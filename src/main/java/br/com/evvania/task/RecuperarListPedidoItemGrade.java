/*
 * Loads the grade rows of one order item, picked by order id and sequence, while a progress dialog
 * that cannot be cancelled is shown. onPreExecute creates the dialog, the DAO and an empty list,
 * and doInBackground replaces that list with the DAO result. onPostExecute closes the dialog. When
 * the result is null it also shows an alert whose OK button only closes it.
 */
package br.com.evvania.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.models.database.PedidoItemGrade;

import java.util.ArrayList;
import java.util.List;

public class RecuperarListPedidoItemGrade extends AsyncTask<Void, Void, List<PedidoItemGrade>> {

    private PedidoItemGradeDao daoPedidoItemGrade;

    private ProgressDialog dialog;
    private Context ctx;

    private AlertDialog.Builder builderMessage;
    private int idPedido;
    private int sequencia;
    private String prefIdEmp;
    private List<PedidoItemGrade> listPedidoItemGrade;

    public RecuperarListPedidoItemGrade(Context ctx, int pIdPedido, int pSequencia, String idEmpresa) {
        this.ctx = ctx;
        idPedido = pIdPedido;
        sequencia = pSequencia;
        prefIdEmp = idEmpresa;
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
            daoPedidoItemGrade = PedidoItemGradeDao.getInstance(ctx);
            // The empty list is returned if the query throws, so an exception alone does not show
            // the alert. The result is null only when the DAO returns null, or when the DAO lookup
            // threw before this list was created.
            listPedidoItemGrade = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected List<PedidoItemGrade> doInBackground(Void... voids) {
        Boolean resultOperation = false;

        try {
            listPedidoItemGrade = daoPedidoItemGrade.GetListPedidoItemGradeByPedidoSequencia(idPedido, sequencia);
            return listPedidoItemGrade;

        } catch (Exception ex) {
            ex.printStackTrace();
            return listPedidoItemGrade;
        }
    }

    @Override
    protected void onPostExecute(List<PedidoItemGrade> result) {
        // An empty list counts as success; only null leads to the error alert.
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
     * A new builder is made on each call; onPostExecute sets the real title and message after
     * building it, then shows it.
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
