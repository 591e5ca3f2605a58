/*
 * Pulls available-stock records from a server in the background and merges them into the local
 * table for the current company. onHandleIntent reads the server address and company id from
 * preferences and asks SincronizacaoDao for the last sync time of ESTOQUE_DISPONIVEL, which it
 * passes to EstoqueDisponivelREST.getJson. With status 200 and a body other than an empty JSON
 * array, each record is tagged with the company id and then inserted or updated. The current time
 * is then saved as pref_key_data_sinc_estoque. A SQLException ends the run before that save.
 */
package br.com.evvania.intentService;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import br.com.evvania.dao.EstoqueDisponivelDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.models.database.EstoqueDisponivel;
import br.com.evvania.rest.sidiapi.EstoqueDisponivelREST;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncEstoqueDisponivelIntentService extends IntentService {

    private SharedPreferences pref;

    //Objeto RESPONSE
    private String[] responseData;

    //Instanciando os Dao
    EstoqueDisponivelDao daoEstoqueDisponivel;
    private List<EstoqueDisponivel> listEstoqueDisponivel;
    private String prefIdEmp;
    private String prefServidor;
    private int mCodigoUsuario;
    private String mServidor;

    // notificação
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    public SyncEstoqueDisponivelIntentService() {
        super("SyncEstoqueDisponivelIntentService");
    }

    public SyncEstoqueDisponivelIntentService(String name) {
        super(name);
    }



    @Override
    protected void onHandleIntent(Intent intent) {

        // Must run first, because prefIdEmp and prefServidor are read immediately after.
        InstanciarPreferencias();

        SincronizacaoDao daoSinc = new SincronizacaoDao(SyncEstoqueDisponivelIntentService.this);

        // The returned string goes unchanged to getJson as this sync's starting point. The literal
        // is the third argument handed to the DAO.
        String strDatetimeSincronizacao = daoSinc.getDataSincronizacaoByTabelaAndEmpresaId
                (Integer.parseInt(prefIdEmp),"ESTOQUE_DISPONIVEL","01.01.1889:00:00:00");


        EstoqueDisponivelREST rest = new EstoqueDisponivelREST();

        listEstoqueDisponivel = rest.getJson(prefServidor,SyncEstoqueDisponivelIntentService.this, strDatetimeSincronizacao);

        //Checa a Resposta
        responseData  = rest.responseData.getResponse();

        //Valida resposta do Servidor
        int count = 0;
        // responseData[0] is read as the status code and [1] as the body. A non-200 status or an
        // empty array skips the database work but still falls through to saving the sync time.
        if(responseData[0].equals("200") && !responseData[1].equals("[]")){
            try {
                  daoEstoqueDisponivel = EstoqueDisponivelDao.getInstance(SyncEstoqueDisponivelIntentService.this);
                  EstoqueDisponivel estoqueDisponivel =  new EstoqueDisponivel();
                  // A null first row is taken as an empty table, so every record is inserted
                  // without a per-record lookup.
                  estoqueDisponivel = daoEstoqueDisponivel.getFirst();

                  if(estoqueDisponivel  == null && listEstoqueDisponivel.size() > 0){
                      for (EstoqueDisponivel estoqueDisponivelResponse: listEstoqueDisponivel){
                          estoqueDisponivelResponse.setIdEmpresa(Integer.parseInt(prefIdEmp));
                          daoEstoqueDisponivel.insert(estoqueDisponivelResponse);
                          AtualizarNotificacao(count);
                          count++;
                      }
                  } else{
                      if(listEstoqueDisponivel.size() > 0){
                          for (EstoqueDisponivel estoqueDisponivelResponse: listEstoqueDisponivel){

                              estoqueDisponivelResponse.setIdEmpresa(Integer.parseInt(prefIdEmp));
                              // Looks up the server's id within this company to choose between
                              // insert and update.
                              estoqueDisponivel = daoEstoqueDisponivel.getEstoqueDisponivel
                                      (estoqueDisponivelResponse.getIdEstoqueDisponivel(), prefIdEmp);

                              if ( estoqueDisponivel == null) {
                                  daoEstoqueDisponivel.insert(estoqueDisponivelResponse);
                                  AtualizarNotificacao(count);
                              } else{
                                  // A found row with id 0 is not treated as a real match, so the
                                  // record is inserted rather than updated.
                                  if(estoqueDisponivel.getIdEstoqueDisponivel() != 0) {
                                      daoEstoqueDisponivel.EstoqueDisponivelUpdate(estoqueDisponivelResponse, prefIdEmp);
                                      AtualizarNotificacao(count);
                                  } else{
                                      daoEstoqueDisponivel.insert(estoqueDisponivelResponse);
                                      AtualizarNotificacao(count);
                                  }
                              }
                              // count advances once per record in both branches. It is the value
                              // handed to AtualizarNotificacao.
                              count++;
                          }
                      }
                  }





            } catch(SQLException e) {
                e.printStackTrace();
                // Returning here leaves pref_key_data_sinc_estoque at its previous value, so that
                // time is not advanced.
                return;
            }
        }


        //*** Atualização de variaveis Shared Preferences ***
        SimpleDateFormat prsFormat= new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
        // The pattern MM-dd-yyyy:HH:mm:ss puts the month first, then day and year, with a colon
        // before the time.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(SyncEstoqueDisponivelIntentService.this).edit();
        //Armazenar a data atual no SharedPreference
        prefEditor.putString("pref_key_data_sinc_estoque", prsFormat.format(new Date(System.currentTimeMillis())).replace("/", "-"));
        // apply writes to disk in the background, while readers of these preferences see the new
        // value at once.
        prefEditor.apply();

        // Eliminar da memoria
        System.gc();
    }

    private void  AtualizarNotificacao(int contEstoque){
    }
    private void InstanciarPreferencias(){
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        prefServidor = pref.getString("pref_key_servidor", "127.0.0.1:8080");
        prefIdEmp = pref.getString("pref_EMPRESA_ATUAL_id", "");
    }
}
