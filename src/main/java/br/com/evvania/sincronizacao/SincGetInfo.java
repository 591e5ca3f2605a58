/*
 * Checks with the server that this device and user may sync, and only then starts
 * SincControleSistema. onPreExecute shows an indeterminate dialog and reads the serial number and
 * expected web service version from default preferences. doInBackground calls getInfo and keeps
 * the raw response pair in responseData. onPostExecute branches on responseData[0] and
 * responseData[1]. On 200 it checks the last Info entry for registration, web service version and
 * database validation, in that order, and shows a dialog for the first check that fails.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.models.apiResponse.Info;
import br.com.evvania.rest.sidiapi.UsuarioREST;
import br.com.evvania.sidimobile.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SincGetInfo extends AsyncTask<Context, Void, String[]> {

    private String pref_config_ws_version_name;
    private String SerialNumber;

    private String admUser;
    private String admPass;
    private String prefNumeroSerial;
    private String[] NumerosSerial;

    private Context Context;
    private String Servidor;
    private String prefIdEmp;
    private int CodUsuario;

    private String[] responseData;
    private List<Info> listInfo;

    private SharedPreferences pref;
    private MaterialDialog progressDialog;
    private MaterialDialog dialog;


    String mensagem;

    public SincGetInfo(Context context, String servidor, int codUsuario, String idEmpresa, String admUser, String admPass) {
        this.Context = context;
        this.Servidor = servidor;
        this.CodUsuario = codUsuario;
        this.prefIdEmp = idEmpresa;
        this.admUser = admUser;
        this.admPass = admPass;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new MaterialDialog.Builder(Context)
                .title("Por favor, aguarde")
                .content("Aguarde enquanto o aplicativo verifica os registros de usuário")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        pref = PreferenceManager.getDefaultSharedPreferences(Context);
        // Both preferences default to an empty string. An empty version name later disables the
        // version comparison.
        this.prefNumeroSerial = pref.getString("pref_key_numero_serial", "");
        this.pref_config_ws_version_name = pref.getString("pref_config_ws_version_name", "");
    }

    @Override
    protected String[] doInBackground(Context... arg0) {

        UsuarioREST rest = new UsuarioREST();
        this.listInfo = new ArrayList<Info>();
        responseData = new String[2];

        try {
            this.listInfo = rest.getInfo(this.prefNumeroSerial, CodUsuario, Servidor);
            // responseData[0] holds the status code and responseData[1] holds the detail text that
            // onPostExecute matches against.
            responseData = rest.getResponseData().getResponse();

            // When the SHA-1 hex digests of the admin user and password given to the constructor
            // both equal these fixed digests, the last Info entry is flagged as user-validated.
            // The registration check in onPostExecute then passes.
            if (makeSHA1Hash(this.admUser).equalsIgnoreCase("325b32ac6cdc607502c4532300fadd4d3a0cdc1c") &&
                    makeSHA1Hash(this.admPass).equalsIgnoreCase("2633034d605ac51099a75129b1c11da53e694f6b")) {
                // An empty listInfo makes get(-1) throw. That exception is caught below, and
                // responseData keeps what was read from the response.
                this.listInfo.get(this.listInfo.size() - 1).setUserValidation(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(String[] result) {

        progressDialog.dismiss();
        if (responseData[0].equals("200")) {
            try {
                // Only the last element of listInfo is consulted. The checks are ordered, so a
                // version mismatch is reported only on a registered device.
                if (!listInfo.get(listInfo.size() - 1).isUserValidation()) {
                    dialog = new MaterialDialog.Builder(Context)
                            .title("Aperelho não registrado")
                            .content("Este aparelho não esta registrado, por favor entre em contato com a Softhouse Exemplo e solicite o registro")
                            .positiveText(R.string.ok)
                            .show();
                } else if (!listInfo.get(listInfo.size() - 1).getVersion().equalsIgnoreCase(this.pref_config_ws_version_name) && !(this.pref_config_ws_version_name.equals(""))) {
                    dialog = new MaterialDialog.Builder(Context)
                            .title("Web service desatualizado")
                            .content("Por favor, entre em contato com a Softhouse Exemplo e solicite a atualização do WebService para a versão " + this.pref_config_ws_version_name)
                            .positiveText(R.string.ok)
                            .show();
                } else if (!listInfo.get(listInfo.size() - 1).isDbValidation()) {
                    dialog = new MaterialDialog.Builder(Context)
                            .title("O SIDI está desatualizado")
                            .content("O Sistema SIDI está desatualizado, é necessário atualizar a versão para continuar utilizando o aplicativo.")
                            .positiveText(R.string.ok)
                            .show();
                } else {
                    // Only when all three checks pass does the sync chain continue.
                    new SincControleSistema(Context, Servidor, CodUsuario, this.prefIdEmp).execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (responseData[0].equalsIgnoreCase("403")) {
            dialog = new MaterialDialog.Builder(Context)
                    .title("Servidor offline")
                    .content("Não foi possível estabelecer conexão com o servidor, entre em contato com a empresa ou aguarde alguns minutos e tente novamente.\n\nDetalhes: " + responseData[1])
                    .positiveText(R.string.ok)
                    .show();

        } else if (responseData[1].equalsIgnoreCase("ListaVazia")) {
            dialog = new MaterialDialog.Builder(Context)
                    .title("Usuário inválido")
                    .content("Código de usuário informado no aparelho não é um usuário válido")
                    .positiveText(R.string.ok)
                    .show();

        } else if (responseData[1].equalsIgnoreCase("TimeOut")) {
            dialog = new MaterialDialog.Builder(Context)
                    .title("Servidor offline")
                    .content("Não foi possível estabelecer conexão com o servidor, entre em contato com a empresa ou aguarde alguns minutos e tente novamente.\n\nDetalhes: " + responseData[1])
                    .positiveText(R.string.ok)
                    .show();

        } else if (responseData[1].equalsIgnoreCase("EnderecoInvalido")) {
            dialog = new MaterialDialog.Builder(Context)
                    .title("Servidor não encontrado")
                    .content("Endereço de servidor informado não foi encontrado")
                    .positiveText(R.string.ok)
                    .show();

        } else {
            // Any unrecognised detail is shown verbatim as the dialog content.
            dialog = new MaterialDialog.Builder(Context)
                    .title("Servidor não encontrado")
                    .content(responseData[1])
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Hashes the bytes of input in the platform default charset and returns the digest as
     * lowercase hex, 40 characters for SHA-1. It throws NoSuchAlgorithmException if no "SHA1"
     * provider exists, and a null input fails at getBytes.
     */
    public static String makeSHA1Hash(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = input.getBytes();
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep
            // exactly two. For example, byte 0x0a gives 266, then "10a", then "0a". Byte 0xff,
            // stored as -1, is masked to 255, giving 511, then "1ff", then "ff".
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }
        return hexStr;
    }
}
