/*
 * Shows the current company's Fornecedor records in a searchable RecyclerView and lets a row
 * either open its record or be returned to the calling activity. onCreateView reads the company id
 * into the shared prefIdEmp, and onActivityCreated then creates the view model and starts
 * loadData, so that order is required. Each load rebuilds mAdapter, and the search box and row
 * callbacks act on whatever adapter is current. A row's popup menu checks connectivity, fetches
 * that customer's overdue entries online and shows the view model's message in a dialog, with the
 * progress bar covering the request.
 */
package br.com.evvania.view.clientes.fragments

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.content.Intent

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.models.apiSincronizacao.LancamentoFinanceiroJson
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.sidimobile.R
import br.com.evvania.utils.retornaDataAtual
import br.com.evvania.view.ActFornecedor
import br.com.evvania.view.clientes.adapter.ListClientesAdapter
import br.com.evvania.view.clientes.model.ListClientesViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.intentFor

import timber.log.Timber

class ListClientesFragment  : Fragment() {

    /**
     * Assigned in onActivityCreated; loadData, carregaLancamento and the dialog all read it, so
     * none may run before that.
     */
    private lateinit var viewModel:ListClientesViewModel
    /**
     * Replaced on every updateDataSet call; it is null until the first load finishes, so search
     * text typed before then filters nothing.
     */
    private var mAdapter: ListClientesAdapter? = null
    /**
     * Holds only the most recent loadData coroutine, so onDestroyView cancels just that one.
     */
    private var loadJob: Job? = null
    /**
     * "ActMain" makes a row tap open the record; any other value makes the tap return the id and
     * finish the activity, and "ActPedido" also makes Home finish it.
     */
    private var origemChamado = "ActMain"

