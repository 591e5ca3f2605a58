/*
 * Looks up a model in the background: a positive id selects lookup by id, and otherwise the lookup
 * is by model code within the company. If DAO access throws, a new empty Modelos is returned
 * instead.
 */
package br.com.evvania.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.evvania.dao.ModelosDao;
import br.com.evvania.models.database.Modelos;

public class RecuperarModelo extends AsyncTask<Void, Void, Modelos> {

    private Context mContext;
    private Modelos mModelo;
    private int codigoModelo;
    private int idModelo;
    private String prefIdEmp;

    public RecuperarModelo(Context pContext, int pCodigoModelo, int pIdModelo, String idEmpresa) {
        mContext      = pContext;
        codigoModelo  = pCodigoModelo;
        idModelo      = pIdModelo;
        prefIdEmp     = idEmpresa;
    }

    @Override
    protected Modelos doInBackground(Void... voids) {
        mModelo = new Modelos();
        try {
            ModelosDao modelosDao = ModelosDao.getInstance(mContext);

            // Example: id 0 with code 150 searches for code 150 in the company, while id 7 uses
            // the id and ignores the code.
            if(idModelo > 0){
                return modelosDao.getById(idModelo);
            }else {
                return modelosDao.getModelosByCodigo(codigoModelo, prefIdEmp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mModelo;
    }
}
