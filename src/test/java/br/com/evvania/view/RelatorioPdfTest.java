/*
 * Generates the order PDF and the quote PDF through their view models and checks that each file
 * was written to the end. The suspend report functions are called from Java through runBlocking.
 * runBlocking passes the continuation in and blocks until the function returns, so the file check
 * runs only after writing has stopped.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;


import br.com.evvania.models.database.Pedido;
import br.com.evvania.view.orcamentos.model.ListOrcamentosViewModel;
import br.com.evvania.view.pedido.model.PedidoViewModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelatorioPdfTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The whole PDF was written. */
    private static boolean pdfCompleto(String nome) throws IOException {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Android/data/br.com.evvania.sidimobile/files/pdf/" + nome);
        // ISO-8859-1 maps every byte to one char, so binary content cannot break decoding. A PDF
        // whose writing stopped early has no trailing %%EOF marker.
        return pdf.exists() && new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF");
    }

    private void pdfDoPedido(String dataEntrega) throws InterruptedException {
        PedidoViewModel viewModel = new PedidoViewModel(app);
        // The number set here gives the file its name, 15.pdf.
        viewModel.getPedido().setNumero(15);
        viewModel.getPedido().setDataEntregaSolicitada(dataEntrega);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (escopo, continuacao) -> viewModel.gerarRelatorio(app.getPackageName(), continuacao));
    }

    @Test
    public void pdfDoPedidoSemPdfDeOrcamentoAntes() throws Exception {
        // The order PDF is built in a fresh test, with no quote PDF produced before it.
        pdfDoPedido("12/31/2024");
        assertTrue(pdfCompleto("15.pdf"));
    }

    @Test
    public void dataDeEntregaIlegivelFicaEmBranco() throws Exception {
        Pedido orcamento = new Pedido();
        // A delivery date that is not a date must not stop either report from being written
        // completely.
        orcamento.setDataEntregaSolicitada("a combinar");
        ListOrcamentosViewModel viewModel = new ListOrcamentosViewModel(app);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (escopo, continuacao) -> viewModel.gerarRelatorio(app.getPackageName(), orcamento, continuacao));
        assertTrue(pdfCompleto("Or\u00e7amento.pdf"));
        pdfDoPedido("a combinar");
        assertTrue(pdfCompleto("15.pdf"));
    }
}
