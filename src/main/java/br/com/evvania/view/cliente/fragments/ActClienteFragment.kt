/*
 * Client detail fragment that inflates its layout and, once the host activity exists, gets an
 * ActClienteViewModel scoped to itself and then calls loadData. The coroutine in loadData runs on
 * the main thread.
 */
package br.com.evvania.view.cliente.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import br.com.evvania.adapter.AdapterSocios
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Socios
import br.com.evvania.sidimobile.R
import br.com.evvania.view.cliente.model.ActClienteViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActClienteFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ActClienteViewModel
    // COMPONENTS UI AND VALUES
    private var cliente: Fornecedor? = null
    private var socios:ArrayList<Socios>? = null
    private var adapterSocios: AdapterSocios?=null


    companion object {
        /**
         * Creates the fragment with no arguments bundle.
         */
        fun newInstance() = ActClienteFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.act_cliente_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(ActClienteViewModel::class.java)
        loadData()
    }

    private fun loadData() {
        // The coroutine is launched in GlobalScope, so it is not cancelled with the fragment.
        GlobalScope.launch(Dispatchers.Main) {
        }
    }
}
