/*
 * Static helpers for checking connectivity, reaching a host and capitalizing text.
 */
package br.com.evvania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Utils {
  /**
   * Returns true as soon as any network the ConnectivityManager reports is in the CONNECTED state;
   * a missing manager or an empty list gives false.
   */
  public static boolean isNetworkAvailable(Context ctx) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) return false;
    NetworkInfo[] tmp = connectivityManager.getAllNetworkInfo();
    if (tmp != null) {
      // Verifica estado da conexão
      for (int i = 0; i < tmp.length; i++) {
        if (tmp[i].getState() == NetworkInfo.State.CONNECTED) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Lowercases the whole string before uppercasing its first letter, so "hELLO wORLD" becomes
   * "Hello world"; empty input comes back empty.
   */
  public static String CapitalizeFirstLetter(String str) {
    str = str.toLowerCase();
    return str == null || str.length() == 0 ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
  }

  public static boolean isConnectedToServer(String url, int timeout) {
    try {
      URL myUrl = new URL("http://" + url);
      URLConnection connection = myUrl.openConnection();
      connection.setConnectTimeout(timeout);
      connection.connect();
      if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
