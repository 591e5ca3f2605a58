/*
 * Updates a stored supplier/customer record and its partner list from a FornecedorJson on a
 * background thread. onPreExecute runs first on the UI thread to read the current company id from
 * default preferences and obtain the DAOs. doInBackground resolves the city and state, copies the
 * JSON fields onto a fresh Fornecedor, saves it and rebuilds the partners. onPostExecute either
 * closes the calling Activity with result code 200 or shows an alert, so the context must be an
 * Activity, since the success path casts it.
 */
package br.com.evvania.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.SociosDao;
import br.com.evvania.dao.UfDao;
import br.com.evvania.models.apiSincronizacao.FornecedorJson;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.models.database.Socios;
import br.com.evvania.models.database.Uf;

public class TaskUpdatePessoa extends AsyncTask<Void, Void, Boolean> {

    private Context ctx;
    private FornecedorDao daoForn;
    private UfDao daoUF;
    private CidadeDao daoCidade;
    private SociosDao daoSocios;
    private FornecedorJson jsonFornecedor;
    private Fornecedor fornecedor;
    private SharedPreferences prefs;
    private AlertDialog.Builder builderMessage;
    private String prefIdEmp;

    public TaskUpdatePessoa(Context ctx, FornecedorJson json) {
        this.ctx = ctx;
        this.jsonFornecedor = json;
    }

    @Override
    protected void onPreExecute() {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Every DAO call below is scoped by this company id; when the key is absent the empty
            // string is passed on.
            prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "");
            daoForn = FornecedorDao.getInstance(ctx);
            daoUF = UfDao.getInstance(ctx);
            daoCidade = CidadeDao.getInstance(ctx);
            daoSocios = new SociosDao(ctx).getInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Info", "Erro ao instanciar dao");
        }
        // Built here and filled in doInBackground, so each run starts from an empty entity.
        fornecedor = new Fornecedor();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Cidade cidade = null;
        Uf uf = null;

        try {
            // A non-numeric city key, an unknown city or a failing state lookup lands in the
            // catch; cidade then stays null or uf stays null, and only the city check below
            // decides whether the update goes ahead.
            cidade = daoCidade.getById(Integer.parseInt(jsonFornecedor.getFkCidade()));
            uf = daoUF.getUF(cidade.getUf().getSiglaUf(), prefIdEmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A city with code 0 is treated as not found, so nothing is written and the task reports
        // failure.
        if (cidade != null && cidade.getCodigo() != 0) {
            try {
                fornecedor.setIdFornecedor(jsonFornecedor.getIdFornecedor());
                fornecedor.setBairro(jsonFornecedor.getBairro());
                fornecedor.setCep(jsonFornecedor.getCep());
                fornecedor.setCgc(jsonFornecedor.getCgc());
                fornecedor.setEMail(jsonFornecedor.getEmail());
                fornecedor.setEndereco(jsonFornecedor.getEndereco());
                fornecedor.setFkCidade(cidade);
                fornecedor.setFone1(jsonFornecedor.getFone1());
                fornecedor.setFone2(jsonFornecedor.getFone2());
                fornecedor.setInscEstadual(jsonFornecedor.getInscEstadual());
                fornecedor.setRazaoSocial(jsonFornecedor.getRazaoSocial());
                fornecedor.setNomeFantasia(jsonFornecedor.getNomeFantasia());
                fornecedor.setObservacoes(jsonFornecedor.getObservacoes());
                fornecedor.setSiglaUf(uf);
                fornecedor.setTipoPessoa(jsonFornecedor.getTipoPessoa());
                fornecedor.setNomeContato(jsonFornecedor.getNomeContato());
                fornecedor.setEnderecoEntrega(jsonFornecedor.getEnderecoEntrega());
                fornecedor.setBairroEntrega(jsonFornecedor.getBairroEntrega());
                fornecedor.setCidadeEntrega(jsonFornecedor.getCidadeEntrega());
                fornecedor.setCepEntrega(jsonFornecedor.getCepEntrega());
                fornecedor.setUfEntrega(jsonFornecedor.getUfEntrega());
                // A non-numeric indicator throws here, skips the save below and makes the task
                // return false.
                fornecedor.setIndicadorIE(Integer.parseInt(jsonFornecedor.getIndicadorIE()));

                daoForn.updateFornecedor(jsonFornecedor.getIdFornecedor(),fornecedor, prefIdEmp);
                // Deleting every partner for this CGC in the company before inserting makes the
                // stored list equal the JSON list instead of growing on each update.
                daoSocios.deleteSociosByCgc(jsonFornecedor.getCgc(), prefIdEmp);

                for (Socios socio : jsonFornecedor.getSocios()) {
                    daoSocios.insert(socio);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // True closes the Activity with code 200 for the caller; false, from either a missing city
        // or any exception during the save, shows the invalid-city alert.
        if (aBoolean) {
            final Intent intent = new Intent();
            ((Activity) ctx).setResult(200, intent);
            ((Activity) ctx).finish();
        } else if (!aBoolean) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Cidade informada não é valida!");
            builderMessage.show();
        }
    }

    /**
     * Creates a fresh non-cancelable builder whose OK button only dismisses; callers then set the
     * real title and message before calling show().
     */
    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(ctx);
        builderMessage.setCancelable(false).setTitle("")
                .setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

    }
}
