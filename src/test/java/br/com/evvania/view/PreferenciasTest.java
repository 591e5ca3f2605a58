/*
 * Checks the sync-date summaries on the settings screen and the path taken after the storage
 * permission is granted. Stored dates are written month-day-year with a colon before the time, and
 * the screen shows them as day/month/year, a space and then the time. With nothing stored, a fixed
 * default date is shown and the collection repository preference is disabled. Granting the
 * permission must send a broadcast scoped to the package and start the collection sync service.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.com.evvania.intentService.SyncColecaoIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasTest {

    @Test
    public void datasDeSincronizacaoNaInstalacaoEDepoisDaSincronizacao() {
        Preferencias nova = Robolectric.buildActivity(Preferencias.class).setup().get();
        // A fresh install has no sync date stored, so both summaries fall back to the default and
        // the repository option stays disabled.
        assertEquals("01/01/1889 00:00:00", nova.findPreference(Preferencias.pref_key_data_sinc).getSummary());
        assertEquals("01/01/1889 00:00:00", nova.findPreference(Preferencias.pref_key_data_sinc_estoque).getSummary());
        assertFalse(nova.findPreference(Preferencias.pref_key_repositorio_colecao).isEnabled());

        // commit() writes synchronously, so the next screen built reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Preferencias.pref_key_data_sinc, "12-17-2024:10:20:30")
                .putString(Preferencias.pref_key_data_sinc_estoque, "12-18-2024:08:00:00").commit();
        // A new screen is built so that its summaries come from the stored values.
        Preferencias sincronizada = Robolectric.buildActivity(Preferencias.class).setup().get();
        assertEquals("17/12/2024 10:20:30", sincronizada.findPreference(Preferencias.pref_key_data_sinc).getSummary());
        assertEquals("18/12/2024 08:00:00", sincronizada.findPreference(Preferencias.pref_key_data_sinc_estoque).getSummary());
        assertTrue(sincronizada.findPreference(Preferencias.pref_key_repositorio_colecao).isEnabled());
    }

    @Test
    public void permissaoConcedidaIniciaODownloadDaColecao() {
        Application app = RuntimeEnvironment.getApplication();
        Preferencias tela = Robolectric.buildActivity(Preferencias.class).setup().get();
        // The callback is invoked directly with a granted result, as the system would call it
        // after the permission dialog.
        tela.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets work posted by the callback run before the broadcasts and services are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent enviado = shadowOf(app).getBroadcastIntents().get(0);
        // API 26+ gives a manifest receiver only an explicit broadcast
        assertEquals(app.getPackageName(), enviado.getPackage());
        assertEquals(SyncColecaoIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
