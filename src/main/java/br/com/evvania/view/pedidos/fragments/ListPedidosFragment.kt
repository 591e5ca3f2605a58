/*
 * Shows a list of Pedido records in a RecyclerView, loading them from a server or from local
 * storage depending on whether the configured server answers. onCreateView copies three preference
 * values into companion fields, then onActivityCreated obtains the ListPedidosViewModel and starts
 * loadData. loadData shows a progress bar, probes the server, fetches the list, records the search
 * mode, toggles the mode menu items and installs a fresh adapter. The search box in the options
 * menu filters whichever adapter is current, and tapping a row opens PedidoActivity with the order
 * number.
 */
package br.com.evvania.view.pedidos.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Build
import android.os.Bundle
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.models.database.Pedido
import br.com.evvania.sidimobile.R
import br.com.evvania.view.pedido.PedidoActivity
import br.com.evvania.view.pedidos.adapter.ListPedidosAdapter
import br.com.evvania.view.pedidos.model.ListPedidosViewModel

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.jetbrains.anko.intentFor

class ListPedidosFragment : Fragment() {

    /**
     * Values for MODO_PESQUISA. loadData assigns one of them, and onCreateOptionsMenu reads the
     * mode to choose which menu item to show.
     */
    val PESQUISA_ONLINE: Int = 1
    val PESQUISA_OFFLINE: Int = 0

    private lateinit var viewModel: ListPedidosViewModel

    private var mAdapter: ListPedidosAdapter? = null

    var MODO_PESQUISA: Int = PESQUISA_OFFLINE

