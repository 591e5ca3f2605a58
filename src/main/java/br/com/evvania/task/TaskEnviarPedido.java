/*
 * Sends one saved order, or the list that daoPedido.getListOrcamentos returns for the company, to
 * a web service from a background AsyncTask and reports the outcome in dialogs. doInBackground
 * loads the DAOs and preferences, then checks the network, server reachability and web-service
 * version. It then takes the orders one by one: gerarJson builds the JSON plus a SHA-1 hex hash,
 * enviarJson posts it, and a reply with RESULT_OK in both parts has its order and client codes
 * stored locally. After each post, doFirebaseTriesLog tries to append the reply to a text file on
 * external storage and mirror it to Firebase Realtime Database, and each confirmed order gets a
 * second Firebase entry from doFirebaseLog. The two-slot result array flows from doInBackground to
 * onPostExecute, which picks a dialog from its first slot.
 */
package br.com.evvania.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.FornecedorDao;
import br.com.evvania.dao.PedidoDao;
import br.com.evvania.dao.PedidoItemDao;
import br.com.evvania.dao.PedidoItemGradeDao;
import br.com.evvania.dao.SociosDao;
import br.com.evvania.models.apiResponse.Info;
import br.com.evvania.models.apiResponse.ResultEnvio;
import br.com.evvania.models.apiSincronizacao.PedidoItemGradeJson;
import br.com.evvania.models.apiSincronizacao.PedidoItemJson;
import br.com.evvania.models.apiSincronizacao.PedidoJson;
import br.com.evvania.models.apiSincronizacao.Validacao;
import br.com.evvania.models.database.Pedido;
import br.com.evvania.models.database.PedidoItem;
import br.com.evvania.models.database.PedidoItemGrade;
import br.com.evvania.rest.sidiapi.PedidoREST;
import br.com.evvania.rest.sidiapi.UsuarioREST;
import br.com.evvania.sidimobile.R;
import br.com.evvania.utils.Utils;
import br.com.evvania.view.orcamentos.fragments.ListOrcamentosFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * TaskEnviarPedido
 * <p>
 * Class destinada a realizar o envio do JSON para a WEB AQUI;
 *
 */
public class TaskEnviarPedido extends AsyncTask<Void, Void, String[]> {
    /**
     * RESULT_200 is compared with the status slot of replies, and RESULT_OK and RESULT_ERROR with
     * the result fields of the server's JSON. RESULT_ERROR is also what gerarJson writes on
     * failure. The remaining constants are outcomes this task writes into slot 0 for
     * onPostExecute.
     */
    private static final String RESULT_200 = "200";
    private static final String RESULT_ERROR = "RESULT_ERROR";
    private static final String RESULT_OK = "RESULT_OK";
    private static final String RESULT_UPDATE_WS = "RESULT_UPDATE_WS";
    private static final String RESULT_NO_INTERNET = "RESULT_NO_INTERNET";
    private static final String RESULT_SERVER_ERROR = "RESULT_SERVER_ERROR";
    private static final String RESULT_NAO_CATALOGADO = "RESULT_NAO_CATALOGADO";
    /**
     * Shared outcome passed from doInBackground to onPostExecute: slot 0 holds a status or a
     * RESULT_ constant, slot 1 a message or the server's JSON. It starts as two empty strings, so
     * if no order is processed, onPostExecute falls to its final branch and shows an empty failure
     * message.
     */
    private String[] result = {"", ""};
    /**
     * Zero means no single order was chosen, so doInBackground sends the whole list for prefIdEmp.
     */
    private int mIdPedido = 0;
    private MaterialDialog indeterminateDialog;
    private Context mContext;
    private String urlServidor;
    /**
     * When 1, onPreExecute shows no progress dialog; the result dialogs in onPostExecute still
     * appear.
     */
    private int Origem;
    private ListOrcamentosFragment mFragment;
    private FornecedorDao daoFornecedor;
    private PedidoDao daoPedido;
    private PedidoItemDao daoPedidoItem;
    private PedidoItemGradeDao daoPedidoItemGrade;
    /**
     * Filled once in doInBackground, either with the single order for mIdPedido or with the
     * company's list.
     */
    private List<Pedido> lPedidoToInsert;
    private String prefIdEmp;
    /**
     * User code as text, parsed to int in validarServidor; it is separate from prefCodUsuario,
     * which comes from preferences and keys the attempt log.
     */
    private String codUsuario;
    /**
     * Formats order values for the Firebase log with grouping and two decimals, following the
     * default locale: 1234.5 becomes 1,234.50 with US symbols or 1.234,50 with Brazilian ones.
     */
    public DecimalFormat decimal = new DecimalFormat("#,##0.00");

