/*
 * Robolectric tests of the catalogue tab of ActivityMain on data synced from the test server,
 * which keeps running so that product photos can load from it. Setup resets the DAOs, syncs and
 * clears the dialogs the sync raised. catalogo opens ActivityMain on the products tab, and lista
 * waits for a list's adapter and lays it out tall enough for every row to exist. One test follows
 * search into product details, colour choice and a full-size photo; the other opens a product from
 * a scanned collective label.
 */
package br.com.evvania.view.produtos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.TestDaos;
import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.ActModelos;
import br.com.evvania.view.ActModelosImage;
import br.com.evvania.view.main.ActivityMain;
import br.com.evvania.view.scanner.ScannerActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.synnapps.carouselview.CarouselView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The catalogue tab of ActivityMain on synced data: list, search, details, photos, a scanned label. */
@RunWith(RobolectricTestRunner.class)
public class ProdutosTest {
    private TestServer server;
    private Activity tela;

    @Before
    public void sincronizar() throws Exception {
        TestDaos.reset();
        server = TestServer.start();
        tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestSync.sincronizar(tela, server);
        ShadowDialog.reset();
    }

    @After
    public void parar() {
        server.close();
    }

    /** The list laid out once it has its adapter, so that its rows exist. */
    private static RecyclerView lista(Activity a, int id) throws Exception {
        RecyclerView rv = a.findViewById(id);
        // The adapter is set asynchronously; laying out before it exists would leave the list
        // empty.
        TestSync.aguardar(() -> rv.getAdapter() != null);
        rv.measure(0, 0);
        // The 10000-pixel height lets every row get a view, so getChildCount equals the item
        // count.
        rv.layout(0, 0, 1080, 10000);
        return rv;
    }

    private static ActivityMain catalogo() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_produtos);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogoBuscaEDetalhesComCoresEFotos() throws Exception {
        ActivityMain main = catalogo();
        assertEquals("Produtos", main.getSupportActionBar().getTitle());
        // All five synced products are listed before any search.
        assertEquals(5, lista(main, R.id.rv_list).getChildCount());
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("sapat", false);
        // The search filters asynchronously, so the test waits for the two matching items.
        TestSync.aguardar(() -> main.<RecyclerView>findViewById(R.id.rv_list).getAdapter().getItemCount() == 2);
        // Laid out again so the child views match the filtered items.
        RecyclerView rv = lista(main, R.id.rv_list);
        assertEquals("SAPATÊNIS COURO", ((TextView) rv.getChildAt(0).findViewById(R.id.txtDescricao)).getText().toString());

        // The add button opens ActModelos for that product.
        rv.getChildAt(0).findViewById(R.id.btnAdicionar).performClick();
        ActModelos modelo = Robolectric.buildActivity(ActModelos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("2001", texto(modelo, R.id.actModelosInfoTxtCodigo));
        assertEquals("PRETO", texto(modelo, R.id.actModelosInfoTxtCor));
        assertEquals("PASSO LEVE CASUAL", texto(modelo, R.id.actModelosInfoTxtMarca));
        assertEquals("CAIXA 12 PARES 37 A 42", texto(modelo, R.id.actModelosInfoTxtGrade));
        RecyclerView cores = lista(modelo, R.id.actModelosPrecoListCores);
        assertEquals(2, cores.getAdapter().getItemCount());
        // Picking the second colour switches the colour shown on the details screen.
        cores.getChildAt(1).performClick();
        assertEquals("CARAMELO", texto(modelo, R.id.actModelosInfoTxtCor));

        // The carousel's first child is taken as the container of the photo views.
        ViewGroup fotos = (ViewGroup) ((CarouselView) modelo.findViewById(R.id.carouselView)).getChildAt(0);
        fotos.getChildAt(0).performClick();
        Intent ampliar = shadowOf(modelo).getNextStartedActivity();
        // The photo URL is built from the server, the model code 2001 and version 2, the colour
        // just picked.
        assertEquals("http://127.0.0.1:8080/img/colecao/2001-2/1.jpg", ampliar.getStringExtra("uri"));
        ActModelosImage imagem = Robolectric.buildActivity(ActModelosImage.class, ampliar).setup().get();
        ImageView grande = imagem.findViewById(R.id.imageView);
        // The image loads asynchronously from the server.
        TestSync.aguardar(() -> grande.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) grande.getDrawable()).getBitmap().getWidth()); // the server's photo
    }

    @Test
    public void etiquetaLidaNoCatalogoAbreOProduto() throws Exception {
        ActivityMain main = catalogo();
        lista(main, R.id.rv_list);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // Scanning from the catalogue passes origem ActMain, so the label opens product details
        // rather than the item screen.
        Intent leitor = shadowOf(main).getNextStartedActivity();
        assertEquals("ActMain", leitor.getStringExtra("origem"));
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, leitor).setup().get();
        // Label 5001 names model 1001, the product the details screen must show.
        scanner.handleResult(new Result("{\"codigo\":5001,\"type\":\"etiquetaColetiva\",\"fkModelo\":1001,\"fkVersao\":1,\"dataBaixa\":\"\"}",
                null, null, BarcodeFormat.QR_CODE));
        ActModelos modelo = Robolectric.buildActivity(ActModelos.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("1001", texto(modelo, R.id.actModelosInfoTxtCodigo));
        assertEquals("SANDÁLIA TIRAS", texto(modelo, R.id.actModelosInfoTxtDescricao));
    }
}
