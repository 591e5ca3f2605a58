/*
 * Runs a full sync against a local test server. It then checks that the settings screen shows the
 * day's sync dates, the synced company name and the server address. Values typed into the editable
 * preferences must be written to the current company's row and shown again by a newly opened
 * screen. The server is closed by try-with-resources before the screen is built, so everything the
 * screen shows must come from what the sync stored.
 */
package br.com.evvania.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.EditTextPreference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings after a sync: the sync dates shown; server, user code and contact typed in and kept. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciasJobTest {

    @Test
    public void configuracoesGravadasNaEmpresaEDatasDaSincronizacaoMostradas() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        String idEmp;
        try (TestServer server = TestServer.start()) {
            idEmp = TestSync.sincronizar(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), server);
        }
        Preferencias tela = Robolectric.buildActivity(Preferencias.class).setup().get();
        // Only the day is compared, so the hour of the sync cannot make the test fail. The
        // trailing space in the pattern makes the check end on the separator that follows the
        // date.
        String hoje = new SimpleDateFormat("dd/MM/yyyy ").format(new Date());
        assertTrue(resumo(tela, Preferencias.pref_key_data_sinc).startsWith(hoje));
        assertTrue(resumo(tela, Preferencias.pref_key_data_sinc_estoque).startsWith(hoje));
        assertEquals("CALÇADOS EXEMPLO LTDA", resumo(tela, Preferencias.pref_EMPRESA_ATUAL_NOME));
        // The server summary is the address the sync used, so it follows the test server's port.
        assertEquals("127.0.0.1:" + TestServer.PORT, resumo(tela, Preferencias.pref_key_servidor));

        digitar(tela, Preferencias.pref_key_servidor, "127.0.0.1:9090");
        digitar(tela, Preferencias.pref_key_cod_usuario, "2");
        digitar(tela, Preferencias.pref_key_cont_email, "repres@evvania.com.br");
        digitar(tela, Preferencias.pref_key_cont_telefone, "(11) 5555-0000");
        digitar(tela, Preferencias.pref_key_cont_nome_fantasia, "REPRESENTACOES JOAO");
        // The server address and the user code are also checked on the company row, not only in
        // the summaries.
        ControleSistema empresa = ControleSistemaDao.getInstance(ctx).getById(Integer.parseInt(idEmp));
        assertEquals("127.0.0.1:9090", empresa.getIpServidor());
        assertEquals("2", empresa.getCodUsuario());

        // A new screen shows that the typed values were stored and not only displayed.
        Preferencias reaberta = Robolectric.buildActivity(Preferencias.class).setup().get();
        assertEquals("127.0.0.1:9090", resumo(reaberta, Preferencias.pref_key_servidor));
        assertEquals("2", resumo(reaberta, Preferencias.pref_key_cod_usuario));
        assertEquals("repres@evvania.com.br", resumo(reaberta, Preferencias.pref_key_cont_email));
        assertEquals("(11) 5555-0000", resumo(reaberta, Preferencias.pref_key_cont_telefone));
        assertEquals("REPRESENTACOES JOAO", resumo(reaberta, Preferencias.pref_key_cont_nome_fantasia));
    }

    private static String resumo(Preferencias tela, String chave) {
        // String.valueOf turns a null summary into "null", so the assertion fails with a message
        // instead of a NullPointerException.
        return String.valueOf(tela.findPreference(chave).getSummary());
    }

    /** What the preference's edit dialog does on OK. */
    private static void digitar(Preferencias tela, String chave, String texto) {
        ((EditTextPreference) tela.findPreference(chave)).setText(texto);
        // Idling lets a change listener posted to the main looper finish before the summary is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(texto, resumo(tela, chave));
    }
}
