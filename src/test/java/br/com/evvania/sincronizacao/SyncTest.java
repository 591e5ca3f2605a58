package br.com.evvania.sincronizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import br.com.evvania.TestServer;
import br.com.evvania.TestSync;
import br.com.evvania.dao.ControleSistemaDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private TestServer server;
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
    public void sincronizacaoPreencheAsTabelas() throws Exception {
        String idEmpresa = TestSync.sincronizar(activity, server);
        SQLiteDatabase db = ControleSistemaDao.getInstance(activity).getReadableDatabase();
        assertEquals(4, contar(db, "FORNECEDOR WHERE CODIGO BETWEEN 101 AND 104"));
        assertEquals(5, contar(db, "MODELOS"));
        assertTrue(contar(db, "TABELA_PRECO_CONDICOES") > 0);
        assertEquals(2, contar(db, "PEDIDO"));
        assertTrue(contar(db, "PEDIDO_ITEM_GRADE") > 0);
    }

    static int contar(SQLiteDatabase db, String tabela) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tabela, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
