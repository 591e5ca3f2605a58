/*
 * Lists the items of one order in a RecyclerView, loading them from the server or from an offline
 * source depending on a connection check. The order number is read in onAttach and the
 * activity-scoped PedidoViewModel is obtained in onCreate. Loading starts in onActivityCreated, so
 * both are ready by then. Loaded items are also stored on the view model for other screens that
 * share it.
 */
package br.com.evvania.view.pedido.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.evvania.models.database.PedidoItem
import br.com.evvania.sidimobile.R
import br.com.evvania.view.pedido.adapters.PedidoItensAdapter
import br.com.evvania.view.pedido.model.PedidoViewModel
import kotlinx.android.synthetic.main.pedido_itens_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A simple [Fragment] subclass.
 * Use the [PedidoItensFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PedidoItensFragment : Fragment() {

    private var numeroPedido: Int = 0
    private lateinit var viewModel: PedidoViewModel
    /**
     * Holds the source used by the last load; it starts as offline.
     */
    private var status : String = "STATUS_OFFLINE"

    companion object {
        private const val STATUS_OFFLINE: String = "STATUS_OFFLINE"
        private const val STATUS_ONLINE: String = "STATUS_ONLINE"

        fun newInstance(numeroPedido: Int): PedidoItensFragment {
            val fragment = PedidoItensFragment()
            val args = Bundle()
            // The key must match the one onAttach reads back.
            args.putInt("NUMERO_PEDIDO", numeroPedido)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            numeroPedido = it.getInt("NUMERO_PEDIDO")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(PedidoViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pedido_itens_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
    }

    private fun loadData(forceOffline: Boolean = false) {

        GlobalScope.launch(Dispatchers.Main) {

            // The list is hidden and the spinner shown while loading; the safe calls tolerate a
            // view that is already gone.
            rvPedidoItens?.visibility = View.GONE
            progress_bar?.show()

            // The source is online only when offline is not forced and the server check succeeds;
            // the only caller here uses the default, so the check always runs.
            status = if (!forceOffline && viewModel.checkServerConnection()) STATUS_ONLINE else STATUS_OFFLINE

            val data = viewModel.getItensData(numeroPedido, status)
            // Results apply only if the fragment is still added; otherwise the loaded data is
            // dropped.
            activity?.let {
                if (isAdded) {
                    // This cast expects the returned list to be an ArrayList.
                    viewModel.itensPedido = data as ArrayList<PedidoItem>
                    progress_bar?.hide()
                    updateDataSet(data)
                    rvPedidoItens?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateDataSet(itens: MutableList<PedidoItem>) {
        activity?.let {
            if (isAdded) {
                // Each call creates a new adapter and resets the layout manager and animator, so
                // the list is rebuilt rather than updated.
                val adapter = PedidoItensAdapter(requireContext(), itens)
                if (rvPedidoItens != null) {
                    rvPedidoItens.layoutManager = LinearLayoutManager(requireContext())
                    rvPedidoItens.itemAnimator = DefaultItemAnimator()
                    rvPedidoItens.adapter = adapter
                }
                adapter.notifyDataSetChanged()
            }
        }
    }


}
