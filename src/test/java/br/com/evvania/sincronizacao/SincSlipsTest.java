/*
 * Runs single sync steps, and one REST client, against the replacement web service on a free port,
 * calling onPreExecute and doInBackground by hand on the test thread. preparar calls
 * TestDaos.reset, starts the server, and seeds one company along with the preferences the steps
 * read. Each test then adds local rows, edits the server's lists through ServidorWeb, runs one
 * step and checks the local tables. One test instead opens ListProdutosAcitivity and waits for the
 * stock row that the screen's own work writes.
 */
package br.com.evvania.sincronizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.com.evvania.TestDaos;
import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.GrupoClienteDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.dao.RedeClienteDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecoHDDao;
import br.com.evvania.dao.TabelaPrecosDao;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.EstoqueDisponivel;
import br.com.evvania.models.database.GrupoCliente;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.models.database.RedeCliente;
import br.com.evvania.models.database.TabelaPrecoCondicoes;
import br.com.evvania.models.database.TabelaPrecoHD;
import br.com.evvania.models.database.TabelaPrecos;
import br.com.evvania.rest.sidiapi.PedidoREST;
import br.com.evvania.stubs.server.ServidorWeb;
import br.com.evvania.view.produtos.ListProdutosAcitivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One sync step at a time, against the replacement web service (its onPostExecute, the next step, is not run). */
@RunWith(RobolectricTestRunner.class)
public class SincSlipsTest {

    /**
     * The host:port of the server started for this test; every step receives it as its address.
     */
    private String servidor;
    private Activity tela;
    private ControleSistema empresa;
    /**
     * The company's generated id as text, the form that the steps and the DAO lookups take.
     */
    private String idEmp;

    @Before
    public void preparar() throws Exception {
        TestDaos.reset();
        // any free port: the fixed one of TestServer may be taken by another run on this machine
        servidor = "127.0.0.1:" + ServidorWeb.iniciar(0);
        // A started plain Activity is the context that every step and DAO receives.
        tela = Robolectric.buildActivity(Activity.class).setup().get();
        empresa = new ControleSistema();
        empresa.setValidarEstoqueDisponivel("T");
        ControleSistemaDao.getInstance(tela).insert(empresa);
        idEmp = String.valueOf(empresa.getIdControleSistema());
        // commit writes synchronously, so the steps run right after this see the company id, the
        // server address, the user code and pref_key_cgc_representante.
        PreferenceManager.getDefaultSharedPreferences(tela).edit().putString("pref_EMPRESA_ATUAL_id", idEmp)
                .putString("pref_key_servidor", servidor).putString("pref_key_cod_usuario", "1")
                .putString("pref_key_cgc_representante", "22333444000181").commit();
    }

    @After
    public void parar() {
        // Stops the server started in preparar.
        ServidorWeb.parar();
    }

    @Test
    public void redeEGrupoAtualizamALinhaDoSeuCodigo() throws Exception {
        RedeClienteDao redes = RedeClienteDao.getInstance(tela);
        // Code 7 is inserted before code 1, so the row holding code 1 is not the first one stored.
        // The assertions pass only if the step matches rows by code.
        for (int codigo : new int[]{7, 1}) redes.insert(new RedeCliente(0, codigo, "ANTIGA", empresa));
        SincRedeCliente rede = new SincRedeCliente(tela, servidor, 1, idEmp);
        rede.onPreExecute();
        rede.doInBackground();
        // Code 1 takes the server's name, while code 7, checked next, must keep "ANTIGA".
        assertEquals("REDE CAL\u00c7ADOS UNIDOS", redes.getRedeCliente(1, idEmp).getNome());
        assertEquals("ANTIGA", redes.getRedeCliente(7, idEmp).getNome());

        GrupoClienteDao grupos = GrupoClienteDao.getInstance(tela);
        // Groups use the same layout, codes 2 then 1, but here both rows must take the server's
        // names.
        for (int codigo : new int[]{2, 1}) grupos.insert(new GrupoCliente(0, codigo, "ANTIGO", null, empresa));
        SincGrupoCliente grupo = new SincGrupoCliente(tela, servidor, 1, idEmp);
        grupo.onPreExecute();
        grupo.doInBackground();
        assertEquals("LOJAS DE RUA", grupos.getGrupoClienteByCodigo(1, idEmp).getNome());
        assertEquals("LOJAS DE SHOPPING", grupos.getGrupoClienteByCodigo(2, idEmp).getNome());
    }