    companion object {

        const val NUMERO_PEDIDO = "NUMERO_PEDIDO"
        /**
         * Kept in the companion so loadData can toggle them. They stay null until a menu has been
         * inflated, and the safe calls in loadData then do nothing.
         */
        private var itemOffLine: MenuItem? = null
        private var itemOnline: MenuItem? = null

        /**
         * Filled by initPreferencias, with an empty string when a key is absent. The companion
         * holds them, so every instance shares them.
         */
        private var prefIdEmp = ""
        private var prefCgc = ""
        var prefServidor = ""

        fun newInstance(): ListPedidosFragment {
            return ListPedidosFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu is never invoked and no search box or mode item
        // appears.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.list_pedidos_fragment, container, false)

        // Runs before onActivityCreated, so loadData already sees the preference values.
        this.initPreferencias()

        return v
    }

    private fun initPreferencias() {

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        prefIdEmp = sharedPreferences.getString("pref_EMPRESA_ATUAL_id", "") ?: ""
        prefCgc = sharedPreferences.getString("pref_key_cgc_representante", "") ?: ""
        prefServidor = sharedPreferences.getString("pref_key_servidor", "") ?: ""

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // viewModel is lateinit, so it must be assigned before loadData reads it.
        viewModel = ViewModelProviders.of(this).get(ListPedidosViewModel::class.java)
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.menu_list_pedidos, menu)

        itemOffLine = menu.findItem(R.id.menu_action_go_offline)
        itemOnline = menu.findItem(R.id.menu_action_go_online)
        // Both mode items stay hidden until loadData decides between online and offline; a menu
        // created after that decision (mAdapter is set with it) shows the mode decided.
        itemOnline?.setVisible(mAdapter != null && MODO_PESQUISA == PESQUISA_ONLINE)
        itemOffLine?.setVisible(mAdapter != null && MODO_PESQUISA == PESQUISA_OFFLINE)

        val searchItem = menu.findItem(R.id.action_search)
        // The cast is not a safe cast, so the menu must give action_search a SearchView action
        // view.
        val searchView = searchItem?.actionView as SearchView
        val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.activity?.componentName))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Filters on every keystroke; before the first load, mAdapter is null and nothing
            // happens. Returning false leaves the default handling to SearchView.
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null)
                    mAdapter?.filter?.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null)
                    mAdapter?.filter?.filter(query)
                return false
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    fun loadData() {
        // Runs on the main thread and suspends only while the probe and the view-model calls run,
        // so every view change below happens on the main thread.
        GlobalScope.launch(Dispatchers.Main) {

            val mutableData: ArrayList<Pedido>?

            iniciaLoading()

            // If the server answers, orders are fetched online by CGC. Otherwise they are read
            // locally by company id.
            if (isConnectedToServer()) {
                mutableData = viewModel.getDataOnline(prefCgc)
            } else {
                mutableData = viewModel.getData(prefIdEmp)
            }

            // The server is probed a second time, and the mode and menu visibility come from this
            // second result.
            if (isConnectedToServer()) {
                MODO_PESQUISA = PESQUISA_ONLINE
                itemOffLine?.setVisible(false)
                itemOnline?.setVisible(true)
            } else {
                MODO_PESQUISA = PESQUISA_OFFLINE
                itemOffLine?.setVisible(true)
                itemOnline?.setVisible(false)
            }

            // If the view was destroyed while suspended, this stops here, because the helpers
            // below call requireView.
            if (view == null) return@launch

            // A null result and an empty list both show the empty message. Null is replaced by an
            // empty list, so an adapter is always installed.
            if (mutableData != null)
                if (mutableData.isNotEmpty()) {
                    finalizaLoading()
                    updateDataSet(mutableData)
                    showEmptyMessage(View.GONE)
                } else {
                    finalizaLoading()
                    updateDataSet(mutableData)
                    showEmptyMessage(View.VISIBLE)
                } else {
                finalizaLoading()
                updateDataSet(arrayListOf())
                showEmptyMessage(View.VISIBLE)
            }

        }
    }

    /**
     * The async block runs on GlobalScope's default dispatcher, so the network connect stays off
     * the main thread. Any exception, such as a malformed URL, a refusal or a timeout, leaves the
     * result false.
     */
    suspend fun isConnectedToServer() = GlobalScope.async {

        var isConnected = false
        try {

            val url = URL("http://$prefServidor")
            val urlConnection = url.openConnection()

            // Only the connect is bounded, to 500 ms. No request body is read, and the connection
            // is closed as soon as it is made.
            urlConnection.connectTimeout = 500
            urlConnection.connect()
            (urlConnection as? HttpURLConnection)?.disconnect()

            isConnected = true

        } catch (e: Exception) {
        }

        isConnected

    }.await()


    /**
     * Each load builds a new adapter around the given list instead of updating the old one. The
     * search listener always uses the latest mAdapter.
     */
    private fun updateDataSet(data: ArrayList<Pedido>) {

        if (isAdded) {

            mAdapter = ListPedidosAdapter(this, data, object : ListPedidosAdapter.OnItemClickListener {
                override fun invoke(mPedido: Pedido) {
                    abrirActivityPedido(mPedido.numero)
                }
            })

            val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_list)
            // findViewById returns null when the layout has no rv_list, and then the adapter is
            // created but never attached.
            if (mRecyclerView != null) {

                mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
                mRecyclerView.itemAnimator = DefaultItemAnimator()

                //Seta tamanho fixo para o recyclerView
                mRecyclerView.setHasFixedSize(true)
                mRecyclerView.adapter = mAdapter
            }

            mAdapter?.notifyDataSetChanged()
        }
    }

    fun abrirActivityPedido(numero: Int) {

        // PedidoActivity receives the order number as an Int extra under NUMERO_PEDIDO.
        startActivity(
            requireActivity().intentFor<PedidoActivity>(
                NUMERO_PEDIDO to numero
            )
        )

        // The slide animation is applied only on API 21 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }

    }

    /**
     * visivel is View.VISIBLE or View.GONE. Showing the message waits 400 ms if the progress bar
     * is still visible. When called from loadData, finalizaLoading has already hidden the bar, so
     * isShown is false and the wait is 0 ms.
     */
    private fun showEmptyMessage(visivel: Int) {

        if (isAdded && requireView().findViewById<View>(R.id.empty_message) != null) {

            var mTempo = 0L

            if (visivel == View.VISIBLE) {

                // Aguarda a barra de progresso antes de exibir a mensagem
                if (requireView().findViewById<ProgressBar>(R.id.list_pedidos_progressbar).isShown)
                    mTempo = 400L

                Thread.sleep(mTempo)
                requireView().findViewById<View>(R.id.empty_message).visibility = visivel

            } else
                requireView().findViewById<View>(R.id.empty_message).visibility = visivel
        }
    }

    /**
     * Uses requireView, so it may only run while the view exists; loadData calls it right after
     * onActivityCreated.
     */
    private fun iniciaLoading() {
        if (requireView().findViewById<ProgressBar>(R.id.list_pedidos_progressbar) != null) {
            val mProgressBar = requireView().findViewById<ProgressBar>(R.id.list_pedidos_progressbar)
            mProgressBar.visibility = View.VISIBLE
        }
    }

    private fun finalizaLoading() {
        if (requireView().findViewById<ProgressBar>(R.id.list_pedidos_progressbar) != null) {
            val mProgressBar = requireView().findViewById<ProgressBar>(R.id.list_pedidos_progressbar)
            mProgressBar.visibility = View.GONE
        }
    }
}
