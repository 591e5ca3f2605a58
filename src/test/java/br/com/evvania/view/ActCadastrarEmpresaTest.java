/*
 * Fills the form of ActCadastrarEmpresa and presses its button three times: with a wrong check
 * digit, with a valid formatted CNPJ, and with the same CNPJ unformatted. cadastrar returns when
 * the activity finishes, which marks success, or when a new alert appears. mensagem then reads
 * that alert's text.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import br.com.evvania.TestDaos;
import br.com.evvania.TestSync;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.sidimobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActCadastrarEmpresaTest {

    @Before
    public void novoBanco() throws Exception {
        TestDaos.reset();
    }

    private ActCadastrarEmpresa cadastrar(String nome, String cnpj) throws Exception {
        ActivityController<ActCadastrarEmpresa> c = Robolectric.buildActivity(ActCadastrarEmpresa.class).setup();
        ActCadastrarEmpresa act = c.get();
        ((TextView) act.findViewById(R.id.txtNomeEmpresa)).setText(nome);
        ((TextView) act.findViewById(R.id.txtCgcEmpresa)).setText(cnpj);
        // Remembered so the wait can tell a new alert from one left by an earlier call; alerts are
        // compared by identity.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        act.findViewById(R.id.btnCadastrarEmpresa).performClick();
        // Done when the activity finishes or when the latest alert is no longer the remembered
        // one.
        TestSync.aguardar(() -> act.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != antes);
        return act;
    }

    private static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void cnpjValidadoEDuplicadoRecusado() throws Exception {
        // The same digits as the valid CNPJ below, except the last digit is 2 instead of 1, so
        // validation must reject it.
        ActCadastrarEmpresa act = cadastrar("EMPRESA", "11.222.333/0001-82");
        assertEquals("CNPJ informado não é valido", mensagem());
        assertFalse(act.isFinishing());

        act = cadastrar("CALCADOS EXEMPLO", "11.222.333/0001-81");
        assertTrue(act.isFinishing());
        ControleSistemaDao dao = ControleSistemaDao.getInstance(act);
        // The punctuation typed in the form is stripped; the stored CNPJ is digits only.
        assertEquals("11222333000181", dao.getControleSistemaByCnpj("11222333000181").getCnpj());
        assertEquals("CALCADOS EXEMPLO", dao.getFirst().getNomeEmpresa());

        // The same digits without punctuation must still be caught as a duplicate.
        act = cadastrar("OUTRA", "11222333000181");
        assertEquals("Ja existe empresa cadastrada com este CNPJ", mensagem());
        assertFalse(act.isFinishing());
    }
}
