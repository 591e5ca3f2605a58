/*
 * Reacts to any broadcast, whatever the incoming intent holds, by starting the collection sync
 * intent service. The collections image base URL from resources travels as the intent's data.
 */
package br.com.evvania.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.evvania.intentService.SyncColecaoIntentService;
import br.com.evvania.sidimobile.R;

public class SyncColecaoReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intent intentSyncColecao = new Intent(context, SyncColecaoIntentService.class).setData(Uri.parse(context.getResources().getString(R.string.base_url_aws_img_colecoes)));
        intentSyncColecao.setData(Uri.parse(context.getResources().getString(R.string.base_url_aws_img_colecoes)));
        context.startService(intentSyncColecao);
    }
}
