/*
 * Shows the Pedido records stored for the company id in prefIdEmp and runs the actions offered on
 * them: create, edit, sync, delete, copy to another Fornecedor, and PDF or email report. onCreate
 * sets up Firebase Remote Config, which supplies dialog button and title text. onCreateView copies
 * shared preferences into companion fields. onActivityCreated then gets the
 * ListOrcamentosViewModel and calls loadData, so that order has to stay: the view model and
 * prefIdEmp must exist before the first load. loadData builds a new adapter and then offers
 * recovery of a leftover temp record; copy, delete and a RESULT_OK return from ActPedido all end
 * by calling loadData again.
 */
package br.com.evvania.view.orcamentos.fragments

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.dao.FornecedorDao
import br.com.evvania.dao.PedidoDao
import br.com.evvania.dao.PedidoItemDao
import br.com.evvania.dao.PedidoItemGradeDao
import br.com.evvania.dao.PedidoItemGradeTempDao
import br.com.evvania.dao.PedidoItemTempDao
import br.com.evvania.dao.PedidoTempDao
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Pedido
import br.com.evvania.models.database.PedidoItem
import br.com.evvania.models.database.PedidoItemGrade
import br.com.evvania.sidimobile.R
import br.com.evvania.task.TaskEnviarPedido
import br.com.evvania.view.ActPedido
import br.com.evvania.view.clientes.ListClientesActivity
import br.com.evvania.view.orcamentos.adapter.ListOrcamentosAdapter
import br.com.evvania.view.orcamentos.model.ListOrcamentosViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.sql.SQLException

import kotlinx.android.synthetic.main.list_orcamentos_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.doAsync

import timber.log.Timber

/**
 * Keeps view state in instance fields, but the preference values and the id of the record being
 * copied live in the companion object, so they are shared by all instances and outlive the trip to
 * ListClientesActivity.
 */
class ListOrcamentosFragment : Fragment() {

    /**
     * A new adapter replaces this on each updateDataSet call. It is null until the first load
     * finishes, which is why search filtering and the delete check reach it through safe calls.
     */
    private var mAdapterList: ListOrcamentosAdapter? = null
    /**
     * Assigned in onCreate. The dialogs that read button and title text from it rely on that
     * having run first.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Assigned in onActivityCreated just before the first loadData. loadData and criarRelatorio
     * read it, so neither may run earlier.
     */
    private lateinit var viewModel: ListOrcamentosViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is never called, and the search and sync menu
        // would not appear.
        this.setHasOptionsMenu(true)

        /**
         * Firebase
         */
        FirebaseApp.initializeApp(requireContext())
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // With developer mode off, fetchRemoteConfig keeps the 3600-second cache instead of
        // dropping to 0.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()

        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        // The XML defaults answer getString until a fetch is activated, so button labels exist
        // before the network replies.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        fetchRemoteConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.list_orcamentos_fragment, container, false)
        // Preferences are read here, before onActivityCreated triggers loadData, because loadData
        // passes prefIdEmp to the view model.
        initPreferencias()

        if (view != null) {
            (view.findViewById<View>(R.id.fab_add_orcamento) as FloatingActionButton).setOnClickListener {
                val intent = Intent(requireContext(), ActPedido::class.java)
                // ActPedido receives STATUS NEW here, EDIT from editarOrcamento and TEMP from
                // recuperarOrcamento.
                intent.putExtra("STATUS", "NEW")
                Timber.log(
                    Log.VERBOSE, "${requireActivity().javaClass.simpleName}:" +
                            " Novo orçamento"
                )
                // Request code 100 is shared by new, edit and recovery, so a RESULT_OK from any of
                // them reloads the list in onActivityResult.
                startActivityForResult(intent, RESULT_CODE_INSERT_ORCAMENTO)
            }
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        viewModel = ViewModelProviders.of(this).get(ListOrcamentosViewModel::class.java)
        loadData()
    }

