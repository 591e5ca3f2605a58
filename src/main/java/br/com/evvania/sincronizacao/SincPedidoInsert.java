/*
 * Reads the company's locally stored budgets through PedidoDao and then starts SincPedido with the
 * same server, user and company id. onPreExecute gets the DAO, doInBackground loads the list, and
 * onPostExecute launches the order download, so SincPedido starts only after the list has been
 * read. buildAlertDialog prepares a non-cancelable dialog whose OK button takes no action.
 */
package br.com.evvania.sincronizacao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.evvania.dao.PedidoDao;
import br.com.evvania.models.database.Pedido;

import java.util.ArrayList;
import java.util.List;

public class SincPedidoInsert extends AsyncTask<Context, Void, Void> {

    private  Context Context;

    private AlertDialog.Builder builderMessage;
    private int CodUsuario;
    private String Servidor;
    private PedidoDao daoPedido;

    private List<Pedido> ListPedido;

    private String prefIdEmp;




    public SincPedidoInsert(Context context, String endServ, int cod_usuario, String idEmp){
        Context = context;
        Servidor = endServ;
        CodUsuario = cod_usuario;
        prefIdEmp = idEmp;


    }

    @Override
    protected void onPreExecute() {
        try{
            daoPedido = PedidoDao.getInstance(Context);


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Context... context) {

        ListPedido = new ArrayList<>();
        // Replaces the empty list with the DAO result; a null or empty result skips the loop.
        ListPedido = daoPedido.getListOrcamentos(prefIdEmp);

        if(ListPedido!= null && ListPedido.size()> 0){
            for (int i = 0; i < ListPedido.size(); i++) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        try{
            // Runs after doInBackground finishes and starts the PEDIDO download with the values
            // given to this task.
            new SincPedido(Context, Servidor, CodUsuario ,prefIdEmp).execute();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void buildAlertDialog(){
        // Cria o gerador do AlertDialog
        builderMessage = new AlertDialog.Builder(Context);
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
