package br.com.evvania.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.sidimobile.BuildConfig;
import br.com.evvania.sidimobile.R;
import br.com.evvania.sincronizacao.SincGetInfo;
import br.com.evvania.task.IsConnectedToServer;
import br.com.evvania.utils.ReleaseTree;
import br.com.evvania.view.main.ActivityMain;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import timber.log.Timber;

/**
 * Launcher. Sends the user to company registration until a company exists, keeps the current
 * company, device serial and version settings, shows whether the server answers, checks the user
 * code and password against the synced USUARIO rows, and opens ActivityMain. Its menu starts the
 * full sync, the settings and company registration.
 */
public class ActLogin extends AppCompatActivity {

    // ButterKnife
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.actLoginTxtUsuario)
    TextInputEditText txtUsuario;
    @BindView(R.id.actLoginTxtSenha)
    TextInputEditText txtSenha;
    @BindView(R.id.lblConexao)
    AppCompatTextView lblConexao;
    @BindView(R.id.actLoginBtnLogin)
    MaterialButton btnAcessar;

    // SharedPreferences
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Planted once per process; the launcher is recreated on rotation.
        if (Timber.treeCount() == 0)
            Timber.plant(new ReleaseTree(getApplicationContext()));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initPreferencias();

        btnAcessar.setOnClickListener(v -> acessar());
    }

    /**
     * The company and the server may have changed while another screen was on top (registration,
     * settings), so both are checked on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        carregarEmpresa();
        verificarConexao();
    }

    private void initPreferencias() {
        Preferencias.pref_config_app_version_name = BuildConfig.VERSION_NAME;
        Preferencias.pref_config_app_version_code = BuildConfig.VERSION_CODE;
        Preferencias.pref_config_ws_version_name = getString(R.string.ws_version_name);
        // The serial is posted to getinfo, which decides whether this device is registered.
        prefs.edit()
                .putString(Preferencias.pref_key_numero_serial, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .putString("pref_config_ws_version_name", Preferencias.pref_config_ws_version_name)
                .apply();
    }

    private void carregarEmpresa() {
        ControleSistema mControleSistema = null;
        try {
            mControleSistema = ControleSistemaDao.getInstance(this).getFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mControleSistema == null) {
            // "new" makes the registration screen a gate: Back is ignored and close goes home.
            Intent intent = new Intent(this, ActCadastrarEmpresa.class);
            intent.putExtra("STATUS", "new");
            startActivity(intent);
        } else {
            prefs.edit()
                    .putString(Preferencias.pref_EMPRESA_ATUAL_id, String.valueOf(mControleSistema.getIdControleSistema()))
                    .putString(Preferencias.pref_EMPRESA_ATUAL_NOME, mControleSistema.getNomeEmpresa())
                    .putString(Preferencias.pref_EMPRESA_ATUAL_CNPJ, mControleSistema.getCnpj())
                    .apply();
        }
    }

    private void verificarConexao() {
        lblConexao.setText("Verificando conexão com o servidor...");
        // pref_key_servidor holds host:port, as the REST classes use it after "http://".
        new IsConnectedToServer("http://" + prefs.getString(Preferencias.pref_key_servidor, "")) {
            @Override
            protected void onPostExecute(Boolean conectado) {
                if (lblConexao != null)
                    lblConexao.setText(conectado ? "Servidor conectado" : "Sem conexão com o servidor");
            }
        }.execute();
    }

    private void acessar() {
        String codUsuario = txtUsuario.getText().toString().trim();
        String senha = txtSenha.getText().toString();
        if (codUsuario.equalsIgnoreCase("") || senha.equalsIgnoreCase("")) {
            Toast.makeText(this, "Informe o código do usuário e a senha", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only users brought by the sync for the current company can log in.
        Usuario mUsuario = null;
        try {
            mUsuario = UsuarioDao.getInstance(this).getUsuario(Integer.parseInt(codUsuario), prefs.getString(Preferencias.pref_EMPRESA_ATUAL_id, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mUsuario == null || !senha.equals(mUsuario.getSenha())) {
            Toast.makeText(this, "Usuário ou senha inválidos", Toast.LENGTH_SHORT).show();
            return;
        }
        prefs.edit().putString(Preferencias.pref_key_cod_usuario, codUsuario).apply();
        // ActLogin stays below: ActivityMain's up arrow finishes back to it.
        startActivity(new Intent(this, ActivityMain.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actLoginMenuSincronizar) {
            // The user code is the one set in the settings; the typed user and password go to
            // getinfo's check as they are.
            new SincGetInfo(this,
                    prefs.getString(Preferencias.pref_key_servidor, ""),
                    Integer.parseInt(prefs.getString(Preferencias.pref_key_cod_usuario, "0")),
                    prefs.getString(Preferencias.pref_EMPRESA_ATUAL_id, "0"),
                    txtUsuario.getText().toString(),
                    txtSenha.getText().toString()).execute();
            return true;
        } else if (id == R.id.actLoginMenuConfiguracoes) {
            startActivity(new Intent(this, Preferencias.class));
            return true;
        } else if (id == R.id.actLoginMenuCadastrarEmpresa) {
            // Any STATUS but "new" lets the close button return here.
            Intent intent = new Intent(this, ActCadastrarEmpresa.class);
            intent.putExtra("STATUS", "ActLogin");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
