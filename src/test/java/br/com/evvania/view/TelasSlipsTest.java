/*
 * Covers the photo carousel on the product screen and the size chips in an order item row. Each
 * test starts on a reset database with one empty company set as current and a collection
 * repository folder name in preferences. The photo helper stores one model with one colour,
 * optionally copies image files into a folder, and opens the product screen for that model. The
 * chip test binds an adapter directly to an item held in memory, with no database involved.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import br.com.evvania.TestDaos;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.pedido.adapters.PedidoItensAdapter;

import com.google.android.material.chip.Chip;
import com.synnapps.carouselview.CarouselView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TelasSlipsTest {

    private Activity tela;
    private ControleSistema empresa;

    @Before
    public void empresa() throws Exception {
        TestDaos.reset();
        // A bare activity supplies the context for the DAOs, the preferences and view inflation in
        // every test.
        tela = Robolectric.buildActivity(Activity.class).setup().get();
        empresa = new ControleSistema();
        ControleSistemaDao.getInstance(tela).insert(empresa);
        PreferenceManager.getDefaultSharedPreferences(tela).edit()
                .putString("pref_EMPRESA_ATUAL_id", String.valueOf(empresa.getIdControleSistema()))
                .putString("pref_key_repositorio_colecao", "colecao").commit();
    }

    /** Opens model 1001 colour 1 with, when salvas, its four photos saved on the device. */
    private ViewPager fotosDoProduto(boolean salvas) throws Exception {
        Modelos modelo = new Modelos();
        modelo.setModelo(1001);
        modelo.setIdEmpresa(empresa);
        ModelosDao.getInstance(tela).insert(modelo);
        FichaTecnicaHD versao = new FichaTecnicaHD();
        versao.setFkModelos(modelo);
        versao.setVersao(1);
        versao.setBloqPedSidi("S");
        versao.setIdEmpresa(empresa);
        FichaTecnicaHDDao.getInstance(tela).insert(versao);
        // The folder is built as Files/colecao/1001-1: the repository name, then the model number
        // and the colour version joined by a hyphen.
        File pasta = new File(Environment.getExternalStorageDirectory(), "Android/data/" + tela.getPackageName() + "/Files/colecao/1001-1");
        pasta.mkdirs();
        // When salvas is false, the loop body never runs and the folder stays empty. When it is
        // true, the loop copies 1.jpg through 4.jpg.
        for (int i = 1; salvas && i < 5; i++) Files.copy(Paths.get("stubs/server/placeholder.jpg"), new File(pasta, i + ".jpg").toPath());
        ActModelos produto = Robolectric.buildActivity(ActModelos.class,
                new Intent().putExtra("Modelo", modelo.getIdModelos())).setup().get();
        // The carousel's first child is the ViewPager that holds the pages.
        return (ViewPager) ((CarouselView) produto.findViewById(R.id.carouselView)).getChildAt(0);
    }

    @Test
    public void produtoTemAsQuatroFotos() throws Exception {
        // Four pages exist even with no files saved, so the page count does not depend on what is
        // on disk.
        assertEquals(4, fotosDoProduto(false).getAdapter().getCount());
    }

    /** Decoding a file needs native graphics and, on JDK 17, --add-opens java.base/java.io (pom: surefire argLine). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoSalvaNoAparelhoApareceJa() throws Exception {
        // Only the first page is checked, and its image must already be set once the screen has
        // opened.
        assertNotNull(((ImageView) fotosDoProduto(true).getChildAt(0).findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void tamanhosDoItemComCantoDoTamanhoCaption() {
        PedidoItem item = new PedidoItem();
        PedidoItemGrade grade = new PedidoItemGrade();
        grade.setTamanhoCalcado(37);
        grade.setQtePedida(6);
        // The grade is added through the item's own list, so the adapter sees exactly one size
        // row.
        item.getGradePedido().add(grade);
        PedidoItensAdapter adapter = new PedidoItensAdapter(tela, Collections.singletonList(item));
        PedidoItensAdapter.ViewHolderPedidoItemTemp linha = adapter.onCreateViewHolder(new FrameLayout(tela), 0);
        adapter.onBindViewHolder(linha, 0);
        Chip tamanho = (Chip) linha.getChipGroup().getChildAt(0);
        // The chip text is the size, a slash and the quantity, so 37 and 6 give "37/6".
        assertEquals("37/6", tamanho.getText().toString());
        // The 0.01 tolerance allows for the float conversion of the dimension.
        assertEquals(tela.getResources().getDimension(R.dimen.caption), tamanho.getChipCornerRadius(), 0.01f);
    }
}
