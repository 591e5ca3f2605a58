/*
 * Runs background jobs directly, each against the replacement web service, which is started before
 * every test and stopped after it. The stock test goes through the broadcast receiver and the
 * service it starts. The query test calls three REST clients and checks their parsed results. The
 * last test runs the full sync through TestSync, changes an order on the server and pulls it in
 * with SincPedidoInsert.
 */
package br.com.evvania.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.broadcastReceiver.SyncEstoqueDisponivelReceiver;
import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.intentService.SyncEstoqueDisponivelIntentService;
import br.com.evvania.models.apiResponse.Grafico;
import br.com.evvania.models.apiSincronizacao.FornecedorJson;
import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson;
import br.com.evvania.models.database.EstoqueDisponivel;
import br.com.evvania.rest.sidiapi.FornecedorREST;
import br.com.evvania.rest.sidiapi.GraficoREST;
import br.com.evvania.rest.sidiapi.LancamentoFinanceiroREST;
import br.com.evvania.sincronizacao.SincPedidoInsert;
import br.com.evvania.stubs.server.ServidorWeb;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The jobs no screen reaches, run from their class against the replacement web service. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void iniciar() throws Exception {
        // Blocks while another run holds the fixed port, retrying each second up to 300 times.
        server = TestServer.start();
    }

    @After
    public void parar() {
        server.close();
    }

    @Test
    public void receiverRenovaOEstoque() throws Exception {
        String idEmp = TestSync.cadastrarEmpresa(app, server);
        EstoqueDisponivelDao dao = EstoqueDisponivelDao.getInstance(app);
        // One local row for model 1001, version 1, size 33, with quantity 0; the test later
        // expects it to carry the server's quantity.
        dao.insert(new EstoqueDisponivel(1, "T", 1001, 1, 2025, "33", 0, 0, 0, Integer.parseInt(idEmp), ""));

        new SyncEstoqueDisponivelReceiver().onReceive(app, new Intent());
        // Robolectric records the started service instead of running it, so the test builds the
        // service from that intent and handles it itself.
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(SyncEstoqueDisponivelIntentService.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildIntentService(SyncEstoqueDisponivelIntentService.class, servico).handleIntent();

        // The local table must end with as many rows as the server lists in ESTOQUE_DISPONIVEL,
        // whatever it held before.
        try (Cursor c = dao.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM EstoqueDisponivel", null)) {
            c.moveToFirst();
            assertEquals(ServidorWeb.linhas("ESTOQUE_DISPONIVEL").size(), c.getInt(0));
        }
        // The size is passed as the int 33 here, though it was stored as the string "33".
        assertEquals(120, dao.getEstoqueDisponivel(1001, 1, 33, idEmp).getQuantidade());
        // The job records its own sync date under a key separate from pref_key_data_sinc.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_data_sinc_estoque", "").isEmpty());
    }

    @Test
    public void consultasSemTela() {
        // Twelve entries are expected for 2024. The quantity comes back as a string and is
        // compared as text.
        List<Grafico> grafico = new GraficoREST().getJson(server.address(), "1", "2024", 2, app);
        assertEquals(12, grafico.size());
        assertEquals("4999.08", grafico.get(10).getQuantidade());

        LancamentoFinanceiroJson aberto = new LancamentoFinanceiroREST().getJson(server.address(), "33444555000181", app, "1", "");
        assertEquals(2000.5, aberto.getValorAberto(), 0.001);
        assertTrue(aberto.getMediaAtraso() > 0);
        // The second CNPJ yields null instead of a result object.
        assertNull(new LancamentoFinanceiroREST().getJson(server.address(), "00000000000000", app, "1", ""));

        // With the date 01-01-1889, the four listed CNPJs must come back and 77888999000181 must
        // not.
        List<FornecedorJson> clientes = new FornecedorREST().getJson(server.address(), 1, app, "SincAll", "1", "01-01-1889");
        assertTrue(clientes.stream().map(FornecedorJson::getCgc).collect(Collectors.toList())
                .containsAll(List.of("33444555000181", "44555666000181", "55666777000181", "66777888000181")));
        assertFalse(clientes.stream().anyMatch(c -> c.getCgc().equals("77888999000181")));
    }

    @Test
    public void sincPedidoInsertTrazOsPedidosAlterados() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String idEmp = TestSync.sincronizar(activity, server);
        // Order 2 is changed on the server after the full sync, so only a fresh pull can bring
        // OC-202 into the local row.
        ServidorWeb.alterar("PEDIDO", p -> p.get("NUMERO").getAsInt() == 2, p -> p.addProperty("NUMERO_CLIENTE", "OC-202"));

        // Counting dialogs first keeps the completion dialog of the full sync from satisfying the
        // wait below.
        int dialogos = ShadowDialog.getShownDialogs().size();
        new SincPedidoInsert(activity, server.address(), 1, idEmp).execute();
        TestSync.aguardar(() -> ShadowDialog.getShownDialogs().size() > dialogos && TestSync.textoDoDialogo().contains("Sincronização completa"));
        assertEquals("OC-202", PedidoDao.getInstance(activity).getPedido(2, idEmp).getNumeroCliente());
    }
}
