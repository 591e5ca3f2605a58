/*
 * Robolectric tests of the orders and clients tabs of ActivityMain, run after a full sync with the
 * test server shut down, so every screen works from local data only. aba selects a
 * bottom-navigation item, waits for the fragment's list to reach an expected row count and
 * rebuilds the options menu. pesquisar then types into the search view and lays out the single
 * matching row. The orders test follows one order into PedidoActivity with an edited client phone
 * and sends its PDF by email through a chooser.
 */
package br.com.evvania.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.pedido.PedidoActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The orders and clients tabs of ActivityMain on synced data, with the server gone (offline). */
@RunWith(RobolectricTestRunner.class)
public class PedidosClientesTest {
    private TestServer server;

    @Before
    public void sincronizarEDesligar() throws Exception {
        server = TestServer.start();
        TestSync.sincronizar(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), server);
        // Closed right after the sync, so nothing opened later can reach the server.
        server.close();
    }

    @After
    public void parar() {
        server.close();
    }

    /**
     * item is the navigation menu id to select; linhas is the row count the loaded list must reach
     * before returning.
     */
    private static RecyclerView aba(ActivityMain main, int item, int linhas) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Idling lets the fragment transaction for the new tab commit, so main_container holds
        // that tab's fragment and view.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = main.getSupportFragmentManager().findFragmentById(R.id.main_container).requireView().findViewById(R.id.rv_list);
        // Loading is asynchronous, and the exact count also tells a filled list apart from one
        // still empty.
        TestSync.aguardar(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == linhas);
        main.invalidateOptionsMenu(); // the menu built after the load, as with no network at all
        // Running a second of posted tasks lets the rebuilt menu, with its search and offline
        // items, settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rv;
    }

    private static RecyclerView pesquisar(ActivityMain main, String texto, RecyclerView rv) throws Exception {
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(texto, false);
        TestSync.aguardar(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        // The layout pass creates the matching row's view holder, so callers can use
        // findViewHolderForAdapterPosition(0).
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void pedidosOfflineAbremComItensEPdf() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The tab reached through navigation_configuracoes is the one expected to list the two
        // synced orders.
        RecyclerView rv = aba(main, R.id.navigation_configuracoes, 2);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_action_go_offline).isVisible());
        pesquisar(main, "OC-101", rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent aberto = shadowOf(main).getNextStartedActivity();
        // Searching OC-101 leaves order 1, and tapping its row starts an activity carrying that
        // number.
        assertEquals(1, aberto.getIntExtra("NUMERO_PEDIDO", 0));

        FornecedorDao clientes = FornecedorDao.getInstance(main);
        // The client is looked up by its CGC within the company stored as current in the
        // preferences.
        Fornecedor central = clientes.getFornecedorByCgc("33444555000181",
                PreferenceManager.getDefaultSharedPreferences(main).getString("pref_EMPRESA_ATUAL_id", ""));
        central.setFone1("3221122"); // a number without the 8 digits of a mask
        // Saved before PedidoActivity is built, so the order screen reads the edited phone and
        // shows it as stored.
        clientes.update(central);

        PedidoActivity pedido = Robolectric.buildActivity(PedidoActivity.class, aberto).setup().get();
        RecyclerView itens = pedido.findViewById(R.id.rvPedidoItens);
        // The order's two items load asynchronously.
        TestSync.aguardar(() -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 2);
        assertEquals("Nº 1", ((TextView) pedido.findViewById(R.id.txtNumeroPedido)).getText().toString());
        assertEquals("SAPATARIA CENTRAL LTDA", ((TextView) pedido.findViewById(R.id.txtRazaoSocial)).getText().toString());
        assertEquals("3221122", ((TextView) pedido.findViewById(R.id.txtTelefone)).getText().toString());

        shadowOf(pedido).clickMenuItem(R.id.menu_enviar_email);
        MaterialDialog escolha = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing entry 0 of the list dialog is taken as the email option.
        escolha.onItemSelected(escolha, new View(pedido), 0, "Enviar por email", false);
        // The PDF is written before the send intent starts, so the test waits for the started
        // activity.
        TestSync.aguardar(() -> shadowOf(pedido).peekNextStartedActivity() != null);
        // The started activity is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT.
        Intent email = shadowOf(pedido).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pdf.getPath().endsWith("/1.pdf"));
        // The attached file lies in the app's external files pdf folder and is named after the
        // order number.
        File arquivo = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + pedido.getPackageName() + "/files/pdf/1.pdf");
        assertTrue(arquivo.length() > 0);
    }

    @Test
    public void clientesListadosEPesquisados() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The synced data holds five clients, and the search narrows them to one.
        RecyclerView rv = aba(main, R.id.navigation_clientes, 5);
        pesquisar(main, "PASSO CERTO", rv);
        TextView nome = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtProduto);
        assertEquals("LOJA PASSO CERTO LTDA", nome.getText().toString());
    }
}