    private fun initPreferencias() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "") ?: ""
        prefCodUsuario = prefs.getString("pref_key_cod_usuario", "") ?: ""
        prefEmailContato = prefs.getString("pref_key_cont_email", "") ?: ""
        prefTelefoneContato = prefs.getString("pref_key_cont_telefone", "") ?: ""
        prefNomeFantasia = prefs.getString("pref_key_cont_nome_fantasia", "") ?: ""
        prefServidor = prefs.getString("pref_key_servidor", "") ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 only reloads. Code 200 is the return from the client picker opened by
        // menuActionGerarCopia, and starts the copy.
        if (requestCode == RESULT_CODE_INSERT_ORCAMENTO && resultCode == Activity.RESULT_OK) {
            //Atualizar a lista
            loadData()
        } else if (requestCode == RESULT_CODE_GERAR_COPIA && resultCode == Activity.RESULT_OK) {
            val bundle = data?.extras
            // The non-null assertion means a RESULT_OK with no extras throws here instead of
            // copying.
            val idFornecedor = bundle!!.getInt("idFornecedor")
            var daFornecedor: FornecedorDao? = null
            try {
                // If the DAO cannot be opened, daFornecedor stays null and fornecedor becomes
                // null. GerarCopiaPedido then returns false without touching the database, and the
                // copy error dialog appears.
                daFornecedor = FornecedorDao.getInstance(requireContext())
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            val fornecedor: Fornecedor? = daFornecedor?.getById(idFornecedor)

            // idCopiaPedido was stored in the companion object by menuActionGerarCopia before the
            // picker was launched, so it still holds the source record id here.
            GerarCopiaPedido(idCopiaPedido, fornecedor).execute()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_list_orcamentos, menu)
        val searchItem: MenuItem? = menu.findItem(R.id.action_search)
        // The unchecked cast throws if the menu item has no SearchView action view.
        val searchView = searchItem?.actionView as SearchView

        //Configurando barra de pesquisa
        val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Links the search widget to the searchable configuration of the hosting activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

        val queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke filters the current adapter. Returning false leaves the
                // SearchView's default behaviour in place.
                newText?.let { mAdapterList?.filter?.filter(it) }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {

                // Submitting runs the same filter as typing, and false again lets the SearchView
                // do its default submit action.
                query?.let { mAdapterList?.filter?.filter(it) }
                return false
            }
        }
        searchView.setOnQueryTextListener(queryTextListener)
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun loadData() {
        // Runs on the main dispatcher, so every view change inside, and the getData call, happen
        // on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            iniciaLoading()
            val data = viewModel.getData(prefIdEmp)
            // A null result is treated like an empty list. The three branches differ only in the
            // list passed on and whether the empty message is shown.
            if (data != null) {
                if (data.isEmpty()) {
                    // The progress bar is hidden before showEmptyMessage runs, so that method
                    // normally finds it off screen and skips its wait.
                    finalizaLoading()
                    updateDataSet(data)
                    showEmptyMessage(View.VISIBLE)
                } else {
                    finalizaLoading()
                    updateDataSet(data)
                    showEmptyMessage(View.GONE)
                }
            } else {
                finalizaLoading()
                updateDataSet(arrayListOf())
                showEmptyMessage(View.VISIBLE)
            }
            //Recuperar orçamento
            val temp = viewModel.buscarPedidoTemp(prefIdEmp)
            if (temp != null && temp.idPedido != 0)
                recuperarOrcamento()
        }
    }

    /**
     * Builds a fresh adapter on every call instead of changing the old one's data. Search
     * filtering therefore always works on the latest list.
     */
    fun updateDataSet(listPedido: ArrayList<Pedido>) {
        // The coroutine in loadData or an AsyncTask can finish after the fragment is detached;
        // without this check requireView would throw.
        if (isAdded) {
            // The callbacks are passed by position: edit with the item, sync with the item's
            // idPedido, and the options popup with the item and its anchor view.
            mAdapterList =
                ListOrcamentosAdapter(listPedido,
                    { item -> editarOrcamento(item) },
                    { item -> sincronizarOrcamento(item.idPedido) },
                    { pedido: Pedido, view: View -> showItemOptionMenu(pedido, view) })

            // Only configures the RecyclerView if the layout contains one, then sets a new layout
            // manager and the new adapter each time.
            requireView().findViewById<RecyclerView?>(R.id.rv_list)?.let {
                rv_list.layoutManager = LinearLayoutManager(requireContext())
                rv_list.itemAnimator = DefaultItemAnimator()
                rv_list.adapter = mAdapterList

            }

            mAdapterList?.notifyDataSetChanged()
        }
    }

    private fun showItemOptionMenu(pedido: Pedido, view: View) {
        // The popup is anchored at the view passed by the adapter, so it opens next to the tapped
        // item.
        PopupMenu(view.context, view).apply {
            inflate(R.menu.act_list_orcamentos)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.act_list_orcamentos_excluir_orcamento -> {
                        Timber.log(
                            Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                                    " Excluindo orçamento (${pedido.cgcCliente?.razaoSocial})"
                        )
                        menuActionExcluirOrcamento(pedido)
                    }
                    R.id.act_list_orcamentos_enviar_pdf -> {
                        Timber.log(
                            Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                                    " Gerando PDF"
                        )
                        criarRelatorio(pedido, TypeRelatorio.PDF)
                    }
                    R.id.act_list_orcamentos_enviar_email -> {
                        Timber.log(
                            Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                                    " Enviando orçamento por email"
                        )
                        criarRelatorio(pedido, TypeRelatorio.EMAIL)
                    }
                    R.id.act_list_orcamentos_gerar_copia -> {
                        Timber.log(
                            Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                                    " Gerando cópia de (${pedido.cgcCliente?.razaoSocial})"
                        )
                        menuActionGerarCopia(pedido)
                    }
                }
                // Returns false for every entry. Each branch has already started its action before
                // this point.
                false
            }
        }.show()
    }

    fun showEmptyMessage(visivel: Int) {
        if (isAdded && requireView().findViewById<View>(R.id.empty_message) != null) {
            if (visivel == View.VISIBLE) {
                // The 400 ms wait applies only when the progress bar is still on screen while the
                // message is being shown. Hiding the message never waits.
                val isShow = list_orcamentos_progressbar.isShown
                if (!isShow) {
                    empty_message.visibility = visivel
                } else {
                    Thread.sleep(400)
                    empty_message.visibility = visivel
                }
            } else {
                empty_message.visibility = visivel
            }
        }
    }

    /**
     * The dialog cannot be dismissed by a back press or an outside touch. It ends only through
     * RECUPERAR, or by typing DELETAR and pressing the positive button.
     */
    fun recuperarOrcamento() {
        Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                " Recuperação iniciada")
        MaterialDialog.Builder(requireContext())
            .title("Atenção")
            .content("Existe um orçamento que foi fechado de forma incorreta, deseja recuperar as informações?\nDigite a palavra DELETAR para exclui-lo, ou CLIQUE em RECUPERAR para recuperar as informações.")
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
            .positiveText("DELETAR")
            .negativeText("RECUPERAR")
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .input(
                "Digite a palavra DELETAR", ""
            ) { _, sequence ->
                if (sequence.toString().equals("DELETAR", true)) {
                    Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                            " Recuperação excluida")
                    // The three temp tables are dropped and recreated off the main thread.
                    // loadData then reloads the list and checks for a temp record again.
                    doAsync {
                        PedidoTempDao.getInstance(requireContext()).DropAndCreateTable()
                        PedidoItemTempDao.getInstance(requireContext()).DropAndCreateTable()
                        PedidoItemGradeTempDao.getInstance(requireContext())
                            .DropAndCreateTable()
                        loadData()
                    }
                } else {
                    recuperarOrcamento()
                }
            }
            .onNegative { _, _ ->
                val intent = Intent(requireContext(), ActPedido::class.java)
                intent.putExtra("STATUS", "TEMP")
                Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                        " Recuperando orçamento")
                // Recovery opens ActPedido with STATUS TEMP under request code 100, so a RESULT_OK
                // return reloads the list.
                startActivityForResult(intent, RESULT_CODE_INSERT_ORCAMENTO)
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sync item is handled here. The return value still comes from super for every
        // item.
        if (item.itemId == R.id.menu_list_orc_sync){
            sincronizarTodosOrcamentos()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sincronizarTodosOrcamentos() {
        val connectivityManager = requireContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Comparing with true turns a missing active network into false rather than null.
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (isConnected) {
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_confirmacao_envio)
                .content(R.string.msg_confirmacao_envio_todos)
                .positiveText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_SIM)))
                .negativeText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_NAO)))
                .onPositive { _, _ ->
                    TaskEnviarPedido(prefServidor, requireContext(), prefIdEmp, 0, prefCodUsuario, this).execute()
                }.onNegative { _, _ ->
                    Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                            " Sincronização orçamento cancelada")
                }.show()
        } else {
            // Without a connection only an informational dialog appears, and nothing is sent.
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_no_internet_connection)
                .content(R.string.msg_no_internet_connection)
                .positiveText(R.string.ok)
                .show()
        }
    }

    /**
     * Same flow as sincronizarTodosOrcamentos, but with the single-record confirmation text, and
     * the record's id is passed to the task.
     */
    fun sincronizarOrcamento(idPedido: Int) {
        val connectivityManager = requireContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true

        if (isConnected) {
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_confirmacao_envio)
                .content(R.string.msg_confirmacao_envio_unico)
                .positiveText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_SIM)))
                .negativeText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_NAO)))
                .onPositive { _, _ ->
                    TaskEnviarPedido(idPedido, prefServidor, requireContext(), prefIdEmp, 0, prefCodUsuario, this).execute()
                }.onNegative { _, _ ->
                    Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                            " Sincronização orçamento individual cancelada")
                }.show()
        } else {
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_no_internet_connection)
                .content(R.string.msg_no_internet_connection)
                .positiveText(R.string.ok)
                .show()
        }
    }

    /**
     * The same connectivity test as the sync methods, written as an extension on any Context. A
     * null active network yields false.
     */
    fun Context.hasNetworkConnection(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    fun fetchRemoteConfig() {
        // 3600 seconds is the cache age the fetch allows. It drops to 0 only in developer mode,
        // which onCreate switches off, so here it stays 3600.
        var cacheExpiration: Long = 3600

        if (mFirebaseRemoteConfig.info.configSettings.isDeveloperModeEnabled) {
            cacheExpiration = 0
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("Fetch", "Fetch Succeeded:")
                    // Fetched values do not reach getString until they are activated. Labels
                    // therefore change only after a successful fetch completes, and a failure
                    // keeps the XML defaults.
                    mFirebaseRemoteConfig.activateFetched()
                } else {
                    Log.d("Fetch", "Fetch failed")
                }
            }

    }

    /**
     * The positive choice stores the source id in the companion field, then opens
     * ListClientesActivity with origemChamado set to gerarCopia under request code 200. The copy
     * itself starts in onActivityResult.
     */
    fun menuActionGerarCopia(pedido: Pedido) {
        MaterialDialog.Builder(requireContext())
            .content(R.string.msg_confirmacao_copia)
            .positiveText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_SIM)))
            .negativeText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_NAO)))
            .onPositive { _, _ ->
                idCopiaPedido = pedido.idPedido
                val intent = Intent(requireActivity(), ListClientesActivity::class.java)
                val bundle = Bundle()
                try {
                    bundle.putString("origemChamado", "gerarCopia")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                intent.putExtras(bundle)
                startActivityForResult(intent, RESULT_CODE_GERAR_COPIA)
            }.show()
    }

    /**
     * Copies one Pedido, its items and their grade rows to the Fornecedor chosen in the picker.
     * The blocking dialog from onPreExecute stays up until onPostExecute dismisses it.
     */
    inner class GerarCopiaPedido(private val codOrcamento: Int, val mClienteCopia: Fornecedor?) :
        AsyncTask<String, Void, Boolean>() {
        private var progressDialog: MaterialDialog? = null

        override fun onPreExecute() {
            progressDialog = MaterialDialog.Builder(requireContext())
                .title(mFirebaseRemoteConfig.getString(resources.getString(R.string.TITLE_AGUARDE)))
                .content(R.string.msg_gerando_copia)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show()
        }

        override fun doInBackground(vararg params: String?): Boolean {
            try {
                // A SQLException from these DAO calls makes the task return false. Other
                // exceptions before the grade loop are not caught here.
                val mPedido = PedidoDao.getInstance(requireContext())
                val mPedidoItens = PedidoItemDao.getInstance(requireContext())
                val mPedidoItemGrade = PedidoItemGradeDao.getInstance(requireContext())

                var retorno = false
                // A null client returns false without reading or writing anything.
                if (mClienteCopia != null) {
                    //Recuperar o pedido
                    val po: Pedido = mPedido.getById(codOrcamento)!!
                    //Recuperar itens do pedido de origem
                    val mListPedidoItem = mPedidoItens.getItensPedidoByNumero(po.idPedido) as ArrayList<PedidoItem>
                    //Recuperar itens de grade
                    val mListPedidoItemGrade = mPedidoItemGrade.getListPedidoItemGrade(
                        po.idPedido
                    ) as ArrayList<PedidoItemGrade>
                    //Salvar o pedido para o novo cliente
                    po.cgcCliente = mClienteCopia
                    // The loaded source object is inserted again with the new client. The new row
                    // is then found through getPedidoLastID for prefIdEmp, not through this
                    // object.
                    mPedido.insert(po)
                    //Recuperar pedido novo
                    val newPo = mPedido.getPedidoLastID(prefIdEmp)
                    //Salvar itens do pedido novo
                    val totalReg = mListPedidoItem.size
                    for (i in 0 until totalReg) {
                        // Each source item is repointed to the new Pedido and inserted, then the
                        // new items are read back so the grade rows can link to the stored copies.
                        mListPedidoItem[i].numero = newPo
                        mPedidoItens.insert(mListPedidoItem[i])
                    }
                    //Recuperar itens do pedido novo
                    val listPedidoItem =
                        mPedidoItens.getItensPedidoByNumero(newPo!!.idPedido) as ArrayList<PedidoItem>
                    //Salvar grade do pedido novo
                    try {
                        val total = mListPedidoItemGrade.size
                        for (i in 0 until total) {
                            // Grade rows are relinked by item sequencia number. For example, a row
                            // that pointed to source item sequencia 2 is pointed at the new item
                            // with sequencia 2 before it is inserted.
                            mListPedidoItemGrade[i].pedido = newPo
                            //Salvar sequencia de item de grade
                            for (pedidoItem in listPedidoItem) {
                                if (pedidoItem.sequencia == mListPedidoItemGrade[i].sequencia!!.sequencia
                                ) {
                                    mListPedidoItemGrade[i].sequencia = pedidoItem
                                }
                            }

                            mPedidoItemGrade.insert(mListPedidoItemGrade[i])
                        }
                        // A failure while saving grade rows returns false even though the header
                        // and items were already inserted.
                        retorno = true
                    } catch (exception: Exception) {
                        Log.i("Info", "Erro ao inserir grade TaskSalvarOrcamento: ${exception.message}")
                        exception.printStackTrace()
                        retorno = false
                    }


                }

                return retorno
            } catch (e: SQLException) {
                e.printStackTrace()
                return false
            }

        }

        /**
         * Success reloads the list so the copy appears. Failure keeps the current list and shows
         * the copy error dialog.
         */
        override fun onPostExecute(result: Boolean) {
            progressDialog?.dismiss()
            if (result) {
                Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                        " Cópia gerada para (${mClienteCopia?.razaoSocial ?: "Erro"})")
                loadData()
            } else {
                MaterialDialog.Builder(requireContext())
                    .title(mFirebaseRemoteConfig.getString(resources.getString(R.string.TITLE_ERROR)))
                    .content(R.string.msg_error_copia_pedido)
                    .positiveText(R.string.ok)
                    .show()
            }
        }
    }

    /**
     * Both branches show a blocking progress dialog, build the report through the view model,
     * start an intent and then dismiss the dialog, all inside one main-thread coroutine.
     */
    private fun criarRelatorio(pedido: Pedido, typeRelatorio: TypeRelatorio) {
        when (typeRelatorio) {
            TypeRelatorio.PDF -> {
                GlobalScope.launch(Dispatchers.Main) {
                    val progress: MaterialDialog? = MaterialDialog.Builder(requireContext())
                        .title("Por favor, aguarde")
                        .content("O seu relatório esta sendo gerado!")
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show()


                    val pdfUri = viewModel.gerarRelatorio(requireActivity().packageName, pedido)

                    val pdfOpenintent = Intent(Intent.ACTION_VIEW)
                    // The grant flag lets the receiving PDF viewer read the returned Uri.
                    pdfOpenintent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    pdfOpenintent.setDataAndType(pdfUri, "application/pdf")
                    // The viewer starts only if some installed activity resolves the intent. If
                    // none does, the dialog is dismissed and nothing opens.
                    if(activity?.packageManager != null && pdfOpenintent.resolveActivity(activity?.packageManager!!) != null) {
                        startActivity(pdfOpenintent)
                    }
                    progress?.dismiss()
                }
            }
            TypeRelatorio.EMAIL -> {
                GlobalScope.launch(Dispatchers.Main) {
                    val progress: MaterialDialog? = MaterialDialog.Builder(requireContext())
                        .title("Por favor, aguarde")
                        .content("O seu relatório esta sendo gerado!")
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show()

                    val pdfUri = viewModel.gerarRelatorio(requireActivity().packageName, pedido)
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    emailIntent.data = Uri.parse("mailto:")
                    emailIntent.type = "application/pdf"

                    //Preenchendo informações do destinatario
                    if(prefEmailContato != ""){
                        val arrayListEmail = arrayOf("${pedido.cgcCliente?.eMail?.toLowerCase()?: ""}", prefEmailContato)
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayListEmail)
                    } else {
                        val arrayListEmail = arrayOf("${pedido.cgcCliente?.eMail?.toLowerCase()?: ""}")
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayListEmail)
                    }

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ORÇAMENTO ${pedido.cgcCliente?.nomeFantasia?: ""}")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Prezado Cliente. Segue em anexo a cópia do pedido. Agradecemos muito a sua parceria e nos colocamos à disposição.")
                    emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri)

                    // The chooser lets the user pick the app that sends the message with the PDF
                    // attached as EXTRA_STREAM.
                    startActivity(Intent.createChooser(emailIntent, "Email do cliente :"))

                    progress?.dismiss()
                }
            }
        }
    }

    /**
     * Deletion needs DELETAR typed in any case and then the positive button. Any other text
     * reopens the dialog, and the negative button only logs.
     */
    fun menuActionExcluirOrcamento(pedido: Pedido) {
        MaterialDialog.Builder(requireContext())
            .content(R.string.msg_confirmacao_exclusao_orcamento)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
            .positiveText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_OK)))
            .negativeText(mFirebaseRemoteConfig.getString(resources.getString(R.string.BTN_CANCELAR)))
            .canceledOnTouchOutside(false)
            .input(
                "Digite a palavra DELETAR", ""
            ) { _, sequence ->
                if (sequence.toString().equals("DELETAR", true)) {
                    DeletarOrcamentos(pedido).execute()
                } else {
                    menuActionExcluirOrcamento(pedido)
                }
            }.onNegative { _, _ ->
                Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                        " Exclusão cancelada")
            }.show()
    }

    /**
     * The record's id goes in the extras with STATUS EDIT. The non-null assertion on cgcCliente
     * throws before the activity starts if the record has no client.
     */
    fun editarOrcamento(pedido: Pedido) {
        val intent = Intent(requireContext(), ActPedido::class.java)
        val bundle = Bundle()
        bundle.putInt("idPedido", pedido.idPedido)
        intent.putExtra("STATUS", "EDIT")
        intent.putExtras(bundle)
        Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                " Editando orçamento: (${pedido.cgcCliente!!.razaoSocial})")
        startActivityForResult(intent, RESULT_CODE_INSERT_ORCAMENTO)
    }

    /**
     * Deletes one Pedido with its items and grade rows, and may first adjust stock. The result
     * goes to onPostExecute, which always reloads the list.
     */
    private inner class DeletarOrcamentos(private val pedido: Pedido) :
        AsyncTask<String, Void, Boolean>() {
        private var progressDialog: MaterialDialog? = null

        override fun onPreExecute() {
            progressDialog = MaterialDialog.Builder(requireContext())
                .title(mFirebaseRemoteConfig.getString(resources.getString(R.string.TITLE_AGUARDE)))
                .content(R.string.msg_apagando_orcamento)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show()
        }

        override fun doInBackground(vararg params: String?): Boolean {

            // Nothing is deleted when the adapter's filtered list is null or empty, and the task
            // returns false.
            if (!mAdapterList?.filteredData.isNullOrEmpty()) {
                try {
                    val mPedido = PedidoDao.getInstance(requireContext())
                    val mPedidoItens = PedidoItemDao.getInstance(requireContext())
                    val mPedidoItemGrade = PedidoItemGradeDao.getInstance(requireContext())
                    val controleSistemaDao = ControleSistemaDao.getInstance(requireContext())
                    val controleSistema = controleSistemaDao.getControleSistema(prefIdEmp)
                    //Recuperar itens de grade
                    val mListPedidoItemGrade = mPedidoItemGrade.getListPedidoItemGrade(
                        pedido.idPedido
                    ) as ArrayList<PedidoItemGrade>

                    if (mListPedidoItemGrade.size > 0) {
                        // Stock is adjusted only when the company's control record has
                        // validarEstoqueDisponivel equal to T, ignoring case, and the record has
                        // grade rows.
                        if (controleSistema.validarEstoqueDisponivel.equals("T", ignoreCase = true)) {
                            val estoqueDisponivelDao =
                                EstoqueDisponivelDao.getInstance(requireContext())
                            for (grade in mListPedidoItemGrade) {
                                // componentN reads the data class properties by declaration
                                // position. Reordering PedidoItemGrade's constructor would change
                                // which values reach the stock update.
                                val sequencia = grade.component4()
                                val quantidade = grade.component6()
                                val modelo = grade.component8()!!.modelo
                                val versao = grade.component9()!!.versao

                                estoqueDisponivelDao.UpdateDiminuirQuantidadeTemp(
                                    modelo,
                                    versao,
                                    sequencia,
                                    quantidade,
                                    prefIdEmp
                                )
                            }
                        }
                    }
                    // Grade rows go first, then items, then the header, so child rows are removed
                    // before the rows they reference.
                    mPedidoItemGrade.DeletePedidoItemGrade(pedido.idPedido)
                    mPedidoItens.DeletePedidoItem(pedido.idPedido)
                    mPedido.deletePedido(pedido.idPedido)
                    return true
                } catch (e: SQLException) {
                    // A SQLException skips the remaining deletes and falls through to return
                    // false.
                    e.printStackTrace()
                }

            }
            return false
        }

        /**
         * The list is reloaded whether or not the delete succeeded, and a failure shows an error
         * dialog.
         */
        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            progressDialog?.dismiss()
            if (aBoolean == true) {
                Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}:" +
                        " Orçamento excluido")
            } else {
                MaterialDialog.Builder(requireContext())
                    .title(mFirebaseRemoteConfig.getString(resources.getString(R.string.TITLE_ERROR)))
                    .content(R.string.msg_error_exclusao_orcamento)
                    .positiveText(R.string.ok)
                    .show()
            }
            loadData()
        }
    }

    private fun iniciaLoading(){
        // The lookup guards against a layout without the progress bar before the synthetic
        // property is used.
        if (requireView().findViewById<ProgressBar>(R.id.list_orcamentos_progressbar) != null) {
            list_orcamentos_progressbar.visibility = View.VISIBLE
        }
    }

    private fun finalizaLoading(){
        if (requireView().findViewById<ProgressBar>(R.id.list_orcamentos_progressbar) != null) {
            list_orcamentos_progressbar.visibility = View.GONE
        }
    }

    /**
     * The request codes tell the two onActivityResult branches apart. The pref fields are filled
     * by initPreferencias, and idCopiaPedido is set by menuActionGerarCopia.
     */
    companion object {
        const val RESULT_CODE_INSERT_ORCAMENTO = 100
        const val RESULT_CODE_GERAR_COPIA = 200
        var prefIdEmp = ""
        var prefCodUsuario = ""
        var prefEmailContato = ""
        var prefTelefoneContato = ""
        var prefNomeFantasia = ""
        var prefServidor = ""
        var idCopiaPedido = 0

        /**
         * Chooses the branch in criarRelatorio: open the PDF directly or attach it to an email.
         */
        enum class TypeRelatorio {
            EMAIL,
            PDF
        }
    }
}
