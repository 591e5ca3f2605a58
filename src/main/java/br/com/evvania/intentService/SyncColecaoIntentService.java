/*
 * Downloads product photos for a collection in the background, saves them to external storage and
 * shows progress in a notification. onHandleIntent reads the company id and repository name from
 * the default SharedPreferences and loads technical-sheet rows through FichaTecnicaHDDao. For each
 * row with a linked model it fetches four images. getOutputMediaFile picks each local path and
 * downloadImage fetches, decodes and re-encodes one image. Both helpers read fields set at the
 * start of onHandleIntent. Success sets pref_key_modo_colecao true. A SQLException sets it false
 * and shows a retry message.
 */
package br.com.evvania.intentService;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.sidimobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncColecaoIntentService extends IntentService {


    /**
     * Total images expected, four per technical-sheet row. Rows skipped in the loop still count
     * here, so count can end below this value.
     */
    int progressMax;
    /**
     * Every notify uses this id, so each progress update replaces the previous notification
     * instead of adding a new one. The final calls pass the literal 1, which equals it.
     */
    int notifyID = 1;
    /**
     * The same id is given to the builder and to the channel created on API 26 and up, so they
     * must stay equal.
     */
    String CHANNEL_ID = "sidi_mobile_01";
    /**
     * Low importance makes the progress notification appear without sound.
     */
    int importance = NotificationManager.IMPORTANCE_LOW;
    NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    SharedPreferences prefs;

    private FichaTecnicaHDDao daoFichaTecnicaHd;
    private ModelosDao daoModelos;
    private List<FichaTecnicaHD> listFichaTecnicaHd;
    private List<Modelos> listModelos;
    private String prefIdEmp;
    private Boolean prefModoColecao;
    /**
     * Repository folder name, used both in the download URL and in the local directory path.
     */
    private String prefRepositorioColecao;


    public SyncColecaoIntentService() {

        super("SyncColecaoIntentService");
    }

    public SyncColecaoIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Preferences are read again on every intent, so a changed company or repository takes
        // effect on the next run.
        prefs = PreferenceManager.getDefaultSharedPreferences(SyncColecaoIntentService.this);
        prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "0");
        prefRepositorioColecao = prefs.getString("pref_key_repositorio_colecao", "");
        prefModoColecao = prefs.getBoolean("pref_key_modo_colecao", false);
        mContext = this;

        //Atualização de variaveis Shared Preferences
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        try{
            //Instanciando os Dao
            daoFichaTecnicaHd = FichaTecnicaHDDao.getInstance(mContext);
            daoModelos = ModelosDao.getInstance(mContext);

            listFichaTecnicaHd = new ArrayList<>();
            listModelos = new ArrayList<>();

            //Obtendo os VERSAO e FK_MODELO do ficha tecnica
            ArrayList<String> param = new ArrayList<>();
            param.clear();
            param.add("VERSAO");
            param.add("FK_MODELO");
            // param names VERSAO and FK_MODELO, the two fields the download loop reads from each
            // row.
            listFichaTecnicaHd = daoFichaTecnicaHd.getFichaTecnicaHDFiltered(prefIdEmp, param);


            //Obtendo idMODELOS e MODELO dos Modelos
            param.clear();
            param.add("MODELO");
            param.add("idMODELOS");
            listModelos = daoModelos.GetModelosFiltered(prefIdEmp, param);


            // Cria canal para notificação
            NotificationChannel mChannel = null;
            // NotificationChannel exists only from API 26 (O). On older versions mChannel stays
            // null and is never passed on, and NotificationCompat ignores the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(CHANNEL_ID, "Sidi Mobile", importance);
            }

            // Constroi a progressbar
            mBuilder = new NotificationCompat.Builder(SyncColecaoIntentService.this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_sync_white_24dp)
                    .setContentTitle("Sincronizando fotos de produtos")
                    .setContentText("Baixando 01/"+listFichaTecnicaHd.size()*4);

            mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Cria o canal a partir da api 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Emite a notificação inicial
            mNotificationManager.notify(notifyID, mBuilder.build());

            // Example: 10 rows give progressMax 40. count starts at 1, so the first update reads
            // "Baixando 1 de 40".
            progressMax = listFichaTecnicaHd.size()*4;
            int count =1;

            for (FichaTecnicaHD fichaTecnicaHd: listFichaTecnicaHd) {

                // Rows without a linked model, or whose model number is 0, produce no downloads
                // and do not advance count.
                if (fichaTecnicaHd.getFkModelos() != null && fichaTecnicaHd.getFkModelos().getModelo() != 0)
                {
                    String strModelo = "" + fichaTecnicaHd.getFkModelos().getModelo();
                    String strVersao = ""+fichaTecnicaHd.getVersao();

                    if (fichaTecnicaHd.getFkModelos().getIdModelos() == fichaTecnicaHd.getFkModelos().getIdModelos()) {
                        // i runs from 1 to 4, the four images per row assumed by progressMax.
                        // Image i is fetched as i.jpg and saved as i.jpg.
                        for (int i=1;i < 5;i++) {
                            mBuilder.setProgress(progressMax, count, false);

                            mBuilder.setContentText("Baixando "+count+" de "+progressMax);

                            mNotificationManager.notify(notifyID, mBuilder.build());


                            // Example: model 123 and version 2 give the base URL, then the
                            // repository, then /123-2/1.jpg for the first image.
                            String urlImagem = getResources().getString(R.string.base_url_aws_img_colecoes)  + prefRepositorioColecao +"/"+ strModelo+"-"+strVersao+ "/" + i + ".jpg";

                            // This runs on the IntentService worker thread, so the blocking
                            // network call does not stall the UI. Images download one after
                            // another.
                            downloadImage(urlImagem, getOutputMediaFile(strModelo+"-"+strVersao, i));
                            count++;

                        }
                    }
                }
            }

            // setProgress(0, 0, false) removes the bar, leaving only the final text.
            mBuilder.setContentText("Coleção sincronizada com sucesso") .setProgress(0, 0, false);

            //Imediatar a remoção do Serviço com added false
            mBuilder.setOngoing(false);
            mNotificationManager.notify(1, mBuilder.build());

            //Só edita o Shared caso o valor esteja false
            if(!prefModoColecao){
               //Marca o modo coleção como ativo
                prefEditor.putBoolean("pref_key_modo_colecao", true);
                prefEditor.apply();
            }
        }catch(SQLException e) {
            e.printStackTrace();
            // The exception can come from getting the DAOs before the builder and manager were
            // ever created, so they are built here when missing.
            if (mBuilder == null || mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Sidi Mobile", importance));
                }
                mBuilder = new NotificationCompat.Builder(SyncColecaoIntentService.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_sync_white_24dp)
                        .setContentTitle("Sincronizando fotos de produtos");
            }
            mBuilder.setContentText("Tente novamente!") .setProgress(0, 0, false);
            //Imediatar a remoção do Serviço com added false
            mBuilder.setOngoing(false);
            mNotificationManager.notify(1, mBuilder.build());

            //Desmarca o modo coleção como ativo
            prefEditor.putBoolean("pref_key_modo_colecao", false);
            // commit writes synchronously, unlike apply on the success path, so the false flag is
            // stored before onHandleIntent returns.
            prefEditor.commit();

        }

    }

    /**
     * Builds external storage, then Android/data/package/Files/repository/model-version/index.jpg,
     * creating the folders when absent. It returns null when they cannot be created.
     */
    private String getOutputMediaFile(String fileName, int index) {
        // Salvar no armazenamento externo
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files/" + prefRepositorioColecao +"/"+fileName);
        // Criar a pasta
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String mImageName = mediaStorageDir.getPath()+ File.separator + index + ".jpg";


        return mImageName;
    }


    // Metedo para baixar
    private void downloadImage(String fileUrl, String directory){
        // A null path means the folder could not be created, so this image is skipped.
        if (directory == null) {
            return;
        }
        try {
            File file = new File(directory);
            URL url = new URL(fileUrl);
            InputStream inputStream = url.openStream();
            Bitmap bitmap;
            try {
                // The stream is closed in finally even if decoding throws. decodeStream returns
                // null for bytes it cannot decode, and then no file is written.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            if (bitmap == null) {
                Log.i("Info", "Image not decoded: " + fileUrl);
                return;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Re-encodes the decoded bitmap as JPEG at quality 100 instead of copying the
                // downloaded bytes, so the saved file can differ from the server's.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            Log.i("Info", "Image Dowloaded: " + file.getPath());
        }catch(IOException e) {
            Log.i("IOException", e.getLocalizedMessage());
        }
    }
}