    /** Local: row 1 and a row with id 0; the server adds a row with id 0 of its own. */
    private EstoqueDisponivelDao estoqueComLinhasLocais() throws Exception {
        EstoqueDisponivelDao estoque = EstoqueDisponivelDao.getInstance(tela);
        // Local row with id 1, size 33 and quantity 5; the tests expect the step to change the
        // quantity to 120.
        estoque.insert(new EstoqueDisponivel(1, "T", 1001, 1, 2025, "33", 5, 0, 0, empresa.getIdControleSistema(), "T"));
        // Passed with id 0 and size 44.
        estoque.insert(new EstoqueDisponivel(0, "T", 1001, 1, 2025, "44", 3, 0, 0, empresa.getIdControleSistema(), "T"));
        JsonObject nova = new JsonObject();
        // The server-side row also has id 0, and it has a size, 45, that no local row has, so it
        // can only arrive as a new local row.
        nova.addProperty("idEstoqueDisponivel", 0);
        nova.addProperty("ativo", "T");
        nova.addProperty("modelo", 1001);
        nova.addProperty("versao", 1);
        nova.addProperty("tamanhoCalcado", "45");
        nova.addProperty("quantidade", 77);
        // Added to the server's ESTOQUE_DISPONIVEL list through ServidorWeb before any step runs.
        ServidorWeb.inserir("ESTOQUE_DISPONIVEL", nova);
        return estoque;
    }

    @Test
    public void estoqueGuardaAsLinhasNovasDoServidor() throws Exception {
        EstoqueDisponivelDao estoque = estoqueComLinhasLocais();
        SincEstoqueDisponivel sinc = new SincEstoqueDisponivel(tela, servidor, 1, idEmp);
        sinc.onPreExecute();
        sinc.doInBackground();
        // Row 1 now has the server's quantity, a row with id 2 must exist, and the size-45 row
        // must carry the server's 77.
        assertEquals(120, estoque.getEstoqueDisponivel(1, idEmp).getQuantidade());
        assertNotNull(estoque.getEstoqueDisponivel(2, idEmp));
        assertEquals(77, estoque.getEstoqueDisponivel(1001, 1, 45, idEmp).getQuantidade());
    }

