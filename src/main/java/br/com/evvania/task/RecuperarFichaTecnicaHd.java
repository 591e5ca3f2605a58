/*
 * Fetches the technical-sheet versions of a model for one company while a progress dialog that
 * cannot be cancelled is shown. With origin 1 it first collects the technical-sheet ids of the
 * colours already in the temporary order items and passes them to the DAO query. Any other origin
 * passes an empty id list. The list becomes the task result and is also kept in a field that has a
 * getter and a setter.
 */
package br.com.evvania.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.PedidoItemTempDao;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.PedidoItemTemp;

import java.util.ArrayList;
import java.util.List;

public class RecuperarFichaTecnicaHd extends AsyncTask<Void, Void, List<FichaTecnicaHD>> {
    private FichaTecnicaHDDao daoFichaTecnicaHd;
    private PedidoItemTempDao daoPedidoItemTemp;
    private List<FichaTecnicaHD> ListVersoes;
    private ProgressDialog dialog;
    private int idModelo;
    private Context Context;
    private String prefIdEmp;
    /**
     * A value of 1 selects the query that takes the already inserted items into account; every
     * other value runs the plain search.
     */
    private int tagOrigem;

    public RecuperarFichaTecnicaHd(Context ctx, int codModelo, String idEmp, int origem) {
        Context = ctx;
        idModelo = codModelo;
        prefIdEmp = idEmp;
        tagOrigem = origem;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(Context);
        dialog.setTitle("Sincronizando");
        dialog.setMessage("Buscando versões...\n");
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            daoFichaTecnicaHd = FichaTecnicaHDDao.getInstance(Context);
            daoPedidoItemTemp = PedidoItemTempDao.getInstance(Context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected List<FichaTecnicaHD> doInBackground(Void... voids) {
        // Starts empty, so a query that throws still leaves an empty list rather than null.
        ListVersoes = new ArrayList<>();

        try {
            if(tagOrigem == 1){
                ArrayList<PedidoItemTemp> coresInseridas = daoPedidoItemTemp.getCoresInseridas(prefIdEmp);
                ArrayList<Integer> idsModeloInseridos = new ArrayList<>();
                for(PedidoItemTemp item :  coresInseridas){
                    // One id is added per inserted item, so the same sheet id can appear more than
                    // once in the list.
                    idsModeloInseridos.add(item.getVersao().getIdFichaTecnica());
                }
                ListVersoes = daoFichaTecnicaHd.getFichaTecnicaHdByIdModelo(idModelo, prefIdEmp, idsModeloInseridos);
            }else {
                //busca normal
                ArrayList<Integer> ids = new ArrayList<>();
                ListVersoes = daoFichaTecnicaHd.getFichaTecnicaHdByIdModelo(idModelo, prefIdEmp, ids);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ListVersoes;
    }

    @Override
    protected void onPostExecute(List<FichaTecnicaHD> result) {
        // Only closes the dialog; callers read the versions from the task result or from
        // getListVersoes.
        dialog.dismiss();
    }

    public List<FichaTecnicaHD> getListVersoes() {
        return ListVersoes;
    }

    public void setListVersoes(List<FichaTecnicaHD> listVersoes) {
        ListVersoes = listVersoes;
    }
}
