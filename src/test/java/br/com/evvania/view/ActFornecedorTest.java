/*
 * Exercises the client screens: ListClientesActivity opening ActFornecedor, the form saving a new
 * client with a partner, the form refusing a CNPJ that is already stored, and the form saving an
 * edit. seed gives every test a company, its id in the preferences, the state SP and the city SAO
 * PAULO. preencher and salvar drive the form, and esperar idles the main looper between checks.
 * Results between activities are passed by hand with receiveResult, because Robolectric only
 * records the intents of started activities.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import br.com.evvania.TestDaos;
import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.SociosDao;
import br.com.evvania.dao.UfDao;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Fornecedor;
import br.com.evvania.models.database.Uf;
import br.com.evvania.sidimobile.R;
import br.com.evvania.view.clientes.ListClientesActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActFornecedorTest {

    private String idEmp;
    private Cidade cidade;

    @Before
    public void seed() throws Exception {
        TestDaos.reset();
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        ControleSistema empresa = new ControleSistema();
        empresa.setNomeEmpresa("EMPRESA");
        empresa.setCnpj("11222333000181");
        ControleSistemaDao.getInstance(ctx).insert(empresa);
        idEmp = String.valueOf(empresa.getIdControleSistema());
        // Stored with commit, so the value is written before the activities start.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_EMPRESA_ATUAL_id", idEmp).commit();
        Uf uf = new Uf();
        uf.setSiglaUf("SP");
        uf.setIdEmpresa(empresa);
        UfDao.getInstance(ctx).insert(uf);
        cidade = new Cidade();
        cidade.setCodigo(3550308);
        cidade.setNome("SAO PAULO");
        cidade.setUf(uf);
        cidade.setIdEmpresa(empresa);
        CidadeDao.getInstance(ctx).insert(cidade);
    }

    @Test
    public void novoClienteComSocioApareceNaLista() throws Exception {
        ListClientesActivity lista = Robolectric.buildActivity(ListClientesActivity.class).setup().get();
        // Waits until the empty-list message is visible, since no client is stored yet.
        esperar(() -> lista.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.fab_add_cliente).getVisibility());
        lista.findViewById(R.id.fab_add_cliente).performClick();
        // The list starts the form for a result. The same intent opens the form and is matched
        // again when the result is handed back.
        Intent abertura = shadowOf(lista).getNextStartedActivityForResult().intent;
        ActFornecedor form = Robolectric.buildActivity(ActFornecedor.class, abertura).setup().get();
        preencher(form, "12345678000190", "LOJA NOVA");
        form.btnAdicionarSocios.performClick();
        Intent socio = shadowOf(form).getNextStartedActivityForResult().intent;
        // Plays the partner screen's reply directly: RESULT_OK with a name and a birth date.
        shadowOf(form).receiveResult(socio, Activity.RESULT_OK,
                new Intent().putExtra("nome", "JOAO").putExtra("dataAniversario", "1980-05-01"));
        assertEquals(1, form.rvSocios.getAdapter().getItemCount());

        salvar(form);
        assertTrue(form.isFinishing());
        // Hands the form's result code and data back to the list, which is expected to reload.
        shadowOf(lista).receiveResult(abertura, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView rv = lista.findViewById(R.id.rv_list);
        // esperar does not fail on timeout, so the assertion after it is what checks the count.
        esperar(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The partner must be stored under the new client's CNPJ and the seeded company.
        assertEquals(1, new SociosDao(form).getInstance(form).getSociosByCgc("12345678000190", idEmp).size());
    }

    @Test
    public void mesmoCnpjRecusado() throws Exception {
        Fornecedor existente = new Fornecedor();
        existente.setCgc("12345678000190");
        // The existing client is tied to the seeded company and has the CNPJ typed below.
        existente.setIdEmpresa(ControleSistemaDao.getInstance(ApplicationProvider.getApplicationContext()).getById(Integer.parseInt(idEmp)));
        FornecedorDao.getInstance(ApplicationProvider.getApplicationContext()).insert(existente);

        ActFornecedor form = Robolectric.buildActivity(ActFornecedor.class).setup().get();
        preencher(form, "12345678000190", "OUTRA LOJA");
        salvar(form);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(aviso);
        // The form stays open with the warning, and the table still holds only the first client.
        assertEquals("Já existe um cliente cadastrado com esse CPF/CNPJ informado.", shadowOf(aviso).getMessage().toString());
        assertFalse(form.isFinishing());
        assertEquals(1, FornecedorDao.getInstance(form).getClientes(idEmp).size());
    }

    @Test
    public void clienteEditadoGuardaAlteracao() throws Exception {
        Fornecedor existente = new Fornecedor();
        existente.setCgc("98765432000110");
        existente.setRazaoSocial("LOJA ANTIGA");
        existente.setFkCidade(cidade);
        existente.setSiglaUf(cidade.getUf());
        existente.setIdEmpresa(cidade.getIdEmpresa());
        FornecedorDao dao = FornecedorDao.getInstance(ApplicationProvider.getApplicationContext());
        dao.insert(existente);

        // Passing idFornecedor opens the form on the stored client, and its fields, the city name
        // included, are filled from that row.
        ActFornecedor form = Robolectric.buildActivity(ActFornecedor.class,
                new Intent().putExtra("idFornecedor", existente.getIdFornecedor())).setup().get();
        assertEquals("LOJA ANTIGA", form.txtRazaoSocial.getText().toString());
        assertEquals("SAO PAULO", form.txtCidade.getText().toString());
        form.txtRazaoSocial.setText("LOJA RENOVADA");
        salvar(form);
        assertTrue(form.isFinishing());
        assertEquals("LOJA RENOVADA", dao.getById(existente.getIdFornecedor()).getRazaoSocial());
    }

    /** Types the client and picks the seeded state in its dialog and the seeded city. */
    private void preencher(ActFornecedor form, String cnpj, String razaoSocial) throws Exception {
        form.txtCgc.setText(cnpj);
        form.txtRazaoSocial.setText(razaoSocial);
        form.txtUf.performClick();
        MaterialDialog estados = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog's list lay out its rows before the first child is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The first row is expected to be SP, the state seeded for the company; the assertion
        // below checks it.
        estados.getRecyclerView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SP", form.txtUf.getText().toString());
        // The city is typed as text rather than picked from a list.
        form.txtCidade.setText("SAO PAULO");
    }

    private void salvar(ActFornecedor form) throws Exception {
        // Saving goes through the options menu item.
        shadowOf(form).clickMenuItem(R.id.act_fornecedor_salvar);
        // Ends on either outcome: the form finishing after a save, or a warning alert.
        esperar(() -> form.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Runs the main looper while the tasks' background work and coroutines finish. */
    private static void esperar(BooleanSupplier pronto) throws InterruptedException {
        // Up to 40 rounds of an idle and a 25 ms sleep, about one second in all. When time runs
        // out it returns silently and leaves the caller's assertion to fail.
        for (int i = 0; i < 40 && !pronto.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
