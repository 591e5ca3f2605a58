/*
 * Robolectric tests of the quotes tab of ActivityMain, run without a server on records seeded
 * straight through the DAOs. Setup stores one company, marks it current in the preferences
 * together with a representative email, and adds two clients and one model with one colour. It
 * then adds three Pedido rows, numbered 0, 0 and 55, plus a 12-pair item with one size-37 grade on
 * CALCADOS SILVA's quote. The tests expect only the two rows numbered 0 in the list. abrir, mostra
 * and clientes open the screen and read the client names shown, opcao taps a row's popup menu, and
 * dialogo takes the latest dialog, optionally typing into its input.
 */
package br.com.evvania.view.orcamentos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import br.com.evvania.TestDaos;
import br.com.evvania.TestSync;
import br.com.evvania.dao.*;
import br.com.evvania.models.database.*;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.ActPedido;
import br.com.evvania.view.clientes.ListClientesActivity;
import br.com.evvania.view.main.ActivityMain;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The quotes tab of ActivityMain (ListOrcamentosFragment): list, search, recovery, delete, copy, PDF. */
@RunWith(RobolectricTestRunner.class)
public class ListOrcamentosTest {
    /**
     * Application context shared by every DAO and preference call, so the seeded data and
     * ActivityMain see the same database.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private String idEmp;
    private Fornecedor souza;
    private Pedido orcamento;
    private PedidoDao pedidos;

    @Before
    public void seed() throws Exception {
        TestDaos.reset();
        pedidos = PedidoDao.getInstance(ctx);
        ControleSistema empresa = new ControleSistema();
        empresa.setNomeEmpresa("EMPRESA");
        ControleSistemaDao.getInstance(ctx).insert(empresa);
        // The id is read back from the inserted record and serves both as the preference value and
        // as the scope of the DAO queries.
        idEmp = String.valueOf(empresa.getIdControleSistema());
        // commit writes synchronously, so ActivityMain reads the current company and the
        // representative email when it opens.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_EMPRESA_ATUAL_id", idEmp)
                .putString("pref_key_cont_email", "repres@evvania.com.br").commit();
        Fornecedor silva = cliente("CALCADOS SILVA", empresa);
        souza = cliente("LOJA SOUZA", empresa);
        Modelos modelo = new Modelos();
        modelo.setModelo(100);
        modelo.setDescricao("SAPATILHA");
        ModelosDao.getInstance(ctx).insert(modelo);
        FichaTecnicaHD versao = new FichaTecnicaHD();
        versao.setFkModelos(modelo);
        versao.setNome("PRETO");
        FichaTecnicaHDDao.getInstance(ctx).insert(versao);
        // Kept as the quote the delete, copy and PDF tests act on; it is the first row of the
        // list.
        orcamento = pedido(silva, 0, 300.0, empresa);
        pedido(souza, 0, 120.0, empresa);
        // Number 55 stands for a quote already sent as an order, which the list leaves out.
        pedido(souza, 55, 80.0, empresa);
        PedidoItem item = new PedidoItem();
        item.setNumero(orcamento);
        item.setSequencia(1);
        item.setModelo(modelo);
        item.setVersao(versao);
        // These 12 pairs show in the row as "x 12" and are what the stock test expects to be
        // reserved for size 37.
        item.setTotalPares(12);
        PedidoItemDao.getInstance(ctx).insert(item);
        PedidoItemGrade grade = new PedidoItemGrade();
        grade.setPedido(orcamento);
        grade.setSequencia(item);
        grade.setTamanhoCalcado(37);
        grade.setQtePedida(12);
        grade.setQteVolume(12);
        grade.setModelo(modelo);
        grade.setVersao(versao);
        PedidoItemGradeDao.getInstance(ctx).insert(grade);
    }

    private Fornecedor cliente(String nome, ControleSistema empresa) throws Exception {
        Fornecedor f = new Fornecedor();
        f.setRazaoSocial(nome);
        f.setEMail(nome.replace(" ", ".").toLowerCase() + "@cliente.com");
        f.setIdEmpresa(empresa);
        FornecedorDao.getInstance(ctx).insert(f);
        return f;
    }

    private Pedido pedido(Fornecedor cliente, int numero, double valor, ControleSistema empresa) throws Exception {
        Pedido p = new Pedido();
        p.setCgcCliente(cliente);
        p.setNumero(numero);
        p.setValorPedido(valor);
        p.setDataCadastro("12/17/2024");
        p.setDataEntregaSolicitada("2025-01-20");
        p.setIdEmpresa(empresa);
        pedidos.insert(p);
        return p;
    }

    private static ActivityMain abrir() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_list);
        // Waiting for a laid-out child, not just an adapter, so mostra and opcao find row views.
        TestSync.aguardar(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return main;
    }

    /** The clients of the rows shown, once the list shows those. */
    private static void mostra(ActivityMain main, String... esperados) throws Exception {
        // When the wait ends in an AssertionError, the assertEquals reports the expected and shown
        // names side by side.
        try {
            TestSync.aguardar(() -> clientes(main).equals(List.of(esperados)));
        } catch (AssertionError e) {
            assertEquals(List.of(esperados), clientes(main));
        }
    }

