/*
 * Runs a reachability check in the background: it opens a connection to the server URL given at
 * construction and returns true if the connect succeeds within the timeout. Any exception returns
 * false, and the outcome is logged either way.
 */
package br.com.evvania.task;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IsConnectedToServer extends AsyncTask<String, Void, Boolean> {

    private String mServidor;

    public IsConnectedToServer(String servidor) {
        mServidor = servidor;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            URL url = new URL(mServidor);
            URLConnection conn = url.openConnection();
            // A one-second connect timeout keeps an unreachable server from blocking for long; a
            // malformed URL also ends in the false branch.
            conn.setConnectTimeout(1000);
            conn.connect();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            Log.i("Info", "Testando conexão com servidor (" + mServidor + ") : OK");
            return true;
        } catch (Exception e) {
            Log.i("Info", "Testando conexão com servidor (" + mServidor + ") : " + e.getMessage());
            return false;
        }
    }
}