    @Test
    public void estoqueDaListaDeProdutosGuardaALinhaDoServidor() throws Exception {
        EstoqueDisponivelDao estoque = estoqueComLinhasLocais();
        Modelos modelo = new Modelos();
        modelo.setModelo(1001);
        modelo.setIdEmpresa(empresa);
        // Seeds model 1001, a price table and a price row linking the two; the product list is
        // then opened with this data for table 1, coming from ActPedido.
        ModelosDao.getInstance(tela).insert(modelo);
        TabelaPrecoHD tabela = new TabelaPrecoHD(0, 1, "TABELA", "N", empresa);
        TabelaPrecoHDDao.getInstance(tela).insert(tabela);
        TabelaPrecosDao.getInstance(tela).insert(new TabelaPrecos(0, 1, tabela, modelo, null, empresa));
        Intent abrir = new Intent(tela, ListProdutosAcitivity.class).putExtra("origemChamado", "ActPedido")
                .putExtra("tabelaPreco", tabela.getIdTabelaPrecoHd());
        // Only the screen is started; the stock row is expected to come from work the screen
        // starts on its own.
        Robolectric.buildActivity(ListProdutosAcitivity.class, abrir).setup();
        // Polls up to 100 times, idling the main looper and sleeping 100 ms each time, about 10 s
        // in all, until the size-45 row appears. The assertion below fails if it never does.
        for (int i = 0; i < 100 && estoque.getEstoqueDisponivel(1001, 1, 45, idEmp) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(77, estoque.getEstoqueDisponivel(1001, 1, 45, idEmp).getQuantidade());
    }

    @Test
    public void tabelaDePrecoVaziaNaPrimeiraSincronizacao() {
        // Every server price table is removed, so the step receives an empty list.
        ServidorWeb.excluir("TABELA_PRECOS_HD", linha -> true);
        SincTabelaPrecoHD sinc = new SincTabelaPrecoHD(tela, servidor, 1, idEmp);
        sinc.onPreExecute();
        // doInBackground returns an array whose second entry is the outcome; an empty server list
        // must give this marker.
        assertEquals("ListaVaziaPrimeiraSincronizacao", sinc.doInBackground()[1]);
    }

    @Test
    public void tabelasDePrecoExcluidasLevamTodasAsSuasCondicoes() throws Exception {
        TabelaPrecoHDDao hds = TabelaPrecoHDDao.getInstance(tela);
        TabelaPrecoCondicoesDao condicoes = TabelaPrecoCondicoesDao.getInstance(tela);
        // Table code 1 stays. Tables 8 and 9 each get one price row, codes 80 and 81, and one
        // condition row on that price row.
        hds.insert(new TabelaPrecoHD(0, 1, "TABELA", "N", empresa));
        TabelaPrecoCondicoes[] precos = new TabelaPrecoCondicoes[2];
        for (int i = 0; i < 2; i++) {
            TabelaPrecoHD removida = new TabelaPrecoHD(0, 8 + i, "REMOVIDA", "N", empresa);
            hds.insert(removida);
            TabelaPrecos linha = new TabelaPrecos(0, 80 + i, removida, null, null, empresa);
            TabelaPrecosDao.getInstance(tela).insert(linha);
            precos[i] = new TabelaPrecoCondicoes(0, linha, null, 10.0, 10.0, empresa);
            condicoes.insert(precos[i]);
        }
        JsonObject outra = new JsonObject();
        outra.addProperty("CODIGO", 3);
        // The server gets a table with code 3 and then has it removed again, before the step runs.
        ServidorWeb.inserir("TABELA_PRECOS_HD", outra);
        ServidorWeb.excluir("TABELA_PRECOS_HD", linha -> linha.get("CODIGO").getAsInt() == 3);
        SincTabelaPrecoHD sinc = new SincTabelaPrecoHD(tela, servidor, 1, idEmp);
        sinc.onPreExecute();
        // The step must end with RESULT_OK and must take the condition rows of both tables 8 and 9
        // with it, not only the first.
        assertEquals("RESULT_OK", sinc.doInBackground()[1]);
        assertNull(condicoes.getById(precos[0].getIdTabelaPrecoCondicoes()));
        assertNull(condicoes.getById(precos[1].getIdTabelaPrecoCondicoes()));
    }

    @Test
    public void condicoesSemTabelaDePrecoLocalNaoSeRepetem() throws Exception {
        CondicaoPagamento aVista = new CondicaoPagamento();
        aVista.setCodigo(1);
        aVista.setIdEmpresa(empresa);
        CondicaoPagamentoDao.getInstance(tela).insert(aVista);
        TabelaPrecoCondicoesDao condicoes = TabelaPrecoCondicoesDao.getInstance(tela);
        // A condition row with no price table, tied only to the payment condition with code 1.
        condicoes.insert(new TabelaPrecoCondicoes(0, null, aVista, 10.0, 10.0, empresa));
        SincTabelaPrecoCondicoes sinc = new SincTabelaPrecoCondicoes(tela, servidor, 1, idEmp);
        sinc.onPreExecute();
        assertEquals("RESULT_OK", sinc.doInBackground()[1]);
        // After the step, the table must hold exactly one row in all.
        assertEquals(1, DatabaseUtils.queryNumEntries(condicoes.getReadableDatabase(), "TABELA_PRECO_CONDICOES"));
    }

    @Test
    public void recargaDosPedidosGuardaOsItensDosOrcamentos() throws Exception {
        PedidoItemDao itens = PedidoItemDao.getInstance(tela);
        PedidoItemGradeDao grades = PedidoItemGradeDao.getInstance(tela);
        Pedido[] pedidos = new Pedido[2];
        // Two orders, numbers 0 and 1, each with one item and one grade row tied to both the order
        // and the item.
        for (int numero = 0; numero < 2; numero++) {
            pedidos[numero] = new Pedido();
            pedidos[numero].setNumero(numero);
            pedidos[numero].setIdEmpresa(empresa);
            PedidoDao.getInstance(tela).insert(pedidos[numero]);
            PedidoItem item = new PedidoItem();
            item.setNumero(pedidos[numero]);
            item.setIdEmpresa(empresa);
            itens.insert(item);
            PedidoItemGrade grade = new PedidoItemGrade();
            grade.setPedido(pedidos[numero]);
            grade.setSequencia(item);
            grade.setIdEmpresa(empresa);
            grades.insert(grade);
        }
        // Order 1 is removed on the server before the reload.
        ServidorWeb.excluir("PEDIDO", linha -> linha.get("NUMERO").getAsInt() == 1);
        // Calls the REST client directly, with no sync step around it.
        new PedidoREST().getJson(servidor, tela, idEmp, "01.01.1889:00:00:00");
        // Order 0 keeps its item and its grade, while order 1, which is gone from the server,
        // loses both.
        assertEquals(1, itens.getItensPedidoByNumero(pedidos[0].getIdPedido()).size());
        assertEquals(1, grades.getListPedidoItemGrade(pedidos[0].getIdPedido()).size());
        assertTrue(itens.getItensPedidoByNumero(pedidos[1].getIdPedido()).isEmpty());
        assertTrue(grades.getListPedidoItemGrade(pedidos[1].getIdPedido()).isEmpty());
    }
}
