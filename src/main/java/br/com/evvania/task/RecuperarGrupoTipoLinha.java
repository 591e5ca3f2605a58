/*
 * Loads the grouped line types of one company in the background. onPreExecute fetches the DAO, and
 * doInBackground returns the DAO's list directly and also keeps it in a field.
 */
package br.com.evvania.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.evvania.dao.TipoLinhaDao;
import br.com.evvania.models.database.TipoLinha;

import java.util.ArrayList;
import java.util.List;

public class RecuperarGrupoTipoLinha extends AsyncTask<Void, Void, List<TipoLinha>> {

    TipoLinhaDao daoTipoLinhaDao;
    List<TipoLinha> ListTipoLinha;
    private String prefIdEmp;
    private Context Ctx;

    public RecuperarGrupoTipoLinha(Context ctx, String idEmp) {
        Ctx = ctx;
        prefIdEmp = idEmp;
    }

    @Override
    protected void onPreExecute() {
        try {
            daoTipoLinhaDao = TipoLinhaDao.getInstance(Ctx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPreExecute();
    }

    @Override
    protected List<TipoLinha> doInBackground(Void... voids) {
        // The empty list is replaced at once by the DAO's result, and that result is what the task
        // returns.
        ListTipoLinha = new ArrayList<>();
        return ListTipoLinha = daoTipoLinhaDao.GetGrupoTipoLinha(prefIdEmp);
    }
}
