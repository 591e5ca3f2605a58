package br.com.evvania.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Tells whether the execute argument's screen is a tablet's (smallest width of 600dp or more).
 */
public class TaskIsTablet extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... contexts) {
        return contexts[0].getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
