/*
 * Robolectric tests of ActItemPedidoActivity, the screen that adds one product line to the quote
 * held in PedidoTemp. Setup resets the DAOs, starts the test server and puts one collective label
 * into its data. It then syncs through a bare AppCompatActivity and stores a PedidoTemp with the
 * company, payment condition 1 and price table 1, so the item screen has a quote to attach the
 * line to. Each test opens the screen through abrir, fills colour, boxes and sizes, saves through
 * the menu, and reads the stored PedidoItemTemp and PedidoItemGradeTemp rows back through the
 * DAOs. The server is closed after each test.
 */
package br.com.evvania.view.itempedido;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.TestDaos;
import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.dao.*;
import br.com.evvania.models.database.*;
import br.com.evvania.sidimobile.R;
import br.com.evvania.stubs.server.ServidorWeb;
import br.com.evvania.view.scanner.ScannerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Items of a quote (ActItemPedidoActivity) on synced data, with a PedidoTemp as ActPedido leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ActItemPedidoTest {
    private TestServer server;
    private Activity tela;
    /**
     * Company id returned by the sync; every DAO lookup in these tests is scoped by it.
     */
    private String idEmp;

    @Before
    public void sincronizar() throws Exception {
        TestDaos.reset();
        server = TestServer.start();
        // a label not yet used on any order, of the model's second colour
        ServidorWeb.inserir("ETIQUETA_COLETIVA", JsonParser.parseString("{codigo:5002, pedido:0, sequencia:0, fkModelo:1002,"
                + " fkVersao:2, dataBaixa:'', etiquetaColetivaDt:[{codigo:7, fkEtiquetaColetiva:5002, fkModelo:1002, fkVersao:2,"
                + " tamanho:'35', gradeEspecial:'', quantidade:12.0}]}").getAsJsonObject());
        tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        idEmp = TestSync.sincronizar(tela, server);
        PedidoTemp pedidoTemp = new PedidoTemp();
        pedidoTemp.setIdEmpresa(ControleSistemaDao.getInstance(tela).getControleSistema(idEmp));
        pedidoTemp.setFormaPagamento(CondicaoPagamentoDao.getInstance(tela).getCondicaoPagamento(1, idEmp));
        pedidoTemp.setTabelaPreco(TabelaPrecoHDDao.getInstance(tela).getTabelaPrecoHD(1, idEmp));
        PedidoTempDao.getInstance(tela).insert(pedidoTemp);
        // Dialogs raised during the sync are dropped, so the latest dialog a test reads is one its
        // own actions opened.
        ShadowDialog.reset();
    }

    @After
    public void parar() {
        server.close();
    }

    private ActItemPedidoActivity abrir(Intent intent) throws Exception {
        ActItemPedidoActivity a = Robolectric.buildActivity(ActItemPedidoActivity.class, intent).setup().get();
        // The size grid gets its adapter asynchronously; waiting for it keeps lista and tamanho
        // from laying out an empty list.
        TestSync.aguardar(() -> a.<RecyclerView>findViewById(R.id.rvGradeProduto).getAdapter() != null);
        return a;
    }

    /** The list laid out, so that its rows exist. */
    private static RecyclerView lista(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static TextView tamanho(Activity a, int linha) {
        // linha indexes the laid-out children, so it equals the adapter position only while every
        // row fits in the 1920-pixel height.
        return lista(a, R.id.rvGradeProduto).getChildAt(linha).findViewById(R.id.itemRowPedidoItemGradeEdtText);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<PedidoItemTemp> itens() throws Exception {
        return PedidoItemTempDao.getInstance(tela).getListPedidoItemTemp(idEmp);
    }

    @Test
    public void produtoComCorCaixasETamanhosGravaItemERecusaQuantidadeZeroOuAcimaDoEstoque() throws Exception {
        Modelos modelo = ModelosDao.getInstance(tela).getModelosByCodigo(1001, idEmp);
        ActItemPedidoActivity a = abrir(new Intent(tela, ActItemPedidoActivity.class)
                .putExtra("STATUS", "new").putExtra("ID_MODELOS", modelo.getIdModelos()));
        // Either separator is accepted because the currency text follows the device locale.
        assertTrue(texto(a, R.id.txtPrecoUnitario).matches("R\\$ 89[.,]90"));
        lista(a, R.id.rvCoresProduto).getChildAt(1).performClick();
        assertEquals("Cor: Caramelo", texto(a, R.id.txtCorSelecionada));
        // All six size fields emptied, so the first save finds no quantity at all.
        for (int i = 0; i < 6; i++) tamanho(a, i).setText("");

        // Saving with no sizes is refused: a dialog asks for quantities, the screen stays open and
        // nothing is stored.
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoItemSalvar);
        shadowOf(getMainLooper()).idle();
        assertTrue(TestSync.textoDoDialogo().startsWith("Informe a quantidade"));
        assertFalse(a.isFinishing());
        assertEquals(0, itens().size());

        // The box count is entered through an input dialog, and the label text follows the
        // confirmed value.
        a.findViewById(R.id.txtCaixas).performClick();
        MaterialDialog caixas = (MaterialDialog) ShadowDialog.getLatestDialog();
        caixas.getInputEditText().setText("2");
        caixas.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("2 Caixas", texto(a, R.id.txtCaixas));
        // 2 boxes of 61 ask 122 pairs of size 34 against 120 in stock; the last size, 36, is within it
        tamanho(a, 1).setText("61");
        tamanho(a, 3).setText("1");
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoItemSalvar);
        shadowOf(getMainLooper()).idle();
        assertTrue(TestSync.textoDoDialogo().startsWith("Sem estoque"));
        assertEquals(0, itens().size());
        // Per-box quantities are multiplied by the box count: 2 × 2 gives 4 pairs of size 34 and 1
        // × 2 gives 2 of size 36, 6 pairs in all, which the asserts below check.
        tamanho(a, 1).setText("2");
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoItemSalvar);
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        PedidoItemTemp item = itens().get(0);
        assertEquals("CARAMELO", item.getVersao().getNome());
        assertEquals(2.0, item.getQteCaixas(), 0);
        assertEquals(89.9, item.getPrecoUnit(), 0.001);
        assertEquals(6, item.getTotalPares());
        List<PedidoItemGradeTemp> grades = PedidoItemGradeTempDao.getInstance(tela).getListPedidoItemGrade(idEmp);
        // Only sizes with a quantity get a grade row, stored in size order: 34, then 36.
        assertEquals(2, grades.size());
        assertEquals(34, grades.get(0).getTamanhoCalcado());
        assertEquals(4, grades.get(0).getQtePedida());
        assertEquals(36, grades.get(1).getTamanhoCalcado());
        assertEquals(2, grades.get(1).getQtePedida());
    }

    @Test
    public void etiquetaLidaAdicionaItem() throws Exception {
        // The origem extra ActPedido makes the scanner send the label to the item screen rather
        // than to the catalogue.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(tela, ScannerActivity.class).putExtra("origem", "ActPedido")).setup().get();
        // The QR payload names label 5002, the one inserted in setup.
        scanner.handleResult(new Result("{\"codigo\":5002,\"type\":\"etiquetaColetiva\",\"fkModelo\":1002,\"fkVersao\":2,\"dataBaixa\":\"\"}",
                null, null, BarcodeFormat.QR_CODE));
        // The intent the scanner started is passed straight to abrir, so the screen opens with the
        // scanner's extras.
        ActItemPedidoActivity a = abrir(shadowOf(scanner).getNextStartedActivity());
        assertEquals("1002", texto(a, R.id.txtCodigoProduto));
        assertEquals("Cor: Branco", texto(a, R.id.txtCorSelecionada));
        // Row 2 of the grid is pre-filled with the label's 12 pairs.
        assertEquals("12", tamanho(a, 2).getText().toString());
        shadowOf(a).clickMenuItem(R.id.actMenuPedidoItemSalvar);
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        PedidoItemTemp item = itens().get(0);
        assertEquals(1002, item.getModelo().getModelo());
        assertEquals("BRANCO", item.getVersao().getNome());
        // The saved item keeps the label's code, and its single grade row is the label's size 35.
        assertEquals(5002, item.getCodigoEtiquetaColetiva());
        assertEquals(12, item.getTotalPares());
        assertEquals(35, PedidoItemGradeTempDao.getInstance(tela).getListPedidoItemGrade(idEmp).get(0).getTamanhoCalcado());
    }
}
