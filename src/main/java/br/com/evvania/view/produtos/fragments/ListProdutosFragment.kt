/*
 * Shows product models in a two-column grid that the toolbar search box filters as the user types,
 * and opens either a model detail screen or an order item screen when an item is tapped. Fragment
 * arguments and saved state supply the caller tag and the price table, and shared preferences
 * supply the company id, server and image repository. loadData runs a main-dispatcher coroutine
 * that shows the progress bar, asks ListProdutosViewModel for the data and binds it to a fresh
 * adapter. Before binding, it can first sync available stock from the server into the local
 * database, which happens only when the caller is ActPedido, a network is present and the
 * company's control row has the flag T. onDestroyView cancels that coroutine.
 */
package br.com.evvania.view.produtos.fragments

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.EstoqueDisponivelDao
import br.com.evvania.dao.SincronizacaoDao
import br.com.evvania.models.database.Modelos
import br.com.evvania.rest.sidiapi.CheckEstoqueDisponivelREST
import br.com.evvania.rest.sidiapi.EstoqueDisponivelREST
import br.com.evvania.sidimobile.R
import br.com.evvania.utils.hasNetworkConnection
import br.com.evvania.view.ActModelos
import br.com.evvania.view.itempedido.ActItemPedidoActivity
import br.com.evvania.view.produtos.adapter.ListProdutosAdapter
import br.com.evvania.view.produtos.model.ListProdutosViewModel
import br.com.evvania.view.scanner.ScannerActivity
import java.sql.SQLException
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

/**
 * Built through newInstance; without arguments the caller stays ActMain and the price table stays
 * 0.
 */
class ListProdutosFragment : Fragment() {

    companion object {
        fun newInstance() = ListProdutosFragment()
        /**
         * Request code shared by both startActivityForResult calls, to the order item screen and
         * to the model screen.
         */
        const val RESULT_CODE_SELECT = 200
    }

    /**
     * Each instance keeps its own values, set in onCreate and initPreferencias.
     */
    private var tabelaPreco = 0
    /**
     * Company id as text, turned into a number with toInt wherever the DAO calls need one.
     */
    private var prefIdEmp = ""
    private var prefFiltrarTabelaPreco  = false
    /**
     * Handed to every new adapter in updateDataSet.
     */
    private var prefRepositorioColecao = ""
    /**
     * Server address given to both REST calls in atualizarEstoque.
     */
    private var prefServidor           = ""

    /**
     * Holds the loading coroutine so onDestroyView can cancel it before the view it updates is
     * gone.
     */
    private var loadJob: Job? = null

    private lateinit var viewModel: ListProdutosViewModel
    /**
     * ActPedido turns on the stock sync and the Home result, and ActMain makes a tap open the
     * detail screen instead of a new order item.
     */
    private var origemChamado = "ActMain"
    /**
     * Stays null until the first load binds data, and the safe calls make any search typed before
     * then do nothing.
     */
    private var mAdapter: ListProdutosAdapter?  = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        arguments?.let {
            // When the key is missing or null, the two-argument getString returns ActMain.
            origemChamado = it.getString("origemChamado","ActMain")!!
            tabelaPreco = it.getInt("tabelaPreco")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.list_produtos_fragment, container, false)

