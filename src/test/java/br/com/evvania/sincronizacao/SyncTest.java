/*
 * Drives the whole sync, and the jobs around it, end to end. Each test starts the fixed-port
 * server and an AppCompatActivity, seeds the company through TestSync, and runs real AsyncTasks,
 * waiting with TestSync.aguardar until a dialog shows the outcome. The assertions then read the
 * app's SQLite tables through contar, the server's rows through ServidorWeb, files written to
 * external storage and the default preferences.
 */
package br.com.evvania.sincronizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.intentService.SyncColecaoIntentService;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.stubs.server.ServidorWeb;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full sync and the jobs beside it, against the replacement web service. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private TestServer server;
    private Activity activity;

    @Before
    public void iniciar() throws Exception {
        // Waits while another run holds the fixed port.
        server = TestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void parar() {
        server.close();
    }

    @Test
    public void sincronizacaoPreencheAsTabelas() throws Exception {
        String idEmpresa = TestSync.cadastrarEmpresa(activity, server);
        // A second user, code 2, exists before the sync, so the last count below shows that orders
        // are tied to the user with code 1 and not just to any user.
        Usuario outro = new Usuario();
        outro.setCodUsuario(2);
        outro.setIdEmpresa(ControleSistemaDao.getInstance(activity).getById(Integer.parseInt(idEmpresa)));
        UsuarioDao.getInstance(activity).insert(outro);
        TestSync.sincronizar(activity, server);
        SQLiteDatabase db = ControleSistemaDao.getInstance(activity).getReadableDatabase();
        // Expected counts from the server's data: four clients with codes 101 to 104, five models,
        // 30 price conditions, orders 1 and 2, and 18 grade rows.
        assertEquals(4, contar(db, "FORNECEDOR WHERE CODIGO BETWEEN 101 AND 104"));
        assertEquals(5, contar(db, "MODELOS"));
        assertEquals(30, contar(db, "TABELA_PRECO_CONDICOES"));
        assertEquals(2, contar(db, "PEDIDO WHERE NUMERO IN (1, 2)"));
        assertEquals(18, contar(db, "PEDIDO_ITEM_GRADE"));
        assertEquals(2, contar(db, "PEDIDO P JOIN USUARIO U ON P.USUARIO_CADASTRO = U.idUSUARIO WHERE U.COD_USUARIO = 1 AND P.NUMERO IN (1, 2)"));
    }

    @Test
    public void getInfoTerminaNoAvisoDeAparelhoNaoRegistrado() throws Exception {
        String idEmpresa = TestSync.cadastrarEmpresa(activity, server);
        new SincGetInfo(activity, server.address(), 1, idEmpresa, "", "").execute();
        // Waits for the word "registro" and then checks the full not-registered message. The
        // pref_key_cgc_representante preference must stay empty.
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("registro"));
        assertTrue(TestSync.textoDoDialogo().contains("Este aparelho não esta registrado"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_cgc_representante", ""));
    }

    @Test
    public void enderecoErradoTerminaNaMensagemDoApp() throws Exception {
        String idEmpresa = TestSync.cadastrarEmpresa(activity, server);
        // The port is not a number, in both the stored setting and the address passed to the step,
        // so no request can reach the server.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_key_servidor", "127.0.0.1:porta").commit();
        new SincControleSistema(activity, "127.0.0.1:porta", 1, idEmpresa).execute();
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("Atenção"));
        // The text checked is the app's own message.
        assertTrue(TestSync.textoDoDialogo().contains("Não foi possível acessar o servidor com o endereço informado."));
    }

    @Test
    public void fornecedorInsertDaAoClienteDoAparelhoOCodigoDoServidor() throws Exception {
        String idEmpresa = TestSync.sincronizar(activity, server);
        Fornecedor cliente = new Fornecedor();
        cliente.setCgc("11444777000161");
        cliente.setRazaoSocial("CLIENTE NOVO LTDA");
        cliente.setTipoPessoa("J");
        cliente.setIdEmpresa(ControleSistemaDao.getInstance(activity).getById(Integer.parseInt(idEmpresa)));
        // A client created on the device, with no code set.
        FornecedorDao.getInstance(activity).insert(cliente);

        new SincFornecedorInsert(activity, server.address(), 1, idEmpresa).execute();
        // The completion message alone is not enough; the wait also needs the server's FORNECEDOR
        // list to reach 7 rows.
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("Sincronização completa") && ServidorWeb.linhas("FORNECEDOR").size() == 7);
        String codigo = ServidorWeb.linhas("FORNECEDOR").stream()
                .filter(f -> f.get("cgc").getAsString().equals("11444777000161")).findFirst().get().get("codigo").getAsString();
        // The code the server assigned to the new row must be written back to the local row.
        assertEquals(Integer.parseInt(codigo), FornecedorDao.getInstance(activity).getById(cliente.getIdFornecedor()).getCodigo());
    }

    @Test
    public void colecaoBaixaAsImagensDosModelos() throws Exception {
        TestSync.sincronizar(activity, server);
        // The full sync leaves this service as the next started one. Robolectric does not run it,
        // so the test creates and handles the service itself.
        Intent servico = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SyncColecaoIntentService.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildIntentService(SyncColecaoIntentService.class, servico).create().handleIntent();
        // The images land under external storage, in Android/data/<package>/Files/colecao.
        File pasta = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/Files/colecao");
        assertTrue(new File(pasta, "1001-1/4.jpg").length() > 0);
        // The folder must hold eleven entries, and 1001-1/4.jpg must be non-empty.
        assertEquals(11, pasta.list().length);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_key_modo_colecao", false));
    }

    /**
     * The argument is placed after FROM, so callers may pass a table with WHERE or JOIN clauses,
     * as the counts above do.
     */
    static int contar(SQLiteDatabase db, String tabela) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tabela, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
