/*
 * Finds the price table linked to an entity chosen by a two-element parameter array. The first
 * element picks the source: "E" looks up a state by numeric id, and "C" looks up a supplier by
 * numeric id. Any other value looks up a supplier by CGC within the current company, read from
 * preferences, and the second element is the key. An SQLException from any lookup makes the task
 * return null.
 */
package br.com.evvania.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.UfDao;
import br.com.evvania.models.database.TabelaPrecoHD;

import java.sql.SQLException;

public class RecuperarTabelaPreco extends AsyncTask<Void, Void, TabelaPrecoHD> {

    private Context Context;
    private FornecedorDao daoFornecedor;
    private UfDao daoUf;
    private TabelaPrecoHDDao daoTabelaPrecoHD;
    private TabelaPrecoHD tabelaPrecoHD;
    private ProgressDialog dialog;
    private SharedPreferences prefs;
    private String prefIdEmp;
    /**
     * Params[0] is the lookup kind and Params[1] the numeric id or the CGC; both elements are
     * read, so the array needs at least two.
     */
    private String[] Params;

    public RecuperarTabelaPreco(){}

    public TabelaPrecoHD getTabelaPrecoHD() {
        return tabelaPrecoHD;
    }

    public void setTabelaPrecoHD(TabelaPrecoHD tabelaPrecoHD) {
        this.tabelaPrecoHD = tabelaPrecoHD;
    }

    public RecuperarTabelaPreco(String[] params, Context ctx) {
        Params = params;
        Context = ctx;
    }

    @Override
    protected TabelaPrecoHD doInBackground(Void... voids) {
        TabelaPrecoHD tabela = null;

        try {
            prefs       = PreferenceManager.getDefaultSharedPreferences(Context);
            // Only the CGC branch uses the company id; an absent key gives an empty string.
            prefIdEmp   = prefs.getString("pref_EMPRESA_ATUAL_id", "");
            daoUf       = UfDao.getInstance(Context);
            daoFornecedor = FornecedorDao.getInstance(Context);

            if(Params[0].equalsIgnoreCase("E")){
                // Example: {"E", "35"} parses 35 and returns the price table of state 35. An id
                // that is not numeric throws NumberFormatException, which passes the SQLException
                // handler and is not caught here.
                tabela = daoUf.getById(Integer.parseInt(Params[1])).getTabelaPrecoHd();
            }else if(Params[0].equalsIgnoreCase("C")){
                tabela = daoFornecedor.getById(Integer.parseInt(Params[1])).getTabelaPreco();

            }else {
                tabela = daoFornecedor.getFornecedorByCgc(Params[1], prefIdEmp).getTabelaPreco();

            }
        } catch (SQLException e) {
        return null;
        }
        return tabela;
    }

}
