/*
 * Fetches the server's current time through a REST call and records it locally as the last
 * synchronization date. atualizar reads the user code, serial number and server from the default
 * shared preferences into fields, resets the result holders, and then starts the inner background
 * task, which reads those fields. On success the task writes the time, with slashes turned into
 * dashes, under two preference keys. It then stores the same value in the system-control record of
 * the current company.
 */
package br.com.evvania.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.apiResponse.Info;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.rest.sidiapi.UsuarioREST;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AtualizarDataSinc {

    private Context mContext;
    private UsuarioREST usuarioREST;
    private ControleSistemaDao daoControle;
    private int prefCodUsuario;
    private String prefNumeroSerial, prefServidor;


    /**
     * Response pair from the REST client; index 0 is compared with "200" as the status code.
     */
    private String[] resultado;
    private List<Info> listInfo;

    private SharedPreferences pref;

    public AtualizarDataSinc(Context pContext) {
        mContext = pContext;
    }

    public void atualizar() {
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An absent key yields 0, while a stored value that is not numeric makes Integer.parseInt
        // throw NumberFormatException here, before the task starts.
        prefCodUsuario = Integer.parseInt(pref.getString("pref_key_cod_usuario", "0"));
        prefNumeroSerial = pref.getString("pref_key_numero_serial", "");
        prefServidor = pref.getString("pref_key_servidor", "");
        usuarioREST = new UsuarioREST();
        // A fresh two-slot array on each run is what leaves index 0 null when the request throws
        // before the response is read, so a "200" from an earlier run cannot pass the check.
        resultado = new String[2];
        listInfo = new ArrayList<>();
        new Atualizar().execute();
    }

    private class Atualizar extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                listInfo = usuarioREST.getInfo(prefNumeroSerial, prefCodUsuario, prefServidor);
                resultado = usuarioREST.responseData.getResponse();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Proceeds only on status "200" with a non-empty info list; a failed request leaves
            // resultado[0] null and returns false with nothing stored.
            if (!"200".equals(resultado[0]) || listInfo == null || listInfo.isEmpty() || listInfo.get(0) == null) return false;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Slashes become dashes, so "a/b/c" is stored as "a-b-c"; both keys receive the same
            // value.
            editor.putString("pref_key_data_sinc", listInfo.get(0).getCurrentTime().replace("/", "-"));
            editor.putString("pref_key_data_sinc_estoque", listInfo.get(0).getCurrentTime().replace("/", "-"));
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // read just below already sees the new date.
            editor.apply();

            try {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                String prefDataSinc = pref.getString("pref_key_data_sinc", "");
                // The company id defaults to "1"; a value that is not numeric makes parseInt
                // throw, which the outer handler catches, and the task still returns true.
                String _id_empresa = pref.getString("pref_EMPRESA_ATUAL_id", "1");

                ControleSistema controleSistema = new ControleSistema();
                controleSistema.setDataUltimaSinc(prefDataSinc);

                // The DAO is looked up once per AtualizarDataSinc instance and reused on later
                // runs.
                if (daoControle == null) {
                    try {
                        daoControle = ControleSistemaDao.getInstance(mContext);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                daoControle.UpdateDataSinc(Integer.parseInt(_id_empresa), controleSistema);


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }
    }
}
