/*
 * Registers a company record (ControleSistema) on a background thread after checking its CNPJ,
 * then reports the outcome on the UI thread. onPreExecute reads the current company preference and
 * obtains the DAO. doInBackground validates the CNPJ with TaskVerificarValidadeCNPJ, looks up an
 * existing record with that CNPJ and inserts only when none is found, returning one of four result
 * strings. onPostExecute maps each failure string to an alert from buildAlertDialog, and on
 * success finishes the hosting Activity, so the context must be an Activity.
 */
package br.com.evvania.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

import java.sql.SQLException;

public class TaskCadastrarEmpresa extends AsyncTask<Void, Void, String> {

    Context ctx;
    /**
     * Company to be inserted, supplied by the caller; its CNPJ drives both the validation and the
     * duplicate lookup.
     */
    ControleSistema mControleSistema;

    private SharedPreferences prefs;
    private String prefIdEmp;

    private AlertDialog.Builder builderMessage;
    private ControleSistemaDao daoControle;

    public TaskCadastrarEmpresa(ControleSistema controleSistema, Context context) {
        this.mControleSistema = controleSistema;
        this.ctx = context;
    }

    @Override
    protected void onPreExecute() {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "0");

        // If getInstance throws, only the stack trace is printed and daoControle stays null, so a
        // valid CNPJ then fails inside doInBackground's try and yields RESULT_ERROR.
        try {
            daoControle = ControleSistemaDao.getInstance(ctx);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        TaskVerificarValidadeCNPJ verificarCNPJ = new TaskVerificarValidadeCNPJ();
        // An invalid CNPJ short-circuits to RESULT_NOTCNPJ without touching the database.
        if (verificarCNPJ.VerificarCnpj(mControleSistema.getCnpj())){
            try {
                ControleSistema controleSistema = new ControleSistema();

                // An id of 0 in the lookup result is taken as no company with this CNPJ, so only
                // then is the new record inserted; any other id means a duplicate.
                controleSistema = daoControle.getControleSistemaByCnpj(mControleSistema.getCnpj());
                if (controleSistema.getIdControleSistema() == 0){
                    daoControle.insert(mControleSistema);
                    return "RESULT_OK";
                }
                else
                    return "RESULT_EQUALS";
            }catch (Exception ex){
                // Any exception from the lookup or the insert becomes RESULT_ERROR.
                ex.printStackTrace();
                return "RESULT_ERROR";
            }
        }
        else
            return "RESULT_NOTCNPJ";
    }

    @Override
    protected void onPostExecute(String s) {
        // Matches case-insensitively against the strings returned by doInBackground; each failure
        // rebuilds the dialog, then sets title and message before showing it.
        if (s.equalsIgnoreCase("RESULT_ERROR")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao cadastrar empresa.");
            builderMessage.show();
        }
        else if (s.equalsIgnoreCase("RESULT_NOTCNPJ")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CNPJ informado não é valido");
            builderMessage.show();
        }
        else if (s.equalsIgnoreCase("RESULT_EQUALS")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Ja existe empresa cadastrada com este CNPJ");
            builderMessage.show();
        }
        else if (s.equalsIgnoreCase("RESULT_OK")) {
            ((Activity) ctx).finish();
        }
        super.onPostExecute(s);
    }

    public void buildAlertDialog(){
        // A fresh non-cancelable builder is made on each call, with an OK button that only closes
        // the dialog; callers overwrite the empty title and message.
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
