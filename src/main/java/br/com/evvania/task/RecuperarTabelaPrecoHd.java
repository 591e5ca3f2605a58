/*
 * Loads the price tables of one company in the background. onPreExecute runs on the UI thread and
 * fetches the DAO that doInBackground then queries. The DAO's list is both returned and kept in a
 * field.
 */
package br.com.evvania.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.models.database.TabelaPrecoHD;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecuperarTabelaPrecoHd extends AsyncTask<Void, Void, List<TabelaPrecoHD>> {

    private Context Context;
    private TabelaPrecoHDDao dao;
    private List<TabelaPrecoHD> listTabelaPrecoHd;
    SharedPreferences prefs;
    private String prefIdEmp;

    public RecuperarTabelaPrecoHd(Context ctx, String idEmp) {
        Context = ctx;
        prefIdEmp = idEmp;
    }

    @Override
    protected void onPreExecute() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        try {
            dao = TabelaPrecoHDDao.getInstance(Context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<TabelaPrecoHD> doInBackground(Void... voids) {
        // The DAO result replaces this empty list on the next line and is what the task delivers.
        listTabelaPrecoHd = new ArrayList<>();

        return listTabelaPrecoHd = dao.getListTabelaPrecoHD(prefIdEmp);
    }
}
