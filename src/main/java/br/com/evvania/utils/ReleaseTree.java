/*
 * A Timber tree that appends every non-debug log line, timestamped and lowercased, to log.txt
 * under the app's folder in external storage. log filters through isLoggable, formats the line and
 * hands it to appendLog, which creates the directory and file as needed and restarts the file once
 * it reaches 1 MB.
 */
package br.com.evvania.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {
  private static final int MAX_LOG_LENGTH = 4000;

  private Context mContext;

  public ReleaseTree(Context context) {
    super();

    this.mContext = context;
  }

  public static String getCurrentTime() {
    // The pattern has day and month but no year.
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM HH:mm:ss");

    Calendar myCal = Calendar.getInstance();

    return formatter.format(myCal.getTime());
  }

  @Override
  protected boolean isLoggable(String tag, int priority) {
    // Every priority except DEBUG is written, including VERBOSE.
    if (priority != Log.DEBUG) {
      return true;
    }

    return false;
  }

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    if (isLoggable(tag, priority)) {
      // The tag and throwable are dropped; only the timestamp, a fixed bracketed label and the
      // message are kept.
      String log = "[" + getCurrentTime() + "]" + "[1.4.16.1]" + " " + message;

      appendLog(log);
    }
  }

  public void appendLog(String text) {
    File logFile;
    String package_name = mContext.getPackageName();
    File dir_sd = Environment.getExternalStorageDirectory();
    File logDir;
    logDir = new File(dir_sd, "/Android/data/" + package_name + "/logs/");
    createDirectory(logDir);

    logFile = new File(logDir + "/log.txt");

    if (!logFile.exists()) {
      try {
        logFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      // Deleting the oversized file lets the append below create it anew, so the log restarts
      // empty rather than rotating.
      if (logFile.length() >= 1024 * 1024) { // ARQUIVO COM MAIS DE 1 MB (TAMANHO EM MB / BYTES)
        logFile.delete();
      } else {
        try {
          logFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    try {
      //BufferedWriter for performance, true to set append to file flag
      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
      buf.append(text.toLowerCase());
      buf.newLine();
      buf.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void createDirectory(File dir) throws IllegalStateException {
    if (!dir.exists()) {
      dir.mkdirs();

    }
  }
}
