/*
 * Decides, after a background check, whether a person form is saved as new, updated, or rejected
 * as a duplicate CPF/CNPJ. An Origem of "Update" in any letter case skips the lookup and chains
 * TaskUpdatePessoa; otherwise doInBackground asks the DAO for a record with the same CGC in the
 * given company, and onPostExecute shows an alert when one exists or chains TaskSalvarPessoa when
 * none does.
 */
package br.com.evvania.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.models.apiSincronizacao.FornecedorJson;

public class TaskVerificarDuplicidadePessoa extends AsyncTask<Void, Void, Boolean> {

    private Context ctx;
    private FornecedorDao daoForn;
    private FornecedorJson json;
    private String Origem;
    private String prefIdEmp;
    private AlertDialog.Builder builderMessage;

    public TaskVerificarDuplicidadePessoa(Context ctx, FornecedorJson json, String Origem, String idemp) {
        this.ctx = ctx;
        this.json = json;
        this.Origem = Origem;
        this.prefIdEmp = idemp;
    }

    @Override
    protected void onPreExecute() {
        try {
            daoForn = FornecedorDao.getInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Info", "Erro ao instanciar dao");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (Origem.equalsIgnoreCase("Update")) {
            return true;
        } else {
            // A stored id above 0 marks an existing record; an id of 0 means no match, so the save
            // proceeds.
            return daoForn.getFornecedorByCgc(json.getCgc(), prefIdEmp).getIdFornecedor() > 0;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (Origem.equalsIgnoreCase("Update")) {
            new TaskUpdatePessoa(ctx, json).execute();
        } else if (aBoolean) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Já existe um cliente cadastrado com esse CPF/CNPJ informado.");
            // Replaces the OK listener set in buildAlertDialog with another that only dismisses.
            builderMessage.setPositiveButton("OK", (dialog, id) -> {
            });
            builderMessage.show();
        } else {
            new TaskSalvarPessoa(ctx, json).execute();
        }
    }

    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(ctx);
        builderMessage.setCancelable(false).setTitle("")
                .setMessage("")
                .setPositiveButton("OK", (dialog, id) -> {
                });

    }
}