        // Preferences must be read here, before onActivityCreated starts loadData, because the
        // load uses prefIdEmp.
        initPreferencias()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, and loading starts only after the view exists
        // because it changes the progress bar.
        viewModel = ViewModelProviders.of(this).get(ListProdutosViewModel::class.java)
        loadData()
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {
                // Only when the caller is ActPedido does Home close the host activity with
                // RESULT_OK and an empty intent.
                if((origemChamado == "ActPedido")){
                    val intent = Intent()
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().finish()
                }
            }
            R.id.action_scan -> {
                abrirScanner()
            }

        }
        // Every item, the two handled above included, is also passed on to super.
        return super.onOptionsItemSelected(item)
    }

    private fun abrirScanner() {
        val intent = Intent(requireContext(), ScannerActivity::class.java)
        // Passes the caller tag on so the scanner knows which flow it belongs to.
        intent.putExtra("origem",origemChamado)
        startActivity(intent)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // These two keys are read back in onViewStateRestored when the fragment is recreated.
        savedInstanceState.putString("origemChamado",origemChamado)
        savedInstanceState.putInt("tabelaPreco", tabelaPreco)
        super.onSaveInstanceState(savedInstanceState)

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Unlike onCreate, a missing key here gives an empty caller tag, not ActMain.
            origemChamado = savedInstanceState.getString("origemChamado") ?: ""
            tabelaPreco = savedInstanceState.getInt("tabelaPreco")
        }
    }

    private fun initPreferencias(){
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefIdEmp                   = pref.getString("pref_EMPRESA_ATUAL_id","") ?: ""
        // Defaults to true when the preference was never set.
        prefFiltrarTabelaPreco      = pref.getBoolean("pref_key_filtrar_tabela_preco", true)
        prefRepositorioColecao      = pref.getString("pref_key_repositorio_colecao", "") ?: ""
        prefServidor                = pref.getString("pref_key_servidor", "") ?: ""
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_list_modelos, menu)
        val item = menu.findItem(R.id.action_search)
        // The menu must give action_search a SearchView action view, because this non-null cast
        // throws on null.
        val searchView = item?.actionView as SearchView

        // Configura o searchView
        val searchManager =
            requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Takes the searchable configuration from the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Submit and change both pass the text to the adapter's filter, and returning false
            // keeps the SearchView's default handling.
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    mAdapter?.filter?.filter(it)
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let {
                    mAdapter?.filter?.filter(it)
                }
                return false
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun loadData() {
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            iniciaLoading()
            // The result takes one of three paths: null shows an empty grid with the empty
            // message, an empty list binds itself with the message shown, and any other list hides
            // the message.
            val data = viewModel.getData(prefIdEmp, tabelaPreco, origemChamado)
            when{
                data == null ->{
                    finalizaLoading()
                    updateDataSet(ArrayList())
                    showEmptyMessage(View.VISIBLE)
                }
                data.isEmpty() -> {
                    finalizaLoading()
                    updateDataSet(data)
                    showEmptyMessage(View.VISIBLE)
                }
                else -> {
                    // The stock sync is awaited before the list is shown, so the progress bar
                    // stays visible while it runs.
                    if (origemChamado == "ActPedido") {
                        // Sincronizar estoque disponivel
                        if(requireContext().hasNetworkConnection()){
                            try {
                                val controleSistemaMobile = ControleSistemaDao.getInstance(requireContext()).getControleSistema(prefIdEmp)
                                if ((controleSistemaMobile != null)) {
                                    // The flag comparison ignores case, so t and T both start the
                                    // sync, and a SQLException from the lookup is only printed.
                                    if(controleSistemaMobile.validarEstoqueDisponivel.equals("T",ignoreCase = true)){
                                        atualizarEstoque()
                                    }
                                }
                            }catch (e: SQLException){
                                e.printStackTrace()
                            }
                        }
                    }
                    // finalizaLoading comes first, so the progress bar is already hidden when
                    // showEmptyMessage checks it.
                    finalizaLoading()
                    updateDataSet(data)
                    showEmptyMessage(View.GONE)
                }
            }
        }
    }

    /**
     * Asks the check service whether stock changed since the last sync stamp. On status 200 with a
     * positive count, it downloads the stock rows and stores them for this company.
     */
    private suspend fun atualizarEstoque() {
        // The block runs on Dispatchers.Default, off the main thread.
        val ctx = requireContext()
        withContext(Dispatchers.Default) {
            val dataSincronizacao =
                SincronizacaoDao(ctx)
                    .getDataSincronizacaoByTabelaAndEmpresaId( prefIdEmp.toInt(),"ESTOQUE_DISPONIVEL", "01.01.1889:00:00:00")
            val check = CheckEstoqueDisponivelREST()
            // The count returned here picks the branch below, and -404 has its own retry tag.
            val getCheck = check.getAllJson(prefServidor,ctx,dataSincronizacao)
            // Item 0 holds the status text and item 1 a payload or result tag, which the steps
            // below overwrite.
            val responseCheckEstoque: Array<String> = check.responseData.response

            // For example, status 200 with count 3 downloads rows, status 200 with count 0 falls
            // to the last branch and marks ListaVazia, and a count of -404 marks tryAgain whatever
            // the status.
            if (responseCheckEstoque[0] == "200" && getCheck > 0){
                val rest = EstoqueDisponivelREST()
                // The stamp for the download comes from getDataSinc, which reads it again through
                // the DAO singleton.
                val list =  rest.getJson(prefServidor,ctx,getDataSinc(ctx))
                val sdf = SimpleDateFormat("MM-dd-yyyy:HH:mm:ss")
                val hash = PreferenceManager.getDefaultSharedPreferences(ctx)
                val editor = hash.edit()
                // The sync time is taken before any row is written, and saved only when the rows
                // below were stored or none came.
                editor.putString("pref_key_data_sinc_estoque", sdf.format(java.sql.Date(System.currentTimeMillis())).replace("/","-"))
                // An empty JSON array from the check still counts as success, so the new stamp is
                // saved with nothing stored.
                if ((responseCheckEstoque[0] == "200") && (responseCheckEstoque[1] == "[]")) {
                    responseCheckEstoque[1] = "ListaVazia"
                } else if (responseCheckEstoque[0] == "200" && responseCheckEstoque[1] != "[]"){
                    try {
                        val estoqueDisponivelDao = EstoqueDisponivelDao.getInstance(ctx)
                        // When the local table is empty and rows came, every row is tagged with
                        // the company and inserted without a lookup.
                        if (estoqueDisponivelDao.getFirst() == null && list?.isNotEmpty()!!){
                            for (i in list!!){
                                i.idEmpresa = prefIdEmp.toInt()
                                estoqueDisponivelDao.insert(i)
                            }
                            responseCheckEstoque[1] = "RESULT_OK"
                        } else {
                            // Otherwise each row is looked up by id and company, and a missing row
                            // is inserted. A found row with a non-zero id is updated, and a found
                            // row with id 0 is inserted again.
                            if (list!!.isNotEmpty()){
                                for (i in list) {
                                    i.idEmpresa = prefIdEmp.toInt()
                                    //SE O VALOR DO ITEM NÃO EXISTIR NO CLIIDDESTINO, GERA UM NOVO REGISTRO NO BANCO DE DADOS
                                    val checkEstoqueDisponivel = estoqueDisponivelDao.getEstoqueDisponivel(i.idEstoqueDisponivel, prefIdEmp)

                                    if (checkEstoqueDisponivel == null){
                                        estoqueDisponivelDao.insert(i)
                                    } else {
                                        //SE O VALOR DO ITEM EXISTIR NO CLIENTE, ATUALIZA O NOVO REGISTRO.
                                        if(checkEstoqueDisponivel.idEstoqueDisponivel != 0){
                                            //UPDATE AQUI i =  novo registro
                                            estoqueDisponivelDao.EstoqueDisponivelUpdate(i, prefIdEmp)
                                        }else{
                                            //INSERT AQUI
                                            estoqueDisponivelDao.insert(i)
                                        }
                                    }
                                }
                            }
                            // Set even when the download held no rows, so the stamp is still
                            // saved.
                            responseCheckEstoque[1] = "RESULT_OK"
                        }
                    } catch (ex: SQLiteConstraintException) {
                        // An exception stops the loop partway, and rows stored before it stay. The
                        // tag is then no longer RESULT_OK, so the next sync starts again from the
                        // old stamp.
                        responseCheckEstoque[1] = "RESULT_CONTRAINT_EXCEPTION"
                        Log.i("Exception","RESULT_CONTRAINT_EXCEPTION:\n ${ex.message}")
                        ex.printStackTrace()
                    }catch (e: Exception){
                        e.printStackTrace()
                        Log.i("Exception","Exception:\n ${e.message}")
                        responseCheckEstoque[1] = e.message ?: ""
                    }
                }
                // The sync stamp is saved only on these two success tags.
                if (responseCheckEstoque[1] == "RESULT_OK" || responseCheckEstoque[1] == "ListaVazia") editor.apply()
            } else if (getCheck == -404){
                responseCheckEstoque[1] = "tryAgain"
            } else {
                responseCheckEstoque[1] = "ListaVazia"
            }
        }
    }

    /**
     * Returns the stored stamp, or the fixed default stamp when any exception occurs. When the DAO
     * instance is null, the result stays an empty string.
     */
    private fun getDataSinc(context: Context): String {
        val sincronizacaoDao: SincronizacaoDao?
        var dataSinc = ""
        try {
            sincronizacaoDao = SincronizacaoDao.getInstance(context)
            if (sincronizacaoDao != null) {
                dataSinc = sincronizacaoDao.getDataSincronizacaoByTabelaAndEmpresaId(prefIdEmp.toInt(), "ESTOQUE_DISPONIVEL")
            }
        } catch (ex: Exception) {
            dataSinc = "01.01.1889:00:00:00"
        }
        return dataSinc
    }

    private fun updateDataSet(data : ArrayList<Modelos>) {
        // Skipped once the fragment is detached, because requireContext and requireView would
        // throw.
        if (isAdded) {
            // A new adapter is built on every call, so a filter applied to the previous adapter
            // does not carry over.
            mAdapter = ListProdutosAdapter(
                requireContext(),
                origemChamado,
                data,
                prefRepositorioColecao,
                object : ListProdutosAdapter.OnItemClickListener {
                    override fun invoke(mModelo: Modelos) {
                        // A tap goes to adicionarItem and a long press to visualizarItem.
                        adicionarItem(mModelo)
                    }
                },
                object : ListProdutosAdapter.OnLongClickListener {
                    override fun invoke(mModelo: Modelos) {
                        visualizarItem(mModelo)
                    }
                }
            )


            if (requireView().findViewById<RecyclerView>(R.id.rv_list) != null) {
                // Each call sets up the grid again with two columns, and setHasFixedSize says item
                // changes do not resize the RecyclerView itself.
                requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(requireContext(), 2)
                requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
            }

            mAdapter?.notifyDataSetChanged()
        }

    }

    fun adicionarItem(modelo: Modelos) {
        // From ActMain a tap only shows the model, and any other caller opens a new order item for
        // it with STATUS new.
        if (origemChamado.equals("ActMain", ignoreCase = true)) {
            visualizarItem(modelo)
        } else {
            val intentItem =  Intent(requireActivity(), ActItemPedidoActivity::class.java)
            intentItem.putExtra("STATUS", "new")
            intentItem.putExtra("ID_MODELOS", modelo.idModelos)
            startActivityForResult(intentItem, RESULT_CODE_SELECT)
        }
    }

    fun visualizarItem(modelo: Modelos) {
        val intent = Intent(requireActivity(), ActModelos::class.java)
        intent.putExtra("Modelo", modelo.idModelos)
        intent.putExtra("OrigemChamado", origemChamado)
        startActivityForResult(intent, RESULT_CODE_SELECT)
    }

    /**
     * When the message is being shown while the progress bar is still visible, the calling thread
     * waits 400 ms before showing it. Hiding it happens at once.
     */
    private fun showEmptyMessage(visivel: Int) {
        if (isAdded) {
            if (requireView().findViewById<View>(R.id.empty_message) != null) {
                if (visivel == View.VISIBLE) {
                    if (!requireView().findViewById<ProgressBar>(R.id.list_produtos_progressbar).isShown) {
                        requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                    } else {
                        Thread.sleep(400)
                        requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                    }
                } else
                    requireView().findViewById<View>(R.id.empty_message).visibility = visivel
            }
        }
    }

    /**
     * Shows the progress bar, whose visibility showEmptyMessage reads later.
     */
    private fun iniciaLoading() {
        if (requireView().findViewById<ProgressBar>(R.id.list_produtos_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.list_produtos_progressbar).visibility = View.VISIBLE
        }

    }

    private fun finalizaLoading() {
        if (requireView().findViewById<ProgressBar>(R.id.list_produtos_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.list_produtos_progressbar).visibility = View.GONE
        }
    }

}
