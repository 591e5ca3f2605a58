/*
 * Sends one Checkin to a server off the UI thread and reports the outcome in dialogs. onPreExecute
 * shows a blocking, indeterminate progress dialog and keeps it in the dialog field. doInBackground
 * posts through CheckinREST and reduces the reply to a Boolean. onPostExecute dismisses that same
 * dialog before it shows a success or a failure notice.
 */
package br.com.evvania.post;

import android.content.Context;
import android.os.AsyncTask;

import br.com.evvania.models.apiResponse.Checkin;
import br.com.evvania.rest.sidiapi.CheckinREST;

import com.afollestad.materialdialogs.MaterialDialog;

public class TaskPostCheckin extends AsyncTask<Context, Void, Boolean> {

    private Context ctx;
    private MaterialDialog dialog;
    private String[] resultado;
    private String servidor;
    private Checkin mCheckin;

    /**
     * Stores the context used to build all three dialogs, the server address and the Checkin to
     * send; nothing runs until execute is called.
     */
    public TaskPostCheckin(Context ctx, String servidor, Checkin checkin){
        this.ctx = ctx;
        this.servidor = servidor;
        this.mCheckin = checkin;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new MaterialDialog.Builder(ctx)
                .title("Aguarde")
                .content("Enviando dados.")
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        boolean retorno;
        CheckinREST mCheckinREST = new CheckinREST();
        resultado = new String[2];
        try {
            resultado = mCheckinREST.Post(mCheckin, servidor);

            // Success is read from element 1 of the reply and compared with OK ignoring case, so
            // ok also counts; any other text gives false.
            if(resultado[1].equalsIgnoreCase("OK")){
                retorno = true;
            } else {
                retorno = false;
            }

        } catch (Exception e) {
            // Any exception from the request or the check becomes false, so the user sees the
            // error dialog instead of the task failing.
            e.printStackTrace();
            retorno = false;
        }
        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            // The progress dialog was shown as non-cancelable, so it must be dismissed here before
            // the field is replaced, or it would stay on screen.
            dialog.dismiss();
            dialog = new MaterialDialog.Builder(ctx)
                    .title("Atenção")
                    .content("Dados enviados com sucesso..")
                    .positiveText("OK")
                    .show();

        } else {
            dialog.dismiss();
            dialog = new MaterialDialog.Builder(ctx)
                    .title("Atenção")
                    .content("Ocorreu um erro ao tentar enviar informações, tente novamente.")
                    .positiveText("OK")
                    .show();
        }
    }
}
