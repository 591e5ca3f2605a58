/*
 * Brings the local technical-sheet table up to date for one company as step 19 of a chained sync
 * run. doInBackground reads the table's last sync date and fetches changed records plus an
 * exclusions response over REST. It resolves each record's model, line, brand and color through
 * their DAOs, inserts or updates the record, and stamps a new date through updateDataSinc. The
 * result marker is written into responseData, which onPostExecute reads directly. On success it
 * may start SyncColecaoIntentService before chaining to SincTabelaPrecos; any other marker shows a
 * message through builderMessage on the static context.
 */
package br.com.evvania.sincronizacao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.CoresDao;
import br.com.evvania.dao.FichaTecnicaHDDao;
import br.com.evvania.dao.LinhaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.ModelosDao;
import br.com.evvania.dao.SincronizacaoDao;
import br.com.evvania.intentService.SyncColecaoIntentService;
import br.com.evvania.models.apiSincronizacao.FichaTecnicaHDJson;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.Sincronizacao;
import br.com.evvania.rest.sidiapi.FichaTecnicaHDREST;
import br.com.evvania.utils.DataUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class SincFichaTecnicaHD extends AsyncTask<Context, Void, String[]> {
    /**
     * Static and shared with builderMessage; each new instance replaces it.
     */
    private static Context mContext;
    private MaterialDialog progressDialog;
    private String prefIdEmp, Servidor;

    /**
     * Sync-log key for this table.
     */
    private String NOME_TABELA = "FICHA_TECNICA_HD";
    /**
     * Passed with the table name to the sync-date lookup as its default value.
     */
    private String DATA_PADRAO = "01.01.1889:00:00:00";

    private int CodUsuario;
    /**
     * Records as received from the server, before their foreign keys are resolved to local
     * objects.
     */
    private List<FichaTecnicaHDJson> ListJson;
    private String responseData[];
    /**
     * Set in doInBackground for the write loops and fetched again in onPostExecute.
     */
    ControleSistemaDao daoControl;
    /**
     * Sync date read once from default shared preferences at construction; onPostExecute compares
     * it with the same default "01-01-1899" to decide whether the collection service starts.
     */
    private final String prefDataSinc;

    public SincFichaTecnicaHD(Context context,
                        String Servidor , int CodUsuario,String prefIdEmp) {

        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;

        prefDataSinc = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_data_sinc", "01-01-1899");

    }

    @Override
    protected void onPreExecute() {

        Log.i("Sinc", "Sincronizando 19 - " + NOME_TABELA);

        // Blocks the user until onPostExecute; the max of 1 is replaced by the record count before
        // writing.
        progressDialog = new MaterialDialog.Builder(mContext)
                .title("Por favor, aguarde")
                .content("19/28 - sincronizando tabela " + NOME_TABELA)
                .progress(false, 1, true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    @Override
    protected String[] doInBackground(Context... params) {
        SincronizacaoDao daoSinc = new SincronizacaoDao(mContext);
        // prefIdEmp must parse as an integer. The date read here is sent along with the user and
        // company, so the fetch covers records changed since the last stamped run.
        String dataSincronizacao = daoSinc.getDataSincronizacaoByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA, DATA_PADRAO);

        FichaTecnicaHDREST FichaTecnicaHDRest = new FichaTecnicaHDREST();

        ListJson = FichaTecnicaHDRest.getJson(Servidor, CodUsuario, mContext, prefIdEmp, dataSincronizacao);
        responseData = FichaTecnicaHDRest.getResponseData().getResponse();

        // A second response from the same call. Only its element 1 is used, and a value of "1" (in
        // any case) steers an empty list into the write branch.
        String[] ResponseExclusoes = FichaTecnicaHDRest.getResponseExclusoes().getResponse();


        // When the exclusions value is "1", an empty list goes on to the write branch below, which
        // stores nothing and stamps the date.
        if(responseData[0].equals("200") && responseData[1].equals("[]") && !ResponseExclusoes[1].equalsIgnoreCase("1")){

            dataSincronizacao = new DataUtils().getDataHora();

            // atualiza a tabela log de sincronização
            updateDataSinc(dataSincronizacao);

            responseData[1] = "ListaVazia";
            return responseData;

        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("SocketTimeoutException")){

            // With status 404 the second element holds an exception name; these three branches map
            // it, ignoring case, to the exact labels that onPostExecute tests.
            responseData[1] = "SocketTimeoutException";
            return responseData;

        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("connectTimeoutexception")){

            responseData[1] = "TimeOut";
            return responseData;

        } else if(responseData[0].equals("404") && responseData[1].equalsIgnoreCase("IllegalArgumentException")){

            responseData[1] = "IllegalArgumentException";
            return responseData;

        } else if(responseData[0].equals("200") && (!responseData[1].equals("[]") || ResponseExclusoes[1].equalsIgnoreCase("1"))){

            try {
                // One bar step per record; with an empty list the max is 0 and neither loop does
                // anything.
                progressDialog.setMaxProgress(ListJson.size());



                FichaTecnicaHDDao daoFichaTecnicaHD = FichaTecnicaHDDao.getInstance(mContext);
                ModelosDao daoModelos = ModelosDao.getInstance(mContext);
                MarcaDao daoMarca = MarcaDao.getInstance(mContext);
                CoresDao daoCores = CoresDao.getInstance(mContext);
                LinhaDao daoLinha = LinhaDao.getInstance(mContext);
                daoControl = ControleSistemaDao.getInstance(mContext);
                FichaTecnicaHD hd = new FichaTecnicaHD();

                // An empty local table takes the first-load path, which inserts every record
                // without looking it up.
                FichaTecnicaHD fichaTecnicaHD = daoFichaTecnicaHD.getFirst();


                if(fichaTecnicaHD == null && ListJson.size() > 0){

                    for(int i=0; i<ListJson.size(); i++){

                        FichaTecnicaHD f = new FichaTecnicaHD();
                        // Foreign keys arrive as codes and are resolved to local objects through
                        // their DAOs, scoped to the company.
                        f.setFkModelos(daoModelos.getModelosByCodigo(ListJson.get(i).getFkModelos(), prefIdEmp));
                        f.setVersao(ListJson.get(i).getVersao());
                        // Apostrophes in the name and brand become spaces, e.g. "Ab'c" is stored
                        // as "Ab c"; a null name or brand throws here and ends in RESULT_ERROR.
                        f.setNome(ListJson.get(i).getNome().replace("'", " "));
                        f.setMarca(ListJson.get(i).getMarca().replace("'", " "));
                        f.setLinha(daoLinha.getLinha(ListJson.get(i).getLinha(), prefIdEmp));
                        f.setCodigoMarca(daoMarca.GetMarca(ListJson.get(i).getCodigoMarca(),prefIdEmp));
                        f.setFkCorBase(daoCores.GetCores(ListJson.get(i).getFkCorBase(),prefIdEmp));

                        // A missing block flag defaults to "N" on first load.
                        if(ListJson.get(i).getBloqPedSidi() == null){
                            f.setBloqPedSidi("N");
                        }else{
                            f.setBloqPedSidi(ListJson.get(i).getBloqPedSidi());
                        }

                        //PREENCHER CONTROLE SISTEMA (CAMPO ID_EMPRESA)
                        f.setIdEmpresa(daoControl.getById(Integer.parseInt(prefIdEmp)));
                        daoFichaTecnicaHD.insert(f);

                        progressDialog.incrementProgress(1);
                    }

                } else {

                    for(int i=0; i<ListJson.size(); i++){
                        FichaTecnicaHD f = new FichaTecnicaHD();
                        f.setFkModelos(daoModelos.getModelosByCodigo(ListJson.get(i).getFkModelos(), prefIdEmp));
                        f.setVersao(ListJson.get(i).getVersao());
                        f.setNome(ListJson.get(i).getNome().replace("'", " "));
                        f.setMarca(ListJson.get(i).getMarca().replace("'", " "));
                        f.setLinha(daoLinha.getLinha(ListJson.get(i).getLinha(), prefIdEmp));
                        f.setCodigoMarca(daoMarca.GetMarca(ListJson.get(i).getCodigoMarca(), prefIdEmp));
                        f.setFkCorBase(daoCores.GetCores(ListJson.get(i).getFkCorBase(), prefIdEmp));
                        // Unlike the first-load path, a null flag is stored as received.
                        f.setBloqPedSidi(ListJson.get(i).getBloqPedSidi());
                        //PREENCHER CONTROLE SISTEMA (CAMPO ID_EMPRESA)
                        f.setIdEmpresa(daoControl.getById(Integer.parseInt(prefIdEmp)));

                        // Matches on local model id, version and company; if the model lookup
                        // returned null, this dereference throws and the catch reports
                        // RESULT_ERROR. Example: model 12 version 3 with no match, or with a match
                        // whose id is 0, is inserted; a match with id 40 is updated in place under
                        // id 40.
                        FichaTecnicaHD fichaTecnicaHDAux = daoFichaTecnicaHD.GetFichaTecnicaHD(f.getFkModelos().getIdModelos(), f.getVersao(), prefIdEmp);

                        if(fichaTecnicaHDAux != null){

                            if(fichaTecnicaHDAux.getIdFichaTecnica() == 0){

                                daoFichaTecnicaHD.insert(f);

                                progressDialog.incrementProgress(1);
                            }else{

                                daoFichaTecnicaHD.FichaTecnicaHDUpdate(fichaTecnicaHDAux.getIdFichaTecnica(),f, prefIdEmp);

                                progressDialog.incrementProgress(1);
                            }

                        }else{

                            daoFichaTecnicaHD.insert(f);

                            progressDialog.incrementProgress(1);
                        }

                    }
                }

                // Reached only after every record is written; an exception above skips the stamp,
                // so the next run fetches from the previous date.
                responseData[1] = "RESULT_OK";

                dataSincronizacao = new DataUtils().getDataHora();

                // atualiza a tabela log de sincronização
                updateDataSinc(dataSincronizacao);

                return responseData;


            } catch (SQLiteConstraintException e) {
                responseData[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return responseData;

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                // Any other failure is reported as RESULT_ERROR, which onPostExecute shows as a
                // table-fill error; the exception text reaches only the log.
                responseData[1] = "RESULT_ERROR";
                return responseData;
            }

        }
        // Any other status, e.g. 500, comes back unchanged, and its second element is shown in the
        // final branch of onPostExecute.
        return responseData;
    }
    @Override
    protected void onPostExecute(String result[]) {

        // Dismissed unconditionally, because onPreExecute always creates it before this runs.
        progressDialog.dismiss();

        // Reads the field rather than the parameter; both hold the same array, since
        // doInBackground always returns responseData.
        if(responseData[1].equals("RESULT_OK") || responseData[1].equals("ListaVazia")){

            try {
                daoControl = ControleSistemaDao.getInstance(mContext);
                // The chain call below sits in this same try, so an exception here, for instance
                // from the control lookup or a null S3 folder value, also skips SincTabelaPrecos
                // and shows nothing.
                ControleSistema controle = daoControl.getById(Integer.parseInt(prefIdEmp));

                // se a pasta do S3 estiver configurada e a sincronização ainda for a inicial, inicia o serviço da coleção
                if (!controle.getPastAwsS3().equalsIgnoreCase("") &&
                        ((prefDataSinc.equalsIgnoreCase("01-01-1899")) || prefDataSinc.equalsIgnoreCase(""))) {

                    Intent intent = new Intent(mContext, SyncColecaoIntentService.class);
                    mContext.startService(intent);
                }
                Log.i("Sinc", "OK 19 - " + NOME_TABELA);
                // Only success continues the chain; every branch below ends the run with a dialog.
                new SincTabelaPrecos(mContext, Servidor, CodUsuario, prefIdEmp).execute();


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(responseData[1].equals("RESULT_ERROR")){
            //Erro no insert (não conexão com a base de dados)
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela " + NOME_TABELA + ". Informações não conferem.");
            builderMessage.show();

        } else if(responseData[1].equals("RESULT_CONTRAINT_EXCEPTION")){
            // violation of unique value
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
            builderMessage.show();

        } else if(responseData[1].equals("RESULT_SQLEXCEPTION")) {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserá-o no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();

        } else if(responseData[1].equals("RESULT_CRITICAL")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado.");
            builderMessage.show();

        } else if (responseData[1].equals("USER_INVALID")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();

        } else if(responseData[1].equals("SocketTimeoutException")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível encontrar o servidor informado. Confira o endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();

        } else if(responseData[1].equalsIgnoreCase("TimeOut")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o endereço.");
            builderMessage.show();

        } else if(responseData[1].equalsIgnoreCase("IllegalArgumentException")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Não foi possível acessar o servidor com o endereço informado.");
            builderMessage.show();

        } else {
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage(responseData[1]);
            builderMessage.show();
        }

    }



    /**
     * Stamps the date on this table's sync-log row for the company, inserting a row linked to the
     * company's ControleSistema record when none exists. Exceptions are only printed, so a failed
     * stamp leaves the old date in place for the next run.
     */
    private void updateDataSinc(String dataSinc){
        try {
            SincronizacaoDao daoSinc = new SincronizacaoDao(mContext);
            Sincronizacao sincAux = daoSinc.getByTabelaAndEmpresaId(Integer.parseInt(prefIdEmp), NOME_TABELA);
            ControleSistemaDao daoControl = ControleSistemaDao.getInstance(mContext);

            if (sincAux == null) { // ainda não há registro de sincronização desta tabela para a empresa
                Sincronizacao s = new Sincronizacao();
                s.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));
                s.setTabela(NOME_TABELA);
                s.setDataSincronizacao(dataSinc);
                daoSinc.insert(s);
            } else {
                sincAux.setDataSincronizacao(dataSinc);
                daoSinc.update(sincAux);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared static title and message: set both, then call show, which opens a fresh OK-only
     * dialog on the static context. A skipped setter reuses the previous value.
     */
    private static class builderMessage {
        private static String title, message;
        public static void setTitle(String title) {
            builderMessage.title = title;
        }
        public static void setMessage(String message) {
            builderMessage.message = message;
        }
        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

}
