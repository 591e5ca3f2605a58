/*
 * Exercises the order and quote screen end to end. The seed holds one company, two users, one
 * client, one payment condition and a price table that prices model 100, colour 1 at 25.0 per
 * pair. Items go straight into the temporary item and grade tables, as the item screen would write
 * them, and the order screen shows them once the product picker's result comes back. The helpers
 * drive clicks, dialog choices and activity results, and idle the main looper after each step so
 * posted work finishes. A save moves the temporary rows into the stored quote, and the helper
 * waits for it until the activity finishes.
 */
package br.com.evvania.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import br.com.evvania.TestDaos;
import br.com.evvania.TestSync;
import br.com.evvania.dao.*;
import br.com.evvania.models.database.*;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.orcamentos.ListOrcamentosActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActPedidoTest {
    /**
     * The application context is shared by every DAO here, and seed resets the database behind it
     * before each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String idEmp;
    private Modelos modelo;
    private FichaTecnicaHD versao;
    private int idCliente;

    @Before
    public void seed() throws Exception {
        TestDaos.reset();
        ControleSistema empresa = new ControleSistema();
        empresa.setNomeEmpresa("EMPRESA");
        ControleSistemaDao.getInstance(ctx).insert(empresa);
        idEmp = String.valueOf(empresa.getIdControleSistema());
        // The current company and the user code are read from preferences. User code 1 is the one
        // the saved quote must record as its creator.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_EMPRESA_ATUAL_id", idEmp)
                .putString("pref_key_cod_usuario", "1").commit();
        // Users are inserted as 2 and then 1, so the creator check cannot pass just by taking the
        // first user row.
        for (int codigo : new int[]{2, 1}) {
            Usuario usuario = new Usuario();
            usuario.setCodUsuario(codigo);
            usuario.setIdEmpresa(empresa);
            UsuarioDao.getInstance(ctx).insert(usuario);
        }
        Fornecedor cliente = new Fornecedor();
        cliente.setRazaoSocial("CALCADOS SILVA");
        cliente.setIdEmpresa(empresa);
        FornecedorDao.getInstance(ctx).insert(cliente);
        idCliente = cliente.getIdFornecedor();
        CondicaoPagamento condicao = new CondicaoPagamento();
        condicao.setDescricao("30 DIAS");
        condicao.setIdEmpresa(empresa);
        CondicaoPagamentoDao.getInstance(ctx).insert(condicao);
        TabelaPrecoHD tabela = new TabelaPrecoHD();
        tabela.setNome("TABELA SUL");
        tabela.setBloqSidiMobile("N");
        tabela.setIdEmpresa(empresa);
        TabelaPrecoHDDao.getInstance(ctx).insert(tabela);
        modelo = new Modelos();
        modelo.setModelo(100);
        modelo.setDescricao("SAPATILHA");
        modelo.setIdEmpresa(empresa);
        ModelosDao.getInstance(ctx).insert(modelo);
        versao = new FichaTecnicaHD();
        versao.setFkModelos(modelo);
        versao.setVersao(1);
        versao.setNome("PRETO");
        versao.setIdEmpresa(empresa);
        FichaTecnicaHDDao.getInstance(ctx).insert(versao);
        TabelaPrecos precos = new TabelaPrecos();
        precos.setCodigoTabelaHd(tabela);
        precos.setCodigoModelo(modelo);
        precos.setIdEmpresa(empresa);
        TabelaPrecosDao.getInstance(ctx).insert(precos);
        TabelaPrecoCondicoes preco = new TabelaPrecoCondicoes();
        preco.setCodigoTabela(precos);
        preco.setCodigoPagto(condicao);
        // This unit price gives the expected totals: 12 + 6 = 18 pairs × 25.0 = 450.00.
        preco.setPrecoUnitario(25.0);
        preco.setIdEmpresa(empresa);
        TabelaPrecoCondicoesDao.getInstance(ctx).insert(preco);
    }

    private ActivityController<ActPedido> abrir(String status, int idPedido) {
        Intent intent = new Intent(ctx, ActPedido.class).putExtra("STATUS", status).putExtra("idPedido", idPedido);
        ActivityController<ActPedido> c = Robolectric.buildActivity(ActPedido.class, intent).setup();
        // setup() can return before posted loads have run; idling lets the screen finish reading
        // the order before the test touches it.
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** What ActItemPedidoActivity saves for one item: the item and one grade row. */
    private void adicionarItem(int sequencia, int pares) throws Exception {
        // Needs the company's temporary order row, so every caller opens the screen in NEW mode
        // before adding items.
        PedidoTemp pedidoTemp = PedidoTempDao.getInstance(ctx).getPedidoTempByPrefId(idEmp);
        PedidoItemTemp item = new PedidoItemTemp();
        item.setNumero(pedidoTemp);
        item.setSequencia(sequencia);
        item.setModelo(modelo);
        item.setVersao(versao);
        item.setTotalPares(pares);
        item.setIdEmpresa(pedidoTemp.getIdEmpresa());
        PedidoItemTempDao.getInstance(ctx).insert(item);
        PedidoItemGradeTemp grade = new PedidoItemGradeTemp();
        grade.setPedido(pedidoTemp);
        grade.setSequencia(item);
        // One grade row of size 37 carries all of the item's pairs, so the item total and the
        // grade total agree.
        grade.setTamanhoCalcado(37);
        grade.setQtePedida(pares);
        grade.setQteVolume(pares);
        grade.setModelo(modelo);
        grade.setVersao(versao);
        grade.setIdEmpresa(pedidoTemp.getIdEmpresa());
        PedidoItemGradeTempDao.getInstance(ctx).insert(grade);
    }

    private static MaterialDialog dialogo() {
        shadowOf(getMainLooper()).idle();
        // Returns the most recent dialog once posted work has run; callers assume it is a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void escolher(View botao, int posicao) {
        botao.performClick();
        MaterialDialog d = dialogo();
        // The selection goes straight to the list callback with a throwaway view, the same as a
        // tap on row posicao.
        d.onItemSelected(d, new View(d.getContext()), posicao, d.getItems().get(posicao), false);
        shadowOf(getMainLooper()).idle();
    }

    private static void voltar(Activity a, View botao, Intent resultado) {
        botao.performClick();
        // The screen must have started an activity for result. Its own intent is echoed back with
        // RESULT_OK and the given extras.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, resultado);
        shadowOf(getMainLooper()).idle();
    }

    private static void salvar(ActPedido a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoSalvar);
        // The save finishes asynchronously, so the helper waits until the activity is finishing.
        TestSync.aguardar(a::isFinishing);
    }

    /** A new quote with client, payment condition, price table and two items, saved. */
    private Pedido novoOrcamento() throws Exception {
        ActPedido a = abrir("NEW", 0).get();
        adicionarItem(1, 12);
        adicionarItem(2, 6);
        // The product picker returns no extras, because the items were already written directly to
        // the temporary tables.
        voltar(a, a.fabAddProduto, new Intent());
        // The client picker returns the client's id under idFornecedor.
        voltar(a, a.lblAddCliente, new Intent().putExtra("idFornecedor", idCliente));
        // Position 0 is correct for both dialogs, since only one payment condition and one price
        // table are seeded.
        escolher(a.btnPagamento, 0);
        escolher(a.btnTabelaPreco, 0);
        assertEquals("CALCADOS SILVA", a.lblAddCliente.getText().toString());
        assertEquals("30 DIAS", a.btnPagamento.getText().toString());
        assertEquals("18 pares", a.txtQuantidade.getText().toString());
        // The decimal separator may be a comma or a dot, so the check holds under either locale
        // format.
        assertTrue(a.txtValorTotal.getText().toString().matches("R\\$ 450[,.]00"));
        salvar(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Pedido> orcamentos = PedidoDao.getInstance(ctx).getListOrcamentos(idEmp);
        // Returns the single stored quote so that later tests can reopen it by its id.
        assertEquals(1, orcamentos.size());
        return orcamentos.get(0);
    }

    @Test
    public void novoOrcamentoSalvoApareceNaListaComTotal() throws Exception {
        Pedido pedido = novoOrcamento();
        assertEquals(2, PedidoItemDao.getInstance(ctx).getItensPedidoByNumero(pedido.getIdPedido()).size());
        assertEquals(2, PedidoItemGradeDao.getInstance(ctx).getListPedidoItemGrade(pedido.getIdPedido()).size());
        // A save empties the company's temporary item table.
        assertEquals(0, PedidoItemTempDao.getInstance(ctx).getListPedidoItemTemp(idEmp).size());
        assertEquals(1, pedido.getUsuarioCadastro().getCodUsuario());

        ListOrcamentosActivity lista = Robolectric.buildActivity(ListOrcamentosActivity.class).setup().get();
        RecyclerView rv = lista.findViewById(R.id.rv_list);
        // The list loads asynchronously, so the test waits for a first child and does not read an
        // empty RecyclerView.
        TestSync.aguardar(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        assertEquals(1, rv.getChildCount());
        View linha = rv.getChildAt(0);
        assertEquals("CALCADOS SILVA", ((TextView) linha.findViewById(R.id.txtProduto)).getText().toString());
        assertTrue(((TextView) linha.findViewById(R.id.txtValor)).getText().toString().matches(".*R\\$ 450[,.]00"));
    }

    @Test
    public void orcamentoEditadoGuardaAlteracao() throws Exception {
        Pedido original = novoOrcamento();
        ActPedido a = abrir("EDIT", original.getIdPedido()).get();
        assertEquals("CALCADOS SILVA", a.lblAddCliente.getText().toString());
        assertEquals(2, a.rvProdutos.getAdapter().getItemCount());
        // The second freight option is stored as "D". The other fields must come through the edit
        // unchanged.
        escolher(a.btnFrete, 1);
        salvar(a);
        List<Pedido> orcamentos = PedidoDao.getInstance(ctx).getListOrcamentos(idEmp);
        assertEquals(1, orcamentos.size());
        Pedido editado = orcamentos.get(0);
        assertEquals("D", editado.getFretePorConta());
        assertEquals("30 DIAS", editado.getFormaPagamento().getDescricao());
        // The edit changes only the freight, so the total stays at 18 × 25.0 = 450.0.
        assertEquals(450.0, editado.getValorPedido(), 0.001);
        assertEquals(2, PedidoItemGradeDao.getInstance(ctx).getListPedidoItemGrade(editado.getIdPedido()).size());

        // every item removed: the save is refused and the stored quote stays as it was
        ActPedido b = abrir("EDIT", editado.getIdPedido()).get();
        for (int i = 0; i < 2; i++) {
            // The list is measured and laid out by hand so it has child rows to long-press. After
            // the first removal, the remaining item is child 0 again.
            b.rvProdutos.measure(0, 0);
            b.rvProdutos.layout(0, 0, 1080, 1920);
            b.rvProdutos.getChildAt(0).findViewById(R.id.itemRowPedidoItem).performLongClick();
            dialogo().getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(b).clickMenuItem(R.id.actMenuPedidoSalvar);
        // The refused save shows a dialog about the zero quantity instead of finishing the
        // activity.
        TestSync.aguardar(() -> TestSync.textoDoDialogo().contains("quantidade zerada"));
        assertEquals(1, PedidoDao.getInstance(ctx).getListOrcamentos(idEmp).size());
        // The stored quote keeps both of its grade rows, because the refused save changed nothing.
        assertEquals(2, PedidoItemGradeDao.getInstance(ctx).getListPedidoItemGrade(editado.getIdPedido()).size());
    }

    @Test
    public void itemRemovidoSaiComSuasGrades() throws Exception {
        ActPedido a = abrir("NEW", 0).get();
        adicionarItem(1, 12);
        adicionarItem(2, 6);
        voltar(a, a.fabAddProduto, new Intent());
        a.rvProdutos.measure(0, 0);
        a.rvProdutos.layout(0, 0, 1080, 1920);
        // A long press on the row asks for removal, and the positive button confirms it. This
        // deletes the first item, sequence 1 with 12 pairs.
        a.rvProdutos.getChildAt(0).findViewById(R.id.itemRowPedidoItem).performLongClick();
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        List<PedidoItemTemp> itens = PedidoItemTempDao.getInstance(ctx).getListPedidoItemTemp(idEmp);
        assertEquals(1, itens.size());
        // The remaining item keeps sequence 2; removal does not renumber sequences.
        assertEquals(2, itens.get(0).getSequencia());
        List<PedidoItemGradeTemp> grades = PedidoItemGradeTempDao.getInstance(ctx).getListPedidoItemGrade(idEmp);
        assertEquals(1, grades.size());
        // The remaining grade points to the remaining item, which shows that the removed item's
        // grade left with it.
        assertEquals(itens.get(0).getIdPedidoItem(), grades.get(0).getSequencia().getIdPedidoItem());
        // 18 − 12 leaves 6 pairs in the total shown.
        assertEquals("6 pares", a.txtQuantidade.getText().toString());
    }

    @Test
    public void salvarSemClienteRecusado() throws Exception {
        ActPedido a = abrir("NEW", 0).get();
        adicionarItem(1, 12);
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoSalvar);
        // With no client, the save stops at validation: the activity stays open, a message is
        // shown and nothing is stored.
        assertFalse(a.isFinishing());
        assertEquals("Selecione o cliente do orçamento antes de salvar", dialogo().getContentView().getText().toString());
        assertEquals(0, PedidoDao.getInstance(ctx).getListOrcamentos(idEmp).size());
    }
}