    private static List<String> clientes(ActivityMain main) {
        RecyclerView rv = main.findViewById(R.id.rv_list);
        List<String> nomes = new java.util.ArrayList<>();
        // Only rows that currently have views are read, so the result covers the visible rows, not
        // every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++)
            nomes.add(((TextView) rv.getChildAt(i).findViewById(R.id.txtProduto)).getText().toString());
        return nomes;
    }

    /** Taps the row's options and the item of the popup menu it opens. */
    private static void opcao(ActivityMain main, int linha, int item) {
        RecyclerView rv = main.findViewById(R.id.rv_list);
        rv.getChildAt(linha).findViewById(R.id.imgViewOptions).performClick();
        shadowOf(getMainLooper()).idle();
        // The popup menu opens its own window; the last registered root view is taken as that
        // popup, and its ListView is searched for.
        String[] janelas = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = lista(WindowManagerGlobal.getInstance().getRootView(janelas[janelas.length - 1]));
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    private static ListView lista(View v) {
        // Depth-first search returning the first ListView found, or null when the tree holds none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = lista(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static MaterialDialog dialogo(String texto) {
        // Idling lets a dialog posted by the last click appear before it is fetched.
        shadowOf(getMainLooper()).idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // null skips typing, for confirmations that need no input.
        if (texto != null) d.getInputEditText().setText(texto);
        return d;
    }

    @Test
    public void listaOrcamentosEPesquisa() throws Exception {
        ActivityMain main = abrir();
        mostra(main, "CALCADOS SILVA", "LOJA SOUZA");
        RecyclerView rv = main.findViewById(R.id.rv_list);
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.txtValor)).getText().toString().matches("x 12 \\| R\\$ 300[.,]00"));
        Toolbar barra = main.findViewById(androidx.appcompat.R.id.action_bar);
        ((SearchView) barra.getMenu().findItem(R.id.action_search).getActionView()).setQuery("souza", false);
        mostra(main, "LOJA SOUZA");
    }

    @Test
    public void recuperaEDescartaOrcamentoInacabado() throws Exception {
        PedidoTemp temp = new PedidoTemp();
        temp.setCgcCliente(souza);
        temp.setIdEmpresa(orcamento.getIdEmpresa());
        PedidoTempDao.getInstance(ctx).insert(temp);

        ActivityMain main = abrir();
        // Opening with an unfinished PedidoTemp raises a prompt first; its negative button resumes
        // the quote in ActPedido with STATUS TEMP.
        dialogo(null).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals("TEMP", aberta.getStringExtra("STATUS"));
        ActPedido editor = Robolectric.buildActivity(ActPedido.class, aberta).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("LOJA SOUZA", ((TextView) editor.findViewById(R.id.lblAddCliente)).getText().toString());

        // A second opening raises the same prompt; typing DELETAR and confirming discards the
        // unfinished quote.
        abrir();
        dialogo("DELETAR").getActionButton(DialogAction.POSITIVE).performClick();
        PedidoTempDao temps = PedidoTempDao.getInstance(ctx);
        // The lookup returning id 0 is taken as the unfinished quote being gone.
        TestSync.aguardar(() -> temps.getPedidoTempByPrefId(idEmp).getIdPedido() == 0);
    }

    @Test
    public void excluiOrcamentoComItensEGrades() throws Exception {
        ActivityMain main = abrir();
        // Row 0 is CALCADOS SILVA's quote, the one holding the item and grade.
        opcao(main, 0, R.id.act_list_orcamentos_excluir_orcamento);
        dialogo("DELETAR").getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion runs asynchronously; the item and grade rows of the quote must be removed with
        // it.
        TestSync.aguardar(() -> pedidos.getById(orcamento.getIdPedido()) == null);
        assertEquals(0, PedidoItemDao.getInstance(ctx).getItensPedidoByNumero(orcamento.getIdPedido()).size());
        assertEquals(0, PedidoItemGradeDao.getInstance(ctx).getListPedidoItemGrade(orcamento.getIdPedido()).size());
        mostra(main, "LOJA SOUZA");
    }

    @Test
    public void copiaOrcamentoParaOutroCliente() throws Exception {
        ActivityMain main = abrir();
        opcao(main, 0, R.id.act_list_orcamentos_gerar_copia);
        // Confirming the copy opens the client list to pick the new owner.
        dialogo(null).getActionButton(DialogAction.POSITIVE).performClick();
        Intent escolha = shadowOf(main).getNextStartedActivity();
        ListClientesActivity lista = Robolectric.buildActivity(ListClientesActivity.class, escolha).setup().get();
        RecyclerView rv = lista.findViewById(R.id.rv_list);
        TestSync.aguardar(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        // Row 1 of the two clients is LOJA SOUZA, the owner the copy is checked against.
        rv.getChildAt(1).performClick();
        // The picked result is passed to ActivityMain by hand, as the two activities were built
        // separately.
        shadowOf(main).receiveResult(escolha, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        // The copy becomes a third quote.
        TestSync.aguardar(() -> pedidos.getListOrcamentos(idEmp).size() == 3);

        Pedido copia = pedidos.getPedidoLastID(idEmp);
        assertEquals(souza.getIdFornecedor(), copia.getCgcCliente().getIdFornecedor());
        assertEquals(300.0, copia.getValorPedido(), 0.001);
        List<PedidoItemGrade> grades = PedidoItemGradeDao.getInstance(ctx).getListPedidoItemGrade(copia.getIdPedido());
        assertEquals(1, grades.size());
        // The copied grade's item must point to the copy, not to the original quote.
        assertEquals(copia.getIdPedido(), grades.get(0).getSequencia().getNumero().getIdPedido());
        mostra(main, "CALCADOS SILVA", "LOJA SOUZA", "LOJA SOUZA");
    }

    @Test
    public void pdfDoOrcamentoVistoEEnviadoPorEmail() throws Exception {
        ComponentName leitor = new ComponentName("com.leitor", "com.leitor.Pdf");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(leitor);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(leitor, pdf);
        ActivityMain main = abrir();

        opcao(main, 0, R.id.act_list_orcamentos_enviar_pdf);
        TestSync.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent ver = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        // The first option opens the PDF itself through ACTION_VIEW.
        assertPdf(ver.getData());

        opcao(main, 0, R.id.act_list_orcamentos_enviar_email);
        TestSync.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Recipients are the client's email followed by the representative address from the
        // preferences.
        assertArrayEquals(new String[]{"calcados.silva@cliente.com", "repres@evvania.com.br"},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertPdf(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void assertPdf(Uri uri) throws Exception {
        // The file is shared under an authority equal to the package name, and its name does not
        // depend on the quote.
        assertEquals("br.com.evvania.sidimobile", uri.getAuthority());
        assertEquals("Orçamento.pdf", uri.getLastPathSegment());
        File pdf = new File(Environment.getExternalStorageDirectory(), "Android/data/br.com.evvania.sidimobile/files/pdf/Orçamento.pdf");
        // Every PDF file starts with the %PDF header, so these four bytes show real PDF content
        // was written.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
    }

    @Test
    public void estoqueReservadoSoPelosOrcamentosAbertos() throws Exception {
        ControleSistema empresa = ControleSistemaDao.getInstance(ctx).getById(Integer.parseInt(idEmp));
        // Stock checking turned on for the company, so opening the list recomputes stock reserved
        // for quotes.
        empresa.setValidarEstoqueDisponivel("T");
        ControleSistemaDao.getInstance(ctx).update(empresa);
        EstoqueDisponivelDao estoque = EstoqueDisponivelDao.getInstance(ctx);
        // Stock row 501 matches the seeded quote's size-37 grade.
        estoque.insert(new EstoqueDisponivel(501, "T", 100, 0, 0, "37", 20, 0, 0, empresa.getIdControleSistema(), "T"));
        // still reserved for a quote that has since been sent as order 55
        estoque.insert(new EstoqueDisponivel(502, "T", 100, 0, 0, "38", 20, 0, 4, empresa.getIdControleSistema(), "T"));
        // Only opening the list is needed to trigger the recalculation.
        abrir();
        // Row 501 carries the open quote's 12 pairs as temporary quantity, while row 502's earlier
        // reservation, held by no open quote, drops to 0.
        assertEquals(12, estoque.getEstoqueDisponivel(501, idEmp).getQuantidadeTemp());
        assertEquals(0, estoque.getEstoqueDisponivel(502, idEmp).getQuantidadeTemp());
    }
}
