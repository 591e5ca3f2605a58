/*
 * Drives the login screen under Robolectric against a freshly reset database. With no company
 * stored, opening login at once starts company registration in "new" mode. With a company and a
 * user stored, opening login copies the company's id and name and a service version name into
 * default shared preferences. The access button then checks the typed code and password before it
 * starts the main screen. Each test relies on the reset in @Before, so rows inserted by one test
 * cannot reach another.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import br.com.evvania.TestDaos;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.main.ActivityMain;
import br.com.evvania.view.orcamentos.fragments.ListOrcamentosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {

    @Before
    public void novoBanco() throws Exception {
        // Runs before every test, because the first-run test expects no company to be stored at
        // all.
        TestDaos.reset();
    }

    @Test
    public void primeiraAberturaPedeCadastroDaEmpresa() {
        // setup() runs the whole create, start and resume cycle, so a redirect made while the
        // screen opens is already recorded on the shadow.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        Intent aberta = shadowOf(login).getNextStartedActivity();
        assertEquals(ActCadastrarEmpresa.class.getName(), aberta.getComponent().getClassName());
        assertEquals("new", aberta.getStringExtra("STATUS"));

        // Without extras the registration screen is still the gate: close goes home.
        ActCadastrarEmpresa cadastro = Robolectric.buildActivity(ActCadastrarEmpresa.class).setup().get();
        cadastro.findViewById(R.id.btnFechar).performClick();
        assertTrue(shadowOf(cadastro).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void usuarioSincronizadoEntraERecusados() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        ControleSistema empresa = new ControleSistema();
        empresa.setNomeEmpresa("EMPRESA");
        empresa.setCnpj("11222333000181");
        ControleSistemaDao.getInstance(ctx).insert(empresa);
        Usuario usuario = new Usuario();
        usuario.setCodUsuario(7);
        usuario.setSenha("segredo");
        usuario.setIdEmpresa(empresa);
        UsuarioDao.getInstance(ctx).insert(usuario);

        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The id is compared as text because the preference holds a string, and the empty default
        // makes a missing key fail the assertion.
        assertEquals(String.valueOf(empresa.getIdControleSistema()), prefs.getString("pref_EMPRESA_ATUAL_id", ""));
        assertEquals("EMPRESA", prefs.getString("pref_EMPRESA_ATUAL_NOME", ""));
        assertEquals("1.0", prefs.getString("pref_config_ws_version_name", ""));

        login.txtUsuario.setText("7");
        login.btnAcessar.performClick();
        // Only the code is filled at this point, so the first click stops at the blank-field
        // check. The second click, with a wrong password, reaches the credential check.
        assertEquals("Informe o código do usuário e a senha", ShadowToast.getTextOfLatestToast());
        login.txtSenha.setText("errada");
        login.btnAcessar.performClick();
        assertEquals("Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may start another activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.txtSenha.setText("segredo");
        login.btnAcessar.performClick();
        Intent aberta = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), aberta.getComponent().getClassName());
        // A successful login stores the typed code as the current user; the order tests seed this
        // same key to decide who created a quote.
        assertEquals("7", prefs.getString("pref_key_cod_usuario", ""));
        // The captured intent is replayed into a real ActivityMain so its first fragment, the
        // quote list, can be checked.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, aberta).setup().get();
        assertEquals(ListOrcamentosFragment.class,
                main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());

        // The settings item must still open Preferencias from the login screen after a login.
        shadowOf(login).clickMenuItem(R.id.actLoginMenuConfiguracoes);
        assertEquals(Preferencias.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
