/*
 * On each broadcast, starts the available-stock sync intent service unless a service with that
 * class name is already listed as running. The context is kept in a field so the running-service
 * check can reach the activity manager.
 */
package br.com.evvania.broadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.evvania.intentService.SyncEstoqueDisponivelIntentService;
import br.com.evvania.sidimobile.R;

public class SyncEstoqueDisponivelReceiver extends BroadcastReceiver {
    Context mContext;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        boolean isRunning = isMyServiceRunning();
        if (!isRunning) {
            Intent intentSyncEstoqueDisp = new Intent(this.mContext, SyncEstoqueDisponivelIntentService.class).setData(Uri.parse(""));
            // This call replaces the data set on the line above, so the service receives the
            // images base URL from resources.
            intentSyncEstoqueDisp.setData(Uri.parse(this.mContext.getResources().getString(R.string.base_url_aws_img_colecoes)));
            this.mContext.startService(intentSyncEstoqueDisp);
        }
    }

    private boolean isMyServiceRunning() {
        // "activity" is the same key as Context.ACTIVITY_SERVICE. Integer.MAX_VALUE asks for no
        // limit on the list length.
        ActivityManager manager = (ActivityManager) this.mContext.getSystemService("activity");
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match compares the full class name as text, so the string must be edited if the
            // service class is renamed or moved.
            if ("br.com.evvania.intentService.SyncEstoqueDisponivelIntentService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
