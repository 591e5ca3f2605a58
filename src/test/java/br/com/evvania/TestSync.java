/*
 * Seeds the company the other tests sync against and drives the app's background steps to
 * completion under Robolectric. sincronizar calls cadastrarEmpresa to write the ControleSistema
 * row and the preferences, then starts SincControleSistema. It then uses aguardar, which
 * alternates between draining AsyncTask.SERIAL_EXECUTOR and idling the main looper, until a result
 * dialog appears. textoDoDialogo reads that dialog back by walking its views, and the failure
 * messages quote it. The fixed CNPJ and user code are shared with every test that calls these
 * helpers.
 */
package br.com.evvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.sidimobile.R;
import br.com.evvania.sincronizacao.SincControleSistema;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** The seeded company registered on the device and the full sync from SincControleSistema to AtualizarDataSinc. */
public final class TestSync {
    /**
     * Fourteen digits with no punctuation. cadastrarEmpresa both looks the row up by this value
     * and stores it under this value, so a row already stored with it is reused rather than
     * inserted again.
     */
    public static final String CNPJ = "11222333000181";
    /**
     * Kept as a string for the preference; sincronizar parses it back to an int for the
     * SincControleSistema constructor.
     */
    public static final String COD_USUARIO = "1";

    private TestSync() {}

    /** Registers the company as TaskCadastrarEmpresa does, keeps the settings ActLogin and Preferencias keep, and
     *  runs the whole sync; returns the company id (pref_EMPRESA_ATUAL_id). Pass an Activity (the steps show dialogs). */
    public static String sincronizar(Context context, TestServer server) throws Exception {
        String idEmpresa = cadastrarEmpresa(context, server);
        // Dialog count before the sync starts, so the wait below ignores dialogs that were already
        // shown.
        int antes = ShadowDialog.getShownDialogs().size();
        new SincControleSistema(context, server.address(), Integer.parseInt(COD_USUARIO), idEmpresa).execute();
        // Done when a dialog newer than those counted has appeared and the latest one is not a
        // MaterialDialog with a progress bar, so the steps' progress dialogs are passed over until
        // a final message is showing.
        aguardar(() -> ShadowDialog.getShownDialogs().size() > antes
                && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() != null));
        // A final dialog without the completion text means the sync stopped early; its text goes
        // into the error.
        if (!textoDoDialogo().contains("Sincronização completa")) throw new AssertionError("sync stopped: " + textoDoDialogo());
        // A condition that is already true still makes one full pass: queued background work is
        // drained and the main looper is idled. Work started after the completion dialog therefore
        // runs before the preference is checked.
        aguardar(() -> true);
        // An empty value, which is also the default, shows that the date was never written.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_data_sinc", "").isEmpty())
            throw new AssertionError("AtualizarDataSinc wrote no pref_key_data_sinc");
        return idEmpresa;
    }

    /** The ControleSistema row and the preferences that the sync and the screens read. */
    public static String cadastrarEmpresa(Context context, TestServer server) throws Exception {
        TestDaos.reset();
        ControleSistemaDao dao = ControleSistemaDao.getInstance(context);
        ControleSistema empresa = dao.getControleSistemaByCnpj(CNPJ);
        // The lookup returns an object even when no row matches; an id of 0 is taken as not found.
        if (empresa.getIdControleSistema() == 0) {
            empresa = new ControleSistema();
            empresa.setNomeEmpresa("CALÇADOS EXEMPLO LTDA");
            empresa.setCnpj(CNPJ);
            // The id read below comes from this object, so insert has to leave the generated id on
            // it.
            dao.insert(empresa);
        }
        String idEmpresa = String.valueOf(empresa.getIdControleSistema());
        // commit writes synchronously, unlike apply, so the steps started right after this already
        // read these settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_EMPRESA_ATUAL_id", idEmpresa)
                .putString("pref_EMPRESA_ATUAL_NOME", empresa.getNomeEmpresa())
                .putString("pref_EMPRESA_ATUAL_CNPJ", empresa.getCnpj())
                .putString("pref_key_servidor", server.address())
                .putString("pref_key_cod_usuario", COD_USUARIO)
                .putString("pref_config_ws_version_name", context.getString(R.string.ws_version_name))
                .commit();
        return idEmpresa;
    }

    /** Runs the main looper and lets the AsyncTasks (serial executor) finish until the condition holds (60 s at most). */
    public static void aguardar(BooleanSupplier condicao) throws Exception {
        // A wall-clock deadline of 60000 ms. It is checked only after each full pass, so a pass
        // that hangs is not cut short.
        long fim = System.currentTimeMillis() + 60000;
        while (true) {
            // A no-op task queued behind everything already on the serial executor. Once it is
            // done, every AsyncTask background step queued before it has finished.
            FutureTask<Void> vez = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(vez);
            while (!vez.isDone()) {
                // The main looper is idled while waiting so onPostExecute callbacks run, and those
                // may queue the next step. The 10 ms get only paces this loop, and its timeout is
                // ignored.
                shadowOf(Looper.getMainLooper()).idle();
                try { vez.get(10, TimeUnit.MILLISECONDS); } catch (java.util.concurrent.TimeoutException e) { }
            }
            // One more idle delivers the callbacks of the last background step before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) throw new AssertionError("timed out; last dialog: " + textoDoDialogo());
            Thread.sleep(10);
        }
    }

    /** Every text of the last dialog shown (title, message), or "" when none. */
    public static String textoDoDialogo() {
        // Null when no dialog has been shown, and then the result is empty.
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder s = new StringBuilder();
        // A dialog without a window adds nothing.
        if (d != null && d.getWindow() != null) textos(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    /**
     * Walks the view tree depth-first in child order. Each TextView, buttons and edit fields
     * included, adds its text and a newline.
     */
    private static void textos(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), s);
    }
}
