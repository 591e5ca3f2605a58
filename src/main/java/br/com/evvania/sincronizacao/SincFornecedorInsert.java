/*
 * Pushes the company's pending supplier records to the server in the background, then starts the
 * next sync step, SincFornecedor. onPreExecute gets the supplier DAO and shows a progress dialog.
 * doInBackground reads the records due for sync, posts each one with the representative's CGC, and
 * writes the server-returned code back to the local row. onPostExecute reads the shared resultado
 * field and starts SincFornecedor when the last post returned 200 with a non-empty code, or when
 * there was nothing to send.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.models.apiSincronizacao.FornecedorJson;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.rest.sidiapi.FornecedorREST;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class SincFornecedorInsert extends AsyncTask<Context, Void, String[]> {

    private String CgcRepresentante;
    //variaveis de contexto
    private Context Context;
    private String Servidor;
    private String prefIdEmp;
    private int CodUsuario;

    private List<Fornecedor> ListFornecedor;
    private List<FornecedorJson> ListJson;
    private String[] resultado;

    private MaterialDialog progressDialog;
    private FornecedorDao daoFornecedor;

    private Fornecedor fornecedor;
    private FornecedorJson fornecedorJson;

    public SincFornecedorInsert(Context context, String servidor, int codUsuario, String idEmpresa) {
        this.Context = context;
        this.Servidor = servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Must run before doInBackground, which uses daoFornecedor without a null check. A
            // failure here is only printed.
            this.daoFornecedor = FornecedorDao.getInstance(Context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("Sinc", "Sincronizando 17 - FORNECEDOR");
        progressDialog = new MaterialDialog.Builder(Context)
                .title("Por favor, aguarde")
                .content("17/28 - inserindo informações na tabela FORNECEDOR")
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... arg0) {
        FornecedorREST rest = new FornecedorREST();
        this.ListFornecedor = new ArrayList<Fornecedor>();
        // Only the records of the company in prefIdEmp that the DAO reports as pending are sent.
        this.ListFornecedor = daoFornecedor.GetListFornecedoresToSync(this.prefIdEmp);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Context);
        // The CGC defaults to an empty string when the preference is unset, and is embedded in
        // every FornecedorJson built below.
        this.CgcRepresentante = pref.getString("pref_key_cgc_representante", "");

        this.resultado = new String[2];

        if (ListFornecedor.size() > 0) {
            for (int i = 0; i < ListFornecedor.size(); i++) {

                fornecedorJson = new FornecedorJson(ListFornecedor.get(i), this.CgcRepresentante);

                try {
                    // resultado is overwritten on each post, so after the loop it holds only the
                    // last record's response, and onPostExecute decides on that alone.
                    resultado = rest.PostFornecedor(fornecedorJson, Servidor);
                    // resultado[1] must parse as an integer. A non-numeric code or a failed post
                    // is printed and the loop moves on, so one bad record does not stop the rest.
                    daoFornecedor.UpdateCodigo(ListFornecedor.get(i).getIdFornecedor(), Integer.parseInt(resultado[1]), this.prefIdEmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An empty pending list is reported as RESULT_CANCEL, which onPostExecute still treats
            // as a reason to continue the chain.
            this.resultado[0] = "RESULT_CANCEL";
            return this.resultado;
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(String[] result) {
        progressDialog.dismiss();

        // Reads the resultado field rather than the result parameter. Any status other than these
        // two leaves the sync chain stopped here with no dialog.
        if (resultado[0].equalsIgnoreCase("200") && !resultado[1].equalsIgnoreCase("")) {

            try {
                Log.i("Sinc", "OK 17 - FORNECEDOR");
                new SincFornecedor(Context, Servidor, CodUsuario, this.prefIdEmp).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultado[0].equalsIgnoreCase("RESULT_CANCEL")) {
            try {
                Log.i("Sinc", "OK 17 - FORNECEDOR");
                new SincFornecedor(Context, Servidor, CodUsuario, this.prefIdEmp).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
