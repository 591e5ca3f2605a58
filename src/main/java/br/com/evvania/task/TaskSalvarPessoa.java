/*
 * Stores a person record received as FornecedorJson into the local Fornecedor table, with its
 * partners, on a background thread. onPreExecute reads the current company id and gets the DAOs.
 * doInBackground resolves the city by its id and the UF by the city's state abbreviation, copies
 * the JSON fields into a new Fornecedor and inserts it, then replaces the partners stored for that
 * CGC with the JSON's list. onPostExecute finishes the Activity with result code 200 on success
 * and otherwise shows an invalid-city alert, which is the message for every failure.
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
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.SociosDao;
import br.com.evvania.dao.UfDao;
import br.com.evvania.models.apiSincronizacao.FornecedorJson;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.models.database.Socios;
import br.com.evvania.models.database.Uf;

public class TaskSalvarPessoa extends AsyncTask<Void, Void, Boolean> {
    private Context ctx;
    /**
     * Source of every field; getFkCidade and getIndicadorIE are text that must parse as integers.
     */
    private FornecedorJson jsonFornecedor;
    /**
     * Created empty in onPreExecute and filled field by field in doInBackground.
     */
    private Fornecedor fornecedor;
    private FornecedorDao daoForn;
    private SociosDao daoSocios;
    private UfDao daoUF;
    private CidadeDao daoCidade;
    private ControleSistemaDao daoControl;

    private SharedPreferences prefs;
    private String prefIdEmp;

    private AlertDialog.Builder builderMessage;

    public TaskSalvarPessoa(Context ctx, FornecedorJson jsonFornecedor) {
        this.ctx = ctx;
        this.jsonFornecedor = jsonFornecedor;
    }

    @Override
    protected void onPreExecute() {
        // A DAO that fails to load is left null; its later use fails inside one of
        // doInBackground's try blocks and the task returns false.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "");
            daoForn = FornecedorDao.getInstance(ctx);
            daoUF = UfDao.getInstance(ctx);
            daoCidade = CidadeDao.getInstance(ctx);
            daoControl = ControleSistemaDao.getInstance(ctx);
            daoSocios = new SociosDao(ctx).getInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Info", "Erro ao instanciar dao");
        }
        fornecedor = new Fornecedor();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Cidade cidade = null;
        Uf uf = null;

        try {
            // Lookup failures are only logged: if the city lookup fails, cidade stays null and the
            // check below rejects the save; if only the UF lookup fails, uf stays null and the
            // record is saved without a UF.
            cidade = daoCidade.getById(Integer.parseInt(jsonFornecedor.getFkCidade()));
            uf = daoUF.getUF(cidade.getUf().getSiglaUf(), prefIdEmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A city with code 0 is treated as not found.
        if (cidade != null && cidade.getCodigo() != 0){
            try {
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
                // prefIdEmp defaults to an empty string, so with no company stored parseInt throws
                // here and the save returns false before any insert.
                fornecedor.setIdEmpresa(daoControl.getById(Integer.parseInt(prefIdEmp)));
                fornecedor.setNomeContato(jsonFornecedor.getNomeContato());
                fornecedor.setEnderecoEntrega(jsonFornecedor.getEnderecoEntrega());
                fornecedor.setBairroEntrega(jsonFornecedor.getBairroEntrega());
                fornecedor.setCidadeEntrega(jsonFornecedor.getCidadeEntrega());
                fornecedor.setCepEntrega(jsonFornecedor.getCepEntrega());
                fornecedor.setUfEntrega(jsonFornecedor.getUfEntrega());
                // A non-numeric indicator throws here, so the save returns false before the
                // supplier is inserted.
                fornecedor.setIndicadorIE(Integer.parseInt(jsonFornecedor.getIndicadorIE()));

                daoForn.insert(fornecedor);

                // Partners already stored for this CGC and company are deleted before the JSON's
                // list is inserted, so the stored set matches the JSON instead of accumulating; an
                // exception here comes after the supplier insert, which stays in place.
                daoSocios.deleteSociosByCgc(jsonFornecedor.getCgc(), prefIdEmp);
                for (Socios socios: jsonFornecedor.getSocios()) {
                    daoSocios.insert(socios);
                }
                return true;
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }
        }
        else
            return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Result code 200 with an empty Intent is returned before closing, so ctx must be an
        // Activity.
        if (aBoolean){
            Intent resultIntent = new Intent();
            ((Activity) ctx).setResult(200, resultIntent);
            ((Activity) ctx).finish();
        }
        else if (!aBoolean){
            // Every false result shows the invalid-city message, including failures unrelated to
            // the city such as a bad number or a DAO error.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Cidade informada não é valida!");
            builderMessage.show();
        }
    }

    public void buildAlertDialog(){
        // Builds a non-cancelable dialog whose OK button only closes it; the caller sets title and
        // message before showing.
        builderMessage = new AlertDialog.Builder(ctx);
        builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
    }
    
}