    companion object {
        fun newInstance(): ListClientesFragment {
            return ListClientesFragment()
        }
        /**
         * Request code for the new-cliente screen, matched again in onActivityResult.
         */
        const val RESULT_CODE_INSERT_CLIENTE = 100
        /**
         * Lives in the companion, so every instance shares it; initPreferencias overwrites it and
         * falls back to an empty string when the preference is missing.
         */
        var prefIdEmp:String=""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val bundle = arguments
        // Without arguments origemChamado keeps its default "ActMain".
        if (bundle != null) {
            this.origemChamado = bundle.getString("origemChamado","ActMain")

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val rootView =  inflater.inflate(R.layout.list_clientes_fragment, container, false)
        // Must run before loadData, which queries with prefIdEmp.
        initPreferencias()
        if (rootView != null) {
            (rootView.findViewById<View>(R.id.fab_add_cliente) as FloatingActionButton).setOnClickListener() {
                val intent = Intent(requireContext(), ActFornecedor::class.java)
                Timber.log(
                    Log.VERBOSE, """${requireActivity()::class.java.simpleName}: Novo cliente""")
                startActivityForResult(intent, RESULT_CODE_INSERT_CLIENTE)
            }
        }
        return rootView
    }



    override fun onDestroyView() {
        // Stops a pending load from reaching requireView after the view is gone, since requireView
        // throws when there is no view.
        loadJob?.cancel()
        super.onDestroyView()
    }

    private fun initPreferencias(){

        val pref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefIdEmp = pref.getString("pref_EMPRESA_ATUAL_id","") ?: ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(ListClientesViewModel::class.java)
        loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the insert screen answers with result code 200; any other code, such
        // as RESULT_OK (-1), leaves the list as it is.
        if(requestCode == RESULT_CODE_INSERT_CLIENTE && resultCode == 200){
            loadData()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Home finishes the activity only when opened from ActPedido; the event still goes on to
        // super either way.
        if(item.itemId == android.R.id.home && this.origemChamado == "ActPedido"){
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_list_fornecedor, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // The cast throws if the search item has no SearchView action view.
        val searchView = searchItem?.actionView as SearchView
        val searchManager =
            requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {

                if (query != null) {
                    // Submitting filters the same way as typing; returning false leaves
                    // SearchView's own submit handling in place.
                    mAdapter?.filter?.filter(query)
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // Runs on every keystroke, so clearing the box passes an empty string to the
                    // adapter's filter.
                    mAdapter?.filter?.filter(newText)
                }
                return false
            }

        })
        super.onCreateOptionsMenu(menu, inflater)


    }

    private fun loadData() {
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            // The list stays hidden unless a non-empty list arrives; the FAB is shown again for
            // any non-null list, even an empty one.
            requireView().findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.fab_add_cliente)?.visibility =
                View.GONE
            iniciaLoading()
            val  data: ArrayList<Fornecedor>? = viewModel.getData(prefIdEmp)
            // A null result shows the empty message with an empty adapter but leaves the FAB
            // hidden; an empty list shows both the message and the FAB.
            if (data != null) {
                if(data.isNotEmpty()) {
                    finalizaLoading()
                    updateDataSet(data)
                    // Hides any empty message left from an earlier load before the list is shown.
                    showEmptyMessage(View.GONE)
                    requireView().findViewById<RecyclerView>(R.id.rv_list)?.visibility = View
                        .VISIBLE
                    requireView().findViewById<FloatingActionButton>(R.id.fab_add_cliente)?.visibility = View.VISIBLE
                }else{
                    finalizaLoading()
                    updateDataSet(data)
                    showEmptyMessage(View.VISIBLE)
                    requireView().findViewById<FloatingActionButton>(R.id.fab_add_cliente)?.visibility = View.VISIBLE
                }
            } else {
                finalizaLoading()
                updateDataSet(ArrayList())
                showEmptyMessage(View.VISIBLE)
            }
        }
    }

    /**
     * Hands the chosen id back under "idFornecedor" with RESULT_OK and closes the host activity.
     */
    private fun returnResult(idCliente:Int){
        val result = Intent()
        result.putExtra("idFornecedor", idCliente)
        requireActivity().setResult(Activity.RESULT_OK, result)
        requireActivity().finish()
    }

    private fun updateDataSet(data:ArrayList<Fornecedor>) {
        // The coroutine can resume after the fragment is detached; isAdded guards the
        // requireContext and requireView calls below.
        if (isAdded) {
            mAdapter =
                ListClientesAdapter(data, {
                    if (origemChamado == "ActMain") {
                        abrirRegistro((it as Fornecedor).idFornecedor)
                    } else {
                        returnResult(it.idFornecedor)
                    }
                }, { it, view ->

                    showItemOptionMenu(it.cgc, view)

                })
            // Checked so a layout without rv_list still gets the adapter built, just not attached.
            if (requireView().findViewById<RecyclerView>(R.id.rv_list) != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
            }
            // Forces a full redraw, since the adapter has just been replaced with new data.
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only the VISIBLE case looks at the progress bar. loadData calls finalizaLoading first, so
     * isShown is normally false and the message appears at once.
     */
    private fun showEmptyMessage(visibilidade: Int) {
        if (isAdded && requireView().findViewById<View>(R.id.empty_message) != null) {
            if (visibilidade == View.VISIBLE) {

                val isLoading =
                    requireView().findViewById<ProgressBar>(R.id.list_cliente_progressbar) as ProgressBar

                if (!isLoading.isShown) {
                    requireView().findViewById<View>(R.id.empty_message).visibility =
                        visibilidade
                } else {
                    // When the progress bar is still shown, this blocks the calling thread for 400
                    // ms before showing the message.
                    Thread.sleep(400)
                    requireView().findViewById<View>(R.id.empty_message).visibility =
                        visibilidade
                }
            } else {
                requireView().findViewById<View>(R.id.empty_message).visibility =
                    visibilidade
            }
        }
    }

    /**
     * Thin pass-through to the view model's online query; it must be called from a coroutine.
     */
    suspend fun retornaLancamentoFinanceiroEmAtrasoDoCliente(cgcCliente:String, dataAtual:String):LancamentoFinanceiroJson {

        return viewModel.getLancamentosOnline(cgcCliente,dataAtual)

    }

    private fun carregaLancamento(cgcCliente:String){
        GlobalScope.launch(Dispatchers.Main) {
            // With a connection the progress bar is shown and mostraDialogLancamentoAtraso clears
            // it; without one only the offline dialog appears.
            if (viewModel.temConexaoInternet(requireContext())){
                iniciaLoading()
                mostraDialogLancamentoAtraso(cgcCliente)
            }else{
                mostraDialogAparelhoSemInternet()
            }
        }
    }

    /**
     * Informational only; the dialog has a single OK button and no callback.
     */
    private fun mostraDialogAparelhoSemInternet() {
        MaterialDialog.Builder(requireContext())
            .title("Falha de requisição")
            .content("Aparelho não conectado a internet")
            .positiveText("OK").show()
    }

    suspend fun mostraDialogLancamentoAtraso(cgcCliente:String) {

        // Produces a month-day-year string, which is sent as the reference date for the overdue
        // query.
        val dataAtual = Date().retornaDataAtual("MM-dd-yyyy")
        val jsonResposta:LancamentoFinanceiroJson = retornaLancamentoFinanceiroEmAtrasoDoCliente(cgcCliente,dataAtual)
        // Loading is cleared before the dialog opens, whatever the response held.
        finalizaLoading()
        // Back can close the dialog, but a tap outside it cannot.
        val dialog = MaterialDialog.Builder(requireContext())
            .title("Valor em aberto")
            .content(viewModel.mensagemLancamentoEmAtraso(jsonResposta))
            .positiveText("OK").canceledOnTouchOutside(false).cancelable(true)
            .show()


    }

    private fun iniciaLoading(){
        // The null check lets layouts without this progress bar skip it.
        if (requireView().findViewById<ProgressBar>(R.id.list_cliente_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.list_cliente_progressbar).visibility = View.VISIBLE
        }
    }

    private fun finalizaLoading(){
        if (requireView().findViewById<ProgressBar>(R.id.list_cliente_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.list_cliente_progressbar).visibility = View.GONE
        }

    }
    private fun abrirRegistro(idFornecedor:Int) {
        // Anko's intentFor builds the Intent with "idFornecedor" as an extra, which is the same
        // key returnResult uses.
        startActivity(requireActivity().intentFor<ActFornecedor>("idFornecedor" to idFornecedor))
        /* ativa a transicao */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Anchors a popup on the tapped row's view; only the valor_aberto entry does anything, and it
     * passes this row's cgc on.
     */
    private fun showItemOptionMenu(cgcCliente:String,view:View) {
        val menu = PopupMenu(view.context, view)
        menu.inflate(R.menu.act_list_cliente)
        menu.setOnMenuItemClickListener { item ->
            val i = item.itemId

            if (i == R.id.act_list_cliente_valor_aberto) {
                carregaLancamento(cgcCliente)
            }
            // Reports every click as unhandled, so nothing is consumed here.
            false
        }

        menu.show()

    }


}