    /**
     * Sends only the order with this local id.
     */
    public TaskEnviarPedido(int mIdPedido, String urlServidor, Context mContext, String prefIdEmp, int Origem, String codUsuario, ListOrcamentosFragment fragment) {
        this.mIdPedido = mIdPedido;
        this.mContext = mContext;
        this.urlServidor = urlServidor;
        this.prefIdEmp = prefIdEmp;
        this.Origem = Origem;
        this.codUsuario = codUsuario;
        this.mFragment = fragment;
    }

    /**
     * Leaves mIdPedido at 0, so the task sends every order that getListOrcamentos returns for
     * prefIdEmp.
     */
    public TaskEnviarPedido(String urlServidor, Context mContext, String prefIdEmp, int Origem, String codUsuario, ListOrcamentosFragment fragment) {
        this.mContext = mContext;
        this.urlServidor = urlServidor;
        this.prefIdEmp = prefIdEmp;
        this.Origem = Origem;
        this.codUsuario = codUsuario;
        this.mFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is modal and cannot be cancelled, so the user waits until onPostExecute
        // dismisses it.
        if (Origem != 1) {
            indeterminateDialog = new MaterialDialog.Builder(mContext)
                    .title("Enviando Orçamento")
                    .content("Aguarde, o aplicativo está enviando o(s) orçamento(s) para o servidor. Não desligue nem feche o aplicativo, isso pode ocasionar a perda do orçamento.")
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        }
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // Both must run first. The DAOs serve the order queries below, and the preferences
            // supply the web-service version that validarServidor compares and the user code used
            // in the attempt log.
            initDaos();
            initPreferences();
            // The first failing check sets the outcome, and nothing is sent.
            if (!Utils.isNetworkAvailable(mContext)) {
                result[0] = RESULT_NO_INTERNET;
            } else if (!Utils.isConnectedToServer(urlServidor, 4000)) {
                result[0] = RESULT_SERVER_ERROR;
            } else {
                // Slot 0 is the server's status, and slot 1 is "true" only when the server's
                // version matches the stored one. A 200 with "false" therefore means the web
                // service is out of date.
                String[] resposta = validarServidor();
                if (!resposta[0].equalsIgnoreCase(RESULT_200)) {
                    result[0] = RESULT_SERVER_ERROR;
                } else if (resposta[0].equalsIgnoreCase(RESULT_200) && resposta[1].equalsIgnoreCase("false")) {
                    result[0] = RESULT_UPDATE_WS;
                } else {
                    // A single chosen order is wrapped in a list so both modes share the loop
                    // below.
                    if (mIdPedido != 0) {
                        lPedidoToInsert = new ArrayList<>();
                        lPedidoToInsert.add(daoPedido.getById(mIdPedido));
                    } else {
                        lPedidoToInsert = daoPedido.getListOrcamentos(prefIdEmp);
                    }
                    // The loop stops at the first failure and leaves that failure in result; after
                    // a full success, result holds the last order's reply.
                    for (int i = 0; i < lPedidoToInsert.size(); i++) {
                        String[] jsonGerado = gerarJson(lPedidoToInsert.get(i));
                        // A Gson JSON body never equals RESULT_ERROR, so this comparison tells a
                        // build failure from a built payload.
                        if (jsonGerado[0].equalsIgnoreCase(RESULT_ERROR)) {
                            result = jsonGerado;
                            break;
                        }
                        // enviarJson repeats the network, server and version checks before each
                        // post, so a connection lost midway still ends with a specific outcome.
                        result = enviarJson(jsonGerado);
                        doFirebaseTriesLog(result);
                        // Any status other than 200, including the outcomes enviarJson sets
                        // itself, stops the run and is shown as it is.
                        if (!result[0].equalsIgnoreCase(RESULT_200)) {
                            break;
                        }
                        // Both the client part and the order part of the reply must be RESULT_OK
                        // before local data changes. Otherwise the loop stops and onPostExecute
                        // shows the error text from the reply.
                        JsonElement json = new JsonParser().parse(result[1]).getAsJsonObject();
                        ResultEnvio resultEnvio = new Gson().fromJson(json, ResultEnvio.class);
                        if (resultEnvio.getResultCliente().getResult().equalsIgnoreCase(RESULT_OK) &&
                                resultEnvio.getResultPedido().getResult().equalsIgnoreCase(RESULT_OK)) {
                            // Stores the server's order code as the local number and marks the
                            // budget with "F". A positive client code is then saved on the
                            // supplier record tied to the order's client.
                            daoPedido.updateNumero(lPedidoToInsert.get(i).getIdPedido(),
                                    resultEnvio.getResultPedido().getCode(), prefIdEmp);
                            daoPedido.updateOrcamento(lPedidoToInsert.get(i).getIdPedido(), "F");
                            if (resultEnvio.getResultCliente().getCode() > 0) {
                                daoFornecedor.UpdateCodigo(lPedidoToInsert.get(i).getCgcCliente().getIdFornecedor(),
                                        resultEnvio.getResultCliente().getCode(), prefIdEmp);
                            }
                            // The Firebase order log runs only after the local updates have gone
                            // through.
                            doFirebaseLog(lPedidoToInsert.get(i), resultEnvio.getResultPedido().getCode());
                            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": PedidoActivity Sincronizado - " + resultEnvio.getResultPedido().getCode());
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends one line (status and message) to a text log named after the current second, then
     * writes the same outcome to Firebase under company, year, month name, day and user. The time
     * comes from the server's Info entry when getInfo returns one, and from the device clock when
     * it returns null. If getInfo returns an empty list, get(0) throws and the outer catch skips
     * both writes.
     */
    private void doFirebaseTriesLog(String[] result) {
        List<Info> infos = null;
        File logsFile = null;
        String DataAtual = "";
        try {
            UsuarioREST usuarioREST = new UsuarioREST();
            // Uses prefCodUsuario from preferences, so initPreferences must have run first.
            infos = usuarioREST.getInfo("", prefCodUsuario, urlServidor);

            if (infos != null) {
                // The server sends its time as MM-dd-yyyy:HH:mm:ss. It is reformatted to
                // dd/MM/yyyy HH:mm:ss, the layout that the substrings below rely on.
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
                Date date = formatter.parse(infos.get(0).getCurrentTime());
                DataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
            } else {
                Date currentTime = Calendar.getInstance().getTime();
                DataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime);
            }


            File sdcard = Environment.getExternalStorageDirectory();
            String dir = mContext.getPackageName();
            // Logs live under the app's folder on external storage, which is created on first use.
            File fileLogs = new File(sdcard, "/Android/data/" + dir + "/logs/");
            if (!fileLogs.exists()) {
                fileLogs.mkdirs();
            }

            // Slashes, colons and spaces become underscores, giving dd_MM_yyyy_HH_mm_ss.txt, so
            // attempts within the same second share one file.
            logsFile = new File(fileLogs + "/" + DataAtual.replace("/", "_").replace(":", "_").replace(" ", "_") + ".txt");
            if (!logsFile.exists()) {
                try {
                    logsFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                long size = logsFile.length();
                // Arquivos de 1 MB ou mais são descartados
                if (size >= 1048576L) {
                    logsFile.delete();
                } else {
                    try {
                        logsFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                BufferedWriter bufferedWriter = null;
                // FileWriter in append mode adds to the end of the file and creates it if it is
                // absent.
                bufferedWriter = new BufferedWriter(new FileWriter(logsFile, true));
                bufferedWriter.append(result[0] + ": " + result[1]);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (infos != null && infos.size() > 0) {
                mFirebaseInstance = FirebaseDatabase.getInstance();
                ResultEnvio resultEnvio = null;
                // Only a 200 reply is parsed as the JSON with ResultCliente and ResultPedido;
                // other outcomes are stored as plain text.
                if (result[0].equalsIgnoreCase(RESULT_200)) {
                    JsonElement json = new JsonParser().parse(result[1]).getAsJsonObject();
                    resultEnvio = new Gson().fromJson(json, ResultEnvio.class);
                }
                // In dd/MM/yyyy HH:mm:ss, indexes 6 to 10 are the year and 3 to 5 the month, which
                // getMonth turns into a Portuguese name. Indexes 0 to 10 are the date, stored with
                // dashes.
                mFirebaseDatabase = mFirebaseInstance.getReference("Logs/" + infos.get(0).getRazaoSocial() + "/Tentativas/" + DataAtual.substring(6, 10) + "/" + getMonth(DataAtual.substring(3, 5)) + "/" + DataAtual.substring(0, 10).replace("/", "-") + "/" + prefCodUsuario + ":" + infos.get(0).getUserName());

                // Drops .txt from dd_MM_yyyy_HH_mm_ss, takes characters 11 to 19 (HH_mm_ss) and
                // restores the colons, so each attempt is keyed by its time of day.
                String hora = logsFile.getName().replace(".txt", "");
                hora = hora.substring(11, 19);
                hora = hora.replace("_", ":");
                if (resultEnvio != null) {
                    mFirebaseDatabase.child(hora).child("resultCode").setValue(result[0]);

                    // Each field of the client result is written as its own child node, so the
                    // entry can be read field by field.
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultCliente").child("result").setValue(resultEnvio.getResultCliente().getResult());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultCliente").child("code").setValue(resultEnvio.getResultCliente().getCode());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultCliente").child("errorCode").setValue(resultEnvio.getResultCliente().getErrorCode());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultCliente").child("text").setValue(resultEnvio.getResultCliente().getText());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultCliente").child("description").setValue(resultEnvio.getResultCliente().getDescription());

                    // The order part of the reply is stored under the ResultVenda node.
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultVenda").child("result").setValue(resultEnvio.getResultPedido().getResult());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultVenda").child("code").setValue(resultEnvio.getResultPedido().getCode());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultVenda").child("errorCode").setValue(resultEnvio.getResultPedido().getErrorCode());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultVenda").child("text").setValue(resultEnvio.getResultPedido().getText());
                    mFirebaseDatabase.child(hora + "/resultMessage/ResultVenda").child("description").setValue(resultEnvio.getResultPedido().getDescription());
                } else {
                    mFirebaseDatabase.child(hora).child("resultCode").setValue(result[0]);
                    // Backslashes are stripped from the raw message before it is stored.
                    mFirebaseDatabase.child(hora).child("resultMessage").setValue(result[1].trim().replaceAll("\\\\", "").replace("\\", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread with doInBackground's array: slot 0 picks one dialog and slot 1
     * supplies its text. Every dialog shown here is not cancellable, and its button calls
     * mFragment.loadData() to refresh the list.
     */
    @Override
    protected void onPostExecute(String[] resultado) {
        // Null when Origem was 1 and no progress dialog was shown.
        if (indeterminateDialog != null) {
            indeterminateDialog.dismiss();
        }
        // Outcomes set by this task are matched first; RESULT_200 means the server replied and its
        // body must be read.
        if (resultado[0].equalsIgnoreCase(RESULT_NO_INTERNET)) {
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Sem conexão com a internet");

            new MaterialDialog.Builder(mContext)
                    .title(R.string.title_no_internet_connection)
                    .content(R.string.msg_no_internet_connection)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> mFragment.loadData())
                    .cancelable(false)
                    .show();
        } else if (resultado[0].equalsIgnoreCase(RESULT_SERVER_ERROR)) {
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Sem conexão com o servidor");
            new MaterialDialog.Builder(mContext)
                    .title(R.string.title_no_server_connection)
                    .content(R.string.msg_no_server_connection)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> mFragment.loadData())
                    .cancelable(false)
                    .show();
        } else if (resultado[0].equalsIgnoreCase(RESULT_UPDATE_WS)) {
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Web service desatualizado");
            new MaterialDialog.Builder(mContext)
                    .title("Web service desatualizado")
                    .content("O web service está desatualizado, informe a empresa representada para que ela possa solicitar a atualização")
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> mFragment.loadData())
                    .cancelable(false)
                    .show();
        } else if (resultado[0].equalsIgnoreCase(RESULT_NAO_CATALOGADO)) {
            // With a null message, no dialog appears.
            if (resultado[1] != null) {
                Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Não foi possível identificador o motivo do erro, verifique sua conexão e tente novamente");

                new MaterialDialog.Builder(mContext)
                        .title("Falha no envio do orçamento")
                        .content("Não foi possível identificador o motivo do erro, verifique sua conexão e tente novamente.\n\n" + resultado[1])
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> mFragment.loadData())
                        .cancelable(false)
                        .show();
            }
        } else if (resultado[0].equalsIgnoreCase(RESULT_200)) {
            // A 200 body that contains ResultCliente is the server's JSON reply; any other 200
            // body is shown raw as a failure.
            if (resultado[1].contains("ResultCliente")) {
                JsonElement json = new JsonParser().parse(resultado[1]).getAsJsonObject();
                ResultEnvio resultEnvio = new Gson().fromJson(json, ResultEnvio.class);
                // Client errors are checked before order errors, so only the first is shown. The
                // error dialogs label the button "Tentar novamente", but it still only reloads the
                // list.
                if (resultEnvio.getResultCliente().getResult().equalsIgnoreCase(RESULT_ERROR)) {
                    Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "(Código: " + resultEnvio.getResultCliente().getErrorCode() + ") " + resultEnvio.getResultCliente().getDescription());

                    new MaterialDialog.Builder(mContext)
                            .title(resultEnvio.getResultCliente().getText())
                            .content("(Código: " + resultEnvio.getResultCliente().getErrorCode() + ") " + resultEnvio.getResultCliente().getDescription())
                            .positiveText("Tentar novamente")
                            .onPositive((dialog, which) -> mFragment.loadData())
                            .cancelable(false)
                            .show();
                } else if (resultEnvio.getResultPedido().getResult().equalsIgnoreCase(RESULT_ERROR)) {
                    Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "(Código: " + resultEnvio.getResultPedido().getErrorCode() + ") " + resultEnvio.getResultPedido().getDescription());

                    new MaterialDialog.Builder(mContext)
                            .title(resultEnvio.getResultPedido().getText())
                            .content("(Código: " + resultEnvio.getResultPedido().getErrorCode() + ") " + resultEnvio.getResultPedido().getDescription())
                            .positiveText("Tentar novamente")
                            .onPositive((dialog, which) -> mFragment.loadData())
                            .cancelable(false)
                            .show();
                } else {
                    // Neither part is RESULT_ERROR, so the order part's text and description are
                    // shown as the confirmation.
                    new MaterialDialog.Builder(mContext)
                            .title(resultEnvio.getResultPedido().getText())
                            .content(resultEnvio.getResultPedido().getDescription())
                            .positiveText(R.string.ok)
                            .onPositive((dialog, which) -> mFragment.loadData())
                            .cancelable(false)
                            .show();
                }
            } else {
                Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Falha no envio do orçamento, " + resultado[1]);
                new MaterialDialog.Builder(mContext)
                        .title("Falha no envio do orçamento")
                        .content(resultado[1])
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> mFragment.loadData())
                        .cancelable(false)
                        .show();
            }
        } else {
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + "Falha no envio do orçamento, " + resultado[1]);
            new MaterialDialog.Builder(mContext)
                    .title("Falha no envio do orçamento")
                    .content(resultado[1])
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> mFragment.loadData())
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Shared by doFirebaseTriesLog and doFirebaseLog, each of which points mFirebaseDatabase at
     * its own path before writing.
     */
    private FirebaseDatabase mFirebaseInstance; //Firebase
    private DatabaseReference mFirebaseDatabase; //Firebase

    /**
     * Repeats the network, server and version checks, then posts the JSON from slot 0 and its hash
     * from slot 1 through PedidoREST; the reply becomes the new result. The outcomes set locally
     * leave slot 1 null. On an exception, slot 0 of the shared result field is set to
     * RESULT_NAO_CATALOGADO and that same array is returned, so slot 1 keeps whatever it held.
     */
    private String[] enviarJson(String[] jsonGerado) {
        try {
            String[] retorno = new String[2];
            if (Utils.isNetworkAvailable(mContext)) {
                if (Utils.isConnectedToServer(urlServidor, 4000)) {
                    String[] resposta = validarServidor();
                    if (resposta[0].equalsIgnoreCase(RESULT_200)) {
                        if (resposta[0].equalsIgnoreCase(RESULT_200) && resposta[1].equalsIgnoreCase("false")) {
                            retorno[0] = RESULT_UPDATE_WS;
                        } else {
                            PedidoREST pedidoREST = new PedidoREST();
                            retorno = pedidoREST.postPedido(jsonGerado[0], jsonGerado[1], urlServidor);
                        }
                    } else {
                        retorno[0] = RESULT_SERVER_ERROR;
                    }
                } else {
                    retorno[0] = RESULT_SERVER_ERROR;
                }
            } else {
                retorno[0] = RESULT_NO_INTERNET;
            }
            return retorno;
        } catch (Exception e) {
            result[0] = RESULT_NAO_CATALOGADO;
            return result;
        }
    }


    private String pref_config_ws_version_name;
    private int prefCodUsuario;

    /**
     * Reads the stored web-service version, empty if unset, and the user code, which is stored as
     * text and parsed to int.
     */
    private void initPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        pref_config_ws_version_name = sharedPreferences.getString("pref_config_ws_version_name", "");
        prefCodUsuario = Integer.parseInt(sharedPreferences.getString("pref_key_cod_usuario", ""));
    }

    /**
     * First writes device and app details under the user's node, keyed by device model. Then
     * writes the order's server code, URL, date, client and formatted value under company, year,
     * month name, day and user. It uses the user who created the order, not prefCodUsuario, and
     * the same server-time fallback as doFirebaseTriesLog.
     */
    private void doFirebaseLog(Pedido pedido, int PedidoCodigo) {
        String DataAtual = "";
        UsuarioREST usuarioREST = new UsuarioREST();
        try {
            List<Info> infos = usuarioREST.getInfo("", pedido.getUsuarioCadastro().getCodUsuario(), urlServidor);
            if (infos != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
                Date date = formatter.parse(infos.get(0).getCurrentTime());
                DataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
            } else {
                Date currentTime = Calendar.getInstance().getTime();
                DataAtual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime);
            }

            if (infos != null && infos.size() > 0) {
                mFirebaseInstance = FirebaseDatabase.getInstance();
                mFirebaseDatabase = mFirebaseInstance.getReference("Logs/" + infos.get(0).getRazaoSocial() + "/Usuários/" + pedido.getUsuarioCadastro().getCodUsuario() + ":" + infos.get(0).getUserName() + "/" + android.os.Build.MODEL);
                mFirebaseDatabase.child("Android Version Release").setValue(android.os.Build.VERSION.RELEASE);
                mFirebaseDatabase.child("Android Version Name").setValue(Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
                mFirebaseDatabase.child("App Version Name").setValue("1.4.16.1");
                mFirebaseDatabase.child("App Version Code").setValue(130);
                mFirebaseDatabase.child("Device Model").setValue(android.os.Build.MODEL);
                String deviceBrand = mFirebaseDatabase.child("Device Brand").setValue(android.os.Build.BRAND).toString();
                deviceBrand.toUpperCase();
                mFirebaseDatabase.child("Device Serial").setValue(android.os.Build.SERIAL);

                // Uses the same dd/MM/yyyy slicing as the attempt log, so both trees share the
                // year, month and day layout.
                mFirebaseDatabase = mFirebaseInstance.getReference("Logs/" + infos.get(0).getRazaoSocial() + "/Pedidos/" + DataAtual.substring(6, 10) + "/" + getMonth(DataAtual.substring(3, 5)) + "/" + DataAtual.substring(0, 10).replace("/", "-") + "/" + pedido.getUsuarioCadastro().getCodUsuario() + ":" + infos.get(0).getUserName());

                mFirebaseDatabase.child(PedidoCodigo + "").child("AppSincUrl").setValue(urlServidor);
                mFirebaseDatabase.child(PedidoCodigo + "").child("AppVersion").setValue("1.4.16.1");
                mFirebaseDatabase.child(PedidoCodigo + "").child("Data").setValue(DataAtual);
                mFirebaseDatabase.child(PedidoCodigo + "").child("Cliente").setValue(pedido.getCgcCliente().getRazaoSocial());
                // decimal gives grouping and two decimals, so the value is stored as text rather
                // than as a number.
                mFirebaseDatabase.child(PedidoCodigo + "").child("Valor").setValue(decimal.format(pedido.getValorPedido()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for user info. Slot 0 of the result is the server's status, and slot 1 is
     * "true" only when that status is 200 and the server's version equals
     * pref_config_ws_version_name. Any other status, or any exception, gives "false"; if the
     * exception comes before the status is read, slot 0 stays null.
     */
    private String[] validarServidor() {
        String[] resposta = new String[2];
        try {
            UsuarioREST usuarioREST = new UsuarioREST();
            ArrayList<Info> infos = (ArrayList<Info>) usuarioREST.getInfo("", Integer.parseInt(codUsuario), urlServidor);
            resposta = usuarioREST.responseData.getResponse();
            if (resposta[0].equalsIgnoreCase(RESULT_200)) {
                if (!infos.get(0).getVersion().equalsIgnoreCase(pref_config_ws_version_name)) {
                    resposta[1] = "false";
                } else {
                    resposta[1] = "true";
                }
            } else {
                resposta[1] = "false";
            }
        } catch (Exception e) {
            resposta[1] = "false";
        }
        return resposta;
    }

    /**
     * Fetches the DAO singletons; a SQLException is only printed.
     */
    private void initDaos() {
        try {
            daoPedido = PedidoDao.getInstance(mContext);
            daoPedidoItem = PedidoItemDao.getInstance(mContext);
            daoPedidoItemGrade = PedidoItemGradeDao.getInstance(mContext);
            daoFornecedor = FornecedorDao.getInstance(mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each item in list order, so index i here matches index i of the source list, which
     * gerarJson relies on.
     */
    public List<PedidoItemJson> getPedidoItemToJson(ArrayList<PedidoItem> lPedidoItem) {
        List<PedidoItemJson> lPedidoItemJson = new ArrayList<>();
        for (PedidoItem item :
                lPedidoItem) {
            lPedidoItemJson.add(new PedidoItemJson(item));
        }
        return lPedidoItemJson;
    }

    /**
     * The same one-to-one conversion, in order, for grade rows.
     */
    public List<PedidoItemGradeJson> getPedidoItemGradeToJson(ArrayList<PedidoItemGrade> lPedidoItemGrades) {
        List<PedidoItemGradeJson> lPedidoItemGradeJson = new ArrayList<>();
        for (PedidoItemGrade item :
                lPedidoItemGrades) {
            lPedidoItemGradeJson.add(new PedidoItemGradeJson(item));
        }
        return lPedidoItemGradeJson;
    }

    /**
     * Builds the upload payload for one order. On success, slot 0 is the Gson JSON and slot 1 its
     * SHA-1 hex hash; on failure, slot 0 is RESULT_ERROR and slot 1 a message. An item with
     * sequence 0, or with no grade rows, stops the build with a message telling the user to remove
     * the item and add it again.
     */
    public String[] gerarJson(Pedido mPedido) {
        String[] resultado = new String[2];
        Boolean sucesso = true;
        resultado[0] = "";
        resultado[1] = "";
        try {
            // Attaches the client's partners from SociosDao so that they go into the JSON with the
            // client.
            mPedido.getCgcCliente().setSocios(new SociosDao(mContext).getInstance(mContext).getSociosByCgc(mPedido.getCgcCliente().getCgc(), prefIdEmp));
            Gson gson = new Gson();
            PedidoJson pedidoJson = new PedidoJson(mPedido);
            ArrayList<PedidoItem> lPedidoItem = (ArrayList<PedidoItem>) daoPedidoItem.getItensPedidoByNumero(mPedido.getIdPedido());
            ArrayList<PedidoItemJson> pedidoItemToJson = (ArrayList<PedidoItemJson>) getPedidoItemToJson(lPedidoItem);
            // Counts grade rows, not units: three items with 2, 4 and 1 rows give Validacao(3, 7),
            // which goes into the payload next to the item count.
            int sQuantidade = 0;
            for (int i = 0; i < pedidoItemToJson.size(); i++) {
                if (pedidoItemToJson.get(i).getSequencia() == 0) {
                    resultado[0] = "RESULT_ERROR";
                    resultado[1] = "O produto (" + lPedidoItem.get(i).getModelo().getDescricao() + ")  está com a sequência zerada. Remova o item do orçamento e insira novamente";
                    sucesso = false;
                    break;
                }
                // Grade rows are looked up by order id, item id, model id and the version's
                // getIdFichaTecnica value.
                ArrayList<PedidoItemGrade> lPedidoItemGrade = (ArrayList<PedidoItemGrade>) daoPedidoItemGrade.getListPedidoItemGrade(mPedido.getIdPedido(),
                        lPedidoItem.get(i).getIdPedidoItem(), lPedidoItem.get(i).getModelo().getIdModelos(),
                        lPedidoItem.get(i).getVersao().getIdFichaTecnica());
                if (lPedidoItemGrade.size() == 0) {
                    resultado[0] = "RESULT_ERROR";
                    resultado[1] = "Não foi possível encontrar a grade da sequência " + lPedidoItem.get(i).getSequencia() + ". Remova o item do orçamento e insira novamente";
                    sucesso = false;
                    break;
                } else {
                    pedidoItemToJson.get(i).setPedidoItemGrade(getPedidoItemGradeToJson(lPedidoItemGrade));
                }
                sQuantidade = sQuantidade + lPedidoItemGrade.size();
            }
            // Returns early so that no partial JSON is produced.
            if (!sucesso) {
                return resultado;
            }
            pedidoJson.setPedidoItens(pedidoItemToJson);
            pedidoJson.setValidacao(new Validacao(pedidoItemToJson.size(), sQuantidade));
            String jsonDestino = gson.toJson(pedidoJson);
            resultado[0] = jsonDestino;
            // The hash covers exactly the JSON string being sent, and the two travel together to
            // enviarJson.
            resultado[1] = makeSHA1Hash(jsonDestino);
            return resultado;
        } catch (NoSuchAlgorithmException e) {
            resultado[0] = RESULT_ERROR;
            resultado[1] = "Erro ao gerar arquivo de transferência: " + e.getMessage();
        } catch (Exception e) {
            resultado[0] = RESULT_ERROR;
            resultado[1] = "Erro ao gerar arquivo de transferência: " + e.getMessage();
        }
        return resultado;
    }

    /**
     * Maps a two-digit month such as "03" to its Portuguese name, which is used as a Firebase path
     * segment. Numbers outside 1 to 12 give "wrong", and non-numeric text throws
     * NumberFormatException.
     */
    public String getMonth(String month) {
        String strMonth = "";
        switch (Integer.parseInt(month)) {
            case 1:
                strMonth = "Janeiro";
                break;
            case 2:
                strMonth = "Fevereiro";
                break;
            case 3:
                strMonth = "Março";
                break;
            case 4:
                strMonth = "Abril";
                break;
            case 5:
                strMonth = "Maio";
                break;
            case 6:
                strMonth = "Junho";
                break;
            case 7:
                strMonth = "Julho";
                break;
            case 8:
                strMonth = "Agosto";
                break;
            case 9:
                strMonth = "Setembro";
                break;
            case 10:
                strMonth = "Outubro";
                break;
            case 11:
                strMonth = "Novembro";
                break;
            case 12:
                strMonth = "Dezembro";
                break;
            default:
                strMonth = "wrong";
                break;
        }
        return strMonth;
    }

    /**
     * Returns the SHA-1 digest of input as 40 lowercase hex digits, using the platform default
     * charset, which is UTF-8 on Android.
     */
    public static String makeSHA1Hash(String input)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = input.getBytes();
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
            // keeping the zero pad. For example, byte 0x0a gives 10 + 256 = 266, which is "10a" in
            // hex, then "0a".
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16)
                    .substring(1);
        }
        return hexStr;
    }
}
