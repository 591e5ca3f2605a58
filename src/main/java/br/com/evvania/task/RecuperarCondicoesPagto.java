/*
 * Loads the payment conditions for one company in the background. onPreExecute runs on the UI
 * thread, obtains both DAOs and reads the filter preference, and doInBackground relies on those
 * fields. When the filter is "S" or "T", in any case, the conditions come from the company's links
 * between price tables and conditions. Otherwise they come straight from the payment-condition
 * DAO.
 */
package br.com.evvania.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.TabelaPrecoCondicoes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecuperarCondicoesPagto extends AsyncTask<Void, Void, List<CondicaoPagamento>> {

    private CondicaoPagamentoDao daoCondicaoPagamento;
    private List<CondicaoPagamento> ListCondicoes;
    SharedPreferences prefs;
    private Context Context;
    private String prefIdEmp;
    private String pref_FILTRAR_COND_PAGTO;

    private TabelaPrecoCondicoesDao daoTabelaPrecoCondicoes;
    private List<TabelaPrecoCondicoes> ListTabCondicoes;

    public RecuperarCondicoesPagto(Context ctx, String idEmp) {
        Context = ctx;
        prefIdEmp = idEmp;
    }

    @Override
    protected void onPreExecute() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        try {
            daoCondicaoPagamento = CondicaoPagamentoDao.getInstance(Context);
            daoTabelaPrecoCondicoes = TabelaPrecoCondicoesDao.getInstance(Context);
            // An absent key gives an empty string, which selects the unfiltered branch in
            // doInBackground.
            pref_FILTRAR_COND_PAGTO = prefs.getString("pref_FILTRAR_COND_PAGTO", "");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<CondicaoPagamento> doInBackground(Void... voids) {
        ListCondicoes = new ArrayList<>();

        // Example: a filter of "s" or "T" takes the price-table branch, while "N" or "" reads
        // every payment condition of the company directly.
        if (pref_FILTRAR_COND_PAGTO.equalsIgnoreCase("S") || pref_FILTRAR_COND_PAGTO.equalsIgnoreCase("T")) {
            ListTabCondicoes = daoTabelaPrecoCondicoes.GetListTabelaPrecoCondicoes(prefIdEmp);

            // Each link adds its payment condition in link order; a condition that appears in
            // several links is added once per link.
            for (int i = 0; i < ListTabCondicoes.size(); i++) {
                ListCondicoes.add(ListTabCondicoes.get(i).getCodigoPagto());
            }
        } else {
            ListCondicoes = daoCondicaoPagamento.GetListCondicaoPagamento(prefIdEmp);
        }

        return ListCondicoes;
    }
}
