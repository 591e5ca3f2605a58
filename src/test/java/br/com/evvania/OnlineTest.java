/*
 * Exercises the jobs that reach the web service outside the full sync: sending a quote, opening an
 * order online, a client's open balance, refreshing stock from the product list, and posting a
 * check-in. Each test gets its own TestServer and a bare AppCompatActivity, and uses TestSync
 * either to sync first or only to register the company, then polls with aguardar until the screen
 * or a dialog shows the result. ServidorWeb.linhas reads rows the stub server received, and
 * ServidorWeb.alterar changes its data before the app asks for it. textos and achar are recursive
 * helpers over the view tree.
 */
package br.com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.models.apiResponse.Checkin;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.post.TaskPostCheckin;
import br.com.evvania.sidimobile.R;
import br.com.evvania.stubs.server.ServidorWeb;
import br.com.evvania.task.TaskEnviarPedido;
import br.com.evvania.view.clientes.ListClientesActivity;
import br.com.evvania.view.pedido.PedidoActivity;
import br.com.evvania.view.pedido.model.PedidoViewModel;
import br.com.evvania.view.pedidos.ListPedidosActivity;
import br.com.evvania.view.pedidos.fragments.ListPedidosFragment;
import br.com.evvania.view.produtos.ListProdutosAcitivity;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs that call the web service outside the full sync: sending, online orders, balance, stock, check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OnlineTest {
    /**
     * Started in iniciar and closed in parar, which JUnit runs after each test even when the test
     * fails.
     */
    private TestServer server;
    /**
     * The Context and Activity handed to DAOs and tasks in tests that need no real screen.
     */
    private Activity activity;

    @Before
    public void iniciar() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void parar() {
        server.close();
    }

    @Test
    public void orcamentoEnviadoRecebeONumeroDoServidorEListaOnline() throws Exception {
        // sincronizar returns the company id, which the DAO queries and the task below use as
        // idEmp.
        String idEmp = TestSync.sincronizar(activity, server);
        // a quote (NUMERO 0) with the items and grades of the synced order 2, as TaskSalvarOrcamento stores one
        Pedido orcamento = PedidoDao.getInstance(activity).getPedido(2, idEmp);
        // Order 2's id is kept for reading its items, since the id is zeroed so the copy is
        // inserted as a new row; later lines read orcamento.getIdPedido() as the new row's id.
        int origem = orcamento.getIdPedido();
        orcamento.setIdPedido(0);
        orcamento.setNumero(0);
        orcamento.setOrcamento("T");
        PedidoDao.getInstance(activity).insert(orcamento);
        for (PedidoItem item : PedidoItemDao.getInstance(activity).getItensPedidoByNumero(origem)) {
            // The original item id is kept because its grades are looked up by it after the item's
            // own id is zeroed for the copy.
            int idItem = item.getIdPedidoItem();
            item.setIdPedidoItem(0);
            item.setNumero(orcamento);
            PedidoItemDao.getInstance(activity).insert(item);
            for (PedidoItemGrade grade : PedidoItemGradeDao.getInstance(activity).getListPedidoItemGradeFiltered(idItem)) {
                grade.setIdPedidoItemGrade(0);
                grade.setPedido(orcamento);
                grade.setSequencia(item);
                PedidoItemGradeDao.getInstance(activity).insert(grade);
            }
        }

        // Sends the new quote by its local id to the stub server's address.
        new TaskEnviarPedido(orcamento.getIdPedido(), server.address(), activity, idEmp, 0, TestSync.COD_USUARIO, null).execute();
        // Waits until the dialog no longer shows the "Aguarde, o aplicativo" progress text, that
        // is, the send has finished.
        TestSync.aguardar(() -> !TestSync.textoDoDialogo().contains("Aguarde, o aplicativo"));
        Pedido enviado = PedidoDao.getInstance(activity).getById(orcamento.getIdPedido());
        // The stub assigns number 3, the local row takes it, and its orcamento flag turns from "T"
        // to "F".
        assertEquals(3, enviado.getNumero());
        assertEquals("F", enviado.getOrcamento());
        assertTrue(ServidorWeb.linhas("PEDIDO").stream().anyMatch(p -> p.get("NUMERO").getAsInt() == 3 && p.get("CGC_CLIENTE").getAsString().equals("44555666000181")));

        ListPedidosActivity pedidos = Robolectric.buildActivity(ListPedidosActivity.class).setup().get();
        RecyclerView lista = pedidos.findViewById(R.id.rv_list);
        // Waits for three rows; "3\n" in textos matches a TextView whose text ends in 3.
        TestSync.aguardar(() -> lista.getAdapter() != null && lista.getChildCount() == 3);
        assertTrue(textos(lista).contains("3\n"));
        ListPedidosFragment fragmento = (ListPedidosFragment) pedidos.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's search mode must equal its online constant, so the rows came from the
        // server.
        assertEquals(fragmento.getPESQUISA_ONLINE(), fragmento.getMODO_PESQUISA());
    }

    @Test
    public void pedidoAbreOnlineComOsItens() throws Exception {
        // Only the company is registered, with no sync, so order 1 and its items can only come
        // from the server, as STATUS_ONLINE confirms.
        TestSync.cadastrarEmpresa(activity, server);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, new Intent().putExtra("NUMERO_PEDIDO", 1)).setup().get();
        PedidoViewModel dados = ViewModelProviders.of(tela).get(PedidoViewModel.class);
        TestSync.aguardar(() -> !dados.getItensPedido().isEmpty() && dados.getPedido().getNumero() == 1);
        assertEquals("STATUS_ONLINE", dados.getStatus());
        assertEquals("SAPATARIA CENTRAL LTDA", dados.getPedido().getCgcCliente().getRazaoSocial());
        assertEquals(24, dados.getItensPedido().get(0).getTotalPares());
        assertEquals(6, dados.getItensPedido().get(0).getGradePedido().size());
    }

    @Test
    public void saldoEmAbertoDoCliente() throws Exception {
        TestSync.sincronizar(activity, server);
        RecyclerView lista = Robolectric.buildActivity(ListClientesActivity.class).setup().get().findViewById(R.id.rv_list);
        TestSync.aguardar(() -> lista.getChildCount() > 0);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (textos(lista.getChildAt(i)).contains("SAPATARIA CENTRAL LTDA")) lista.getChildAt(i).findViewById(R.id.imgViewOptions).performClick();
        // Lets the popup menu show before the windows are scanned.
        shadowOf(getMainLooper()).idle();
        // The popup menu lives in its own window, not the activity's decor, so every root view is
        // searched and position 0 is clicked in any ListView found.
        for (View janela : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView menu = achar(janela, ListView.class);
            if (menu != null) menu.performItemClick(null, 0, 0);
        }
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("Valor em aberto:"));
        // The expected average delay grows with today's date, counted in days from a fixed due
        // date; 30 days after it the dialog must read "30 dias".
        long atraso = ChronoUnit.DAYS.between(LocalDate.of(2024, 11, 10), LocalDate.now());
        // The amount is formatted in the default locale, as the expected text is, so 2000.5
        // becomes "2,000.50" or "2.000,50" to match.
        assertTrue(TestSync.textoDoDialogo(), TestSync.textoDoDialogo().contains("Valor em aberto: R$ " + new DecimalFormat("#,##0.00").format(2000.5)));
        assertTrue(TestSync.textoDoDialogo().contains("Media de dias em atraso: " + atraso + " dias"));
    }

    @Test
    public void listaDeProdutosAtualizaOEstoque() throws Exception {
        String idEmp = TestSync.sincronizar(activity, server);
        // The stub's row 1 gets quantity 7 only after the sync, so a local 7 can only come from
        // the product list's refresh.
        ServidorWeb.alterar("ESTOQUE_DISPONIVEL", e -> e.get("idEstoqueDisponivel").getAsInt() == 1, e -> e.addProperty("quantidade", 7));
        int tabela;
        // Reads the local id of the price table with CODIGO 1 by raw SQL through
        // ControleSistemaDao's database, since the screen expects that id in tabelaPreco.
        try (Cursor c = ControleSistemaDao.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT idTABELA_PRECO_HD FROM TABELA_PRECO_HD WHERE CODIGO = 1", null)) {
            c.moveToFirst();
            tabela = c.getInt(0);
        }
        Intent intent = new Intent().putExtra("origemChamado", "ActPedido").putExtra("tabelaPreco", tabela);
        RecyclerView lista = Robolectric.buildActivity(ListProdutosAcitivity.class, intent).setup().get().findViewById(R.id.rv_list);
        TestSync.aguardar(() -> lista.getAdapter() != null);
        assertEquals(7, EstoqueDisponivelDao.getInstance(activity).getEstoqueDisponivel(1, idEmp).getQuantidade());
    }

    @Test
    public void checkinEnviado() throws Exception {
        Checkin checkin = new Checkin("33444555000181", 1, "17/12/2024 10:00:00", 1, "", "-23.55", "-46.63", "760");
        // Posted without any sync; the test waits for the dialog's OK button, then checks the
        // success message and that the stub stored LATITUDE as sent.
        new TaskPostCheckin(activity, server.address(), checkin).execute();
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("OK"));
        assertTrue(TestSync.textoDoDialogo().contains("Dados enviados com sucesso"));
        assertEquals("-23.55", ServidorWeb.linhas("CHECKIN").get(0).get("LATITUDE").getAsString());
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by a newline; unlike
     * printTexts, hidden views are included.
     */
    static String textos(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(textos(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Returns v itself when it matches, else the first match in depth-first order, or null when
     * none is found.
     */
    static <T extends View> T achar(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) return tipo.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T achado = achar(((ViewGroup) v).getChildAt(i), tipo);
            if (achado != null) return achado;
        }
        return null;
    }
}
