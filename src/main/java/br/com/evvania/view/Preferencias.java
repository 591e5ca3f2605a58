/*
 * Shows a settings screen built from an XML preference resource and keeps item summaries in step
 * with values in the default SharedPreferences. onCreate fills the summaries once: serial, sync
 * dates, company, server, user and contact data. It also enables the collection options only when
 * a sync date or a repository is stored. The activity then listens for changes. Server and user
 * code edits are also written to the ControleSistema record of the current company, through a DAO
 * obtained in onResume. Switching collection mode on either requests storage permission or starts
 * the collection sync service. The listener is registered in onCreate and removed in onDestroy.
 */
package br.com.evvania.view;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.intentService.SyncColecaoIntentService;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.sidimobile.R;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Preferencias extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    static final String pref_first_time_open = "pref_first_time_open_v1343";
    public final static int pref_key_new_version_code = 0;

    /**
     * Keys under which settings are stored. Those passed to findPreference in this class must also
     * be keys in the preference XML, or the lookup returns null and the following setSummary call
     * fails.
     */
    public final static String pref_BLOQUEIA_LIMITE_REPRES = "pref_BLOQUEIA_LIMITE_REPRES";
    public final static String pref_USAR_PRAZO_MEDIO = "pref_USAR_PRAZO_MEDIO";
    public final static String pref_DATA_ENTREGA = "pref_DATA_ENTREGA";
    public final static String pref_GRADE_ESPECIAL_PEDIDO = "pref_GRADE_ESPECIAL_PEDIDO";
    public final static String pref_PREENCHE_PREVISAO_ENTREGA = "pref_PREENCHE_PREVISAO_ENTREGA";
    public final static String pref_VALIDAR_VALOR_MINIMO_CONDICAO = "pref_VALIDAR_VALOR_MINIMO_CONDICAO";
    public final static String pref_BLOQUEIA_PEDIDO = "pref_BLOQUEIA_PEDIDO";
    public static final String pref_BLOQUEIA_OBS_PEDIDO = "pref_BLOQUEIA_OBS_PEDIDO";
    public static final String pref_BLOQUEIA_OBS_ITEM_PEDIDO = "pref_BLOQUEIA_OBS_ITEM_PEDIDO";
    public static final String pref_VERIFICAR_CIDADE_REPRES = "pref_VERIFICAR_CIDADE_REPRES";
    public static final String pref_DIA_PRIMEIRA_QUINZENA = "pref_DIA_PRIMEIRA_QUINZENA";
    public final static String pref_DIA_SEGUNDA_QUINZENA = "pref_DIA_SEGUNDA_QUINZENA";
    public static String pref_EDITAR_VALORES_PED_SIDI = "pref_EDITAR_VALORES_PED_SIDI";
    public final static String pref_BUSCAR_DADOS_REPRES = "pref_BUSCAR_DADOS_REPRES";
    public final static String pref_USAR_TABELA_PRECOS = "pref_USAR_TABELA_PRECOS";
    public static String pref_VALIDAR_PARES_CAIXA = "pref_VALIDAR_PARES_CAIXA";
    public final static String pref_EXIBIR_COND_PAGTO_PEDIDO_SIDI = "pref_EXIBIR_COND_PAGTO_PEDIDO_SIDI";
    public final static String pref_EXIBE_PECA = "pref_EXIBE_PECA";
    public final static String pref_EXIBIR_NUM_CLIENTE = "pref_EXIBIR_NUM_CLIENTE";
    public final static String pref_SELECIONAR_GRUPO_TIPO_LINHA = "pref_SELECIONAR_GRUPO_TIPO_LINHA";
    public final static String pref_FILTRAR_COND_PAGTO = "pref_FILTRAR_COND_PAGTO";

    public static final String pref_EXIBE_TIPO_FRETE = "pref_EXIBE_TIPO_FRETE";

    public static final String pref_EMPRESA_ATUAL_CNPJ ="pref_EMPRESA_ATUAL_CNPJ";
    public static final String pref_EMPRESA_ATUAL_NOME ="pref_EMPRESA_ATUAL_NOME";
    /**
     * The current company id is stored as a string and parsed to int wherever this class reads it.
     */
    public static final String pref_EMPRESA_ATUAL_id ="pref_EMPRESA_ATUAL_id";

    /**
     * These static fields have no initial value here, so they read null or 0 until assigned.
     */
    public static String pref_config_app_version_name;
    public static int pref_config_app_version_code;
    public static String pref_config_ws_version_name;
    public static String pref_config_system_version;
    public static final String pref_loged_user = "pref_loged_user";
    public static final String pref_loged_password = "pref_loged_password";
    public static final String pref_warning = "pref_warning";
    public final static String pref_key_new_version_name = "pref_key_new_version_name";
    public static final String pref_key_servidor = "pref_key_servidor";
    public static final String pref_key_cod_usuario = "pref_key_cod_usuario";
    public static final String pref_key_data_sinc = "pref_key_data_sinc";
    public static final String pref_key_data_sinc_estoque = "pref_key_data_sinc_estoque";
    public static final String pref_key_cgc_representante = "pref_key_cgc_representante";
    public static final String pref_key_numero_serial = "pref_key_numero_serial";
    public static final String pref_key_nova_versao = "pref_key_nova_versao";
    public static String pref_key_cont_email	 = "pref_key_cont_email";
    public static String pref_key_cont_telefone	 = "pref_key_cont_telefone";
    public static String pref_key_cont_nome_fantasia	 = "pref_key_cont_nome_fantasia";
    public static String pref_key_BLOQ_GRADE_FRAC_MOB = "pref_key_BLOQ_GRADE_FRAC_MOB";
    public static String pref_key_DATA_INI_ENTREGA_MOB= "pref_key_DATA_INI_ENTREGA_MOB";
    public static String pref_key_resetar_dados= "pref_key_resetar_dados";
    public static final String pref_key_exibir_familia_padrao = "pref_key_exibir_familia_padrao";
    public static final String pref_key_VISUALIZAR_PENDENCIAS_FIN = "pref_key_VISUALIZAR_PENDENCIAS_FIN";
    public static final String pref_key_filtrar_tabela_preco = "pref_key_filtrar_tabela_preco";

    public static final String pref_key_repositorio_colecao = "pref_key_repositorio_colecao";
    public static final String pref_key_modo_colecao = "pref_key_modo_colecao";

    public static final String pref_key_PESQUISA_PRODUTOS = "pref_key_PESQUISA_PRODUTOS";

    /**
     * Reassigned in onSharedPreferenceChanged, but only to the default preferences again, so the
     * listener removed in onDestroy is on the same preferences it was registered on.
     */
    SharedPreferences prefs;
    /**
     * Selects which ControleSistema row is updated when the server or user code changes; it is 0
     * when no company id is stored.
     */
    int idEmpresaAtual;

    /**
     * Null until onResume obtains it; onSharedPreferenceChanged checks for null before reading a
     * record.
     */
    private ControleSistemaDao daoControle;
    /**
     * Kept as fields so the change listener can enable or disable these items later without
     * looking them up again.
     */
    Preference pref_modo_colecao;
    Preference pref_repositorio_colecao;

    private final static String PICASA_RSS_URL = "http://picasaweb.google.com/data/feed/base/featured?alt=rss&kind=photo&access=public&slabel=featured&hl=en_US&imgmax=1600";
    private Intent mServiceIntent ;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findPreference call, because the lookups below search the hierarchy
        // this inflates.
        addPreferencesFromResource(R.xml.preference);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // While the activity exists, every change to a stored value refreshes its summary and, for
        // some keys, the database record.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Integer.parseInt throws NumberFormatException if the stored id is not numeric; with no
        // stored id it parses the default and yields 0.
        idEmpresaAtual=Integer.parseInt(prefs.getString("pref_EMPRESA_ATUAL_id", "0"));

        Preference prefKeyNumSerial = findPreference(pref_key_numero_serial);
        prefKeyNumSerial.setSummary(prefs.getString(pref_key_numero_serial,
                "unknown"));

        // Stored sync dates use mydf's month-first form, and sdf reformats them day-first for
        // display. For example, the default 01-01-1889:00:00:00 is shown as 01/01/1889 00:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DateFormat mydf = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");

        Preference prefKeyDataSinc = findPreference(pref_key_data_sinc);
        Preference prefKeyDataSincEstoque = findPreference(pref_key_data_sinc_estoque);
        Date dt;
        // Both dates share one try block, so a malformed first value also leaves the stock sync
        // summary unset.
        try {
            dt = mydf.parse(prefs.getString(pref_key_data_sinc,"01-01-1889:00:00:00"));
            prefKeyDataSinc.setSummary(sdf.format(dt));
            dt = mydf.parse(prefs.getString(pref_key_data_sinc_estoque,"01-01-1889:00:00:00"));
            prefKeyDataSincEstoque.setSummary(sdf.format(dt));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Preference prefKeyCGC = findPreference(pref_key_cgc_representante);
        prefKeyCGC.setSummary(prefs.getString(pref_key_cgc_representante,
                ""));


        Preference prefKeyEmpresa =findPreference(pref_EMPRESA_ATUAL_NOME);
        prefKeyEmpresa.setSummary(prefs.getString(pref_EMPRESA_ATUAL_NOME,
                ""));


        Preference prefKeyServidor = findPreference(pref_key_servidor);
        prefKeyServidor.setSummary(prefs.getString(pref_key_servidor, ""));

        //insere o código do último usuário logado no resumo do item da configuração
        Preference prefKeyUser = findPreference(pref_key_cod_usuario);
        prefKeyUser.setSummary(prefs.getString(pref_key_cod_usuario,""));

        //insere o mail no resumo para exibir o valor atual
        Preference prefKeyMail = findPreference(pref_key_cont_email);
        if (!prefs.getString(pref_key_cont_email, "").equalsIgnoreCase(""))
            prefKeyMail.setSummary(prefs.getString(pref_key_cont_email,""));

        //insere no telefone no resumo para exbir o valor atual
        Preference prefKeyTelefone = findPreference(pref_key_cont_telefone);
        if (!prefs.getString(pref_key_cont_telefone, "").equalsIgnoreCase(""))
            prefKeyTelefone.setSummary(prefs.getString(pref_key_cont_telefone,""));

        //insere o nome do último usuário logado no resumo
        Preference prefKeyNomeRepres = findPreference(pref_key_cont_nome_fantasia);
        //insere em resumo somente se ele não estiver vazio. Se estiver vazio ele insere o text de fundo padrão
        if (!prefs.getString(pref_key_cont_nome_fantasia, "").equalsIgnoreCase(""))
              prefKeyNomeRepres.setSummary(prefs.getString(pref_key_cont_nome_fantasia,""));

        pref_modo_colecao = (Preference) findPreference(pref_key_modo_colecao);
        pref_repositorio_colecao = (Preference) findPreference(pref_key_repositorio_colecao);
        // Unlike the contact fields, the repository summary is always set, showing the literal
        // fallback text when no repository is stored.
        pref_repositorio_colecao.setSummary(prefs.getString(pref_key_repositorio_colecao,"Não informado"));

        // A summary equal to the formatted default date means no sync date was stored, so both
        // collection options start disabled.
        if (prefKeyDataSinc.getSummary().toString().equalsIgnoreCase("01/01/1889 00:00:00")) {
            pref_modo_colecao.setEnabled(false);
            pref_repositorio_colecao.setEnabled(false);
        } else {
            pref_modo_colecao.setEnabled(true);
            pref_repositorio_colecao.setEnabled(true);
        }

        // This check runs after the one above and overrides it for the mode option only. The mode
        // follows whether a repository is stored, even before a first sync, while the repository
        // option keeps the sync-based state.
        if (!prefs.getString(pref_key_repositorio_colecao, "").equalsIgnoreCase("")) {
            pref_modo_colecao.setEnabled(true);

        } else
            pref_modo_colecao.setEnabled(false);

    }

    @Override
    protected void onResume() {
        try {
            // The DAO is fetched again on each resume. If that throws, daoControle keeps its
            // previous value, which is null on the first resume, and changes then only update
            // summaries.
            daoControle= ControleSistemaDao.getInstance(this);
        } catch (SQLException e) {
                e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the listener from acting on a finished
        // activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Re-reads the current company id on every change, so a company switched elsewhere is
        // picked up before its record is loaded.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (prefs.getString("pref_EMPRESA_ATUAL_id",
                "0") != null) {
            idEmpresaAtual = Integer.parseInt(prefs
                    .getString("pref_EMPRESA_ATUAL_id",
                            "0"));
        }
        // connectionPref is null when the changed key has no item on this screen. The instanceof
        // checks at the end then skip it, and only branches matching known keys act.
        Preference connectionPref = findPreference(key);
        ControleSistema controle= null;
        // When no DAO is available, controle stays null and the database writes below are skipped.
        controle = daoControle == null ? null : daoControle.getById(idEmpresaAtual);

        // Server address and user code are mirrored into the company's ControleSistema row, so the
        // database copy matches the preference.
        if (key.equals(pref_key_servidor)) {
            Preference prefKeyServidor = findPreference(key);
            prefKeyServidor.setSummary(sharedPreferences.getString(key, ""));
            if (controle != null) {
                controle.setIpServidor(sharedPreferences.getString(key, ""));
                daoControle.update(controle);
            }

        } else if (key.equals(pref_key_cod_usuario)) {
            Preference prefCodUsuario = findPreference(key);
            prefCodUsuario.setSummary(sharedPreferences.getString(key, ""));
            if (controle != null) {
                controle.setCodUsuario(sharedPreferences.getString(key, ""));
                daoControle.update(controle);
            }
        }else if(key.equals(pref_key_repositorio_colecao)) {

            // A non-empty repository enables collection mode and shows the path as summary;
            // clearing it only disables the mode here.
            if (!sharedPreferences.getString(pref_key_repositorio_colecao, "").equalsIgnoreCase(""))
            {
                pref_modo_colecao.setEnabled(true);
                pref_repositorio_colecao.setSummary(sharedPreferences.getString(key, ""));
            }
            else
                pref_modo_colecao.setEnabled(false);
        }else if(key.equals(pref_key_modo_colecao))
        {
            findPreference(key);
            // Only switching the mode on acts; switching it off starts or stops nothing in this
            // method.
            if(prefs.getBoolean(pref_key_modo_colecao, false) == true)
            {
                // Without storage permission, a request is made with code 1 and the sync start
                // then depends on onRequestPermissionsResult. With permission already granted, the
                // sync service starts at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                } else {
                    if(prefs.getBoolean(pref_key_modo_colecao, false) == true) {
                        startService(new Intent(this, SyncColecaoIntentService.class));
                    }
                }

            }
        }

        // List preferences show the label of the selected entry rather than its stored value.
        if (connectionPref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) connectionPref;
            connectionPref.setSummary(listPref.getEntry());
        }

        // Edit-text preferences show their current text as summary.
        if (connectionPref instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) connectionPref;
            connectionPref.setSummary(editTextPref.getText());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Code 1 is the one used for the storage request in onSharedPreferenceChanged; other codes
        // fall through and are ignored.
        switch (requestCode) {
            case 1: {// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the sync is requested by a broadcast limited to this app's package
                    // with the START_SYNC_COLECAO action, not by startService. It therefore
                    // depends on a receiver in this app for that action.
                    Intent SyncColecaoIntent = new Intent();
                    SyncColecaoIntent.setAction("br.com.evvania.START_SYNC_COLECAO");
                    SyncColecaoIntent.setPackage(getPackageName());
                    sendBroadcast(SyncColecaoIntent);
                }else {
                    // A denial only shows a toast; collection mode stays switched on in the stored
                    // preferences.
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
