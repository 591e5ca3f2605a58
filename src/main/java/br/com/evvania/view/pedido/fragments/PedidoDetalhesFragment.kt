/*
 * Shows the details of one order, chosen by the number passed in the fragment's arguments, in a
 * layout of text views and cards. The number is read in onAttach, the activity-scoped
 * PedidoViewModel is fetched in onCreate, and onActivityCreated starts loadData, so these
 * callbacks must have run before loading begins. loadData hides the content behind a progress bar,
 * checks the server connection, records an online or offline status on the view model and fetches
 * the order with that status. If the fragment is still attached, it stores the order on the view
 * model and fills the fields through updateViews, where the same status also picks how dates are
 * formatted.
 */
package br.com.evvania.view.pedido.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import br.com.evvania.models.database.Fornecedor
import br.com.evvania.models.database.Pedido
import br.com.evvania.sidimobile.R
import br.com.evvania.utils.formataData
import br.com.evvania.utils.formataTelefone
import br.com.evvania.view.pedido.model.PedidoViewModel

import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PedidoDetalhesFragment : Fragment() {

    /**
     * These strings are the values stored in viewModel.status; updateViews compares against
     * STATUS_OFFLINE to choose the date format.
     */
    companion object {

        //Offline status
        private const val STATUS_OFFLINE = "STATUS_OFFLINE"
        private const val STATUS_ONLINE = "STATUS_ONLINE"


        /**
         * Stores the order number under the "NUMERO_PEDIDO" key, which onAttach reads back.
         * Passing it through arguments lets the number survive when the system recreates the
         * fragment.
         */
        fun newInstance(numeroPedido: Int): PedidoDetalhesFragment {
            val fragment = PedidoDetalhesFragment()

            val args = Bundle()
            args.putInt("NUMERO_PEDIDO", numeroPedido)
            fragment.arguments = args

            return fragment
        }

    }

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var numeroPedido: Int = 0

    private lateinit var viewModel: PedidoViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            // getInt yields 0 if the key is absent, so a fragment built without newInstance loads
            // order 0.
            numeroPedido = it.getInt("NUMERO_PEDIDO")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the host activity, so other fragments of that activity share this instance,
        // including the status and pedido set in loadData. Fails with an exception if the fragment
        // is not attached.
        viewModel = activity?.let { activity ->
            ViewModelProviders.of(activity).get(PedidoViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pedido_detalhes_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadData(false)

    }

    /**
     * With forceOffline true the connection check is skipped and the order is requested with
     * STATUS_OFFLINE. The only call here passes false.
     */
    private fun loadData(forceOffline: Boolean) {

        // Runs on the main dispatcher, so the view changes before and after the view model calls
        // happen on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {

            // The content is hidden and the progress bar shown until the order arrives. Both are
            // reversed once the data is set.
            requireView().findViewById<NestedScrollView>(R.id.pedidoDetalhesContainer)?.visibility =
                View.GONE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()

            //Check for network
            val isConnectedWFServer: Boolean
            if (!forceOffline) {
                val result = viewModel.checkServerConnection()
                isConnectedWFServer = result
            } else {
                isConnectedWFServer = false
            }

            // The status must be set before getPedidoData, which receives it, and before
            // updateViews, which reads it again for date formatting.
            viewModel.status = if (isConnectedWFServer) STATUS_ONLINE else STATUS_OFFLINE

            val pedido: Pedido? =
                viewModel.getPedidoData(numeroPedido, viewModel.status)

            // The fragment may have been detached while the connection check and fetch were
            // running. In that case the views are left untouched.
            if (activity != null && isAdded) {

                // Keeping the order on the shared view model makes it available to the rest of the
                // activity.
                viewModel.pedido = pedido!!

                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()

                updateViews(pedido!!)

                requireView().findViewById<NestedScrollView>(R.id.pedidoDetalhesContainer)?.visibility =
                    View.VISIBLE

            }

        }

    }

    private fun updateViews(pedido: Pedido) {

        // Guards against filling views after the fragment has been removed.
        if (isAdded) {

            val fornecedor: Fornecedor? = pedido.cgcCliente ?: Fornecedor()

            //Nome
            requireView().findViewById<AppCompatTextView>(R.id.txtRazaoSocial).text =
                fornecedor!!.razaoSocial.orEmpty().toUpperCase()


            //Telefone
            requireView().findViewById<AppCompatTextView>(R.id.txtTelefone).text =
                if (fornecedor.fone1.isNotEmpty()) {
                    //Formatar
                    fornecedor.fone1.formataTelefone()
                } else "Sem telefone"


            //Email
            requireView().findViewById<AppCompatTextView>(R.id.txtEmail).text =
                if (fornecedor.eMail.isNotEmpty()) {
                    //Pegar o primeiro email, separados por virgula ou ponto e virgula
                    fornecedor.eMail.substringBefore(",", fornecedor.eMail.substringBefore(";", fornecedor.eMail))

                } else "Sem email"


            //Endereço
            requireView().findViewById<AppCompatTextView>(R.id.txtEndereco).text =
                if (fornecedor.endereco!!.isNotEmpty()) {
                    "${fornecedor.endereco!!.toLowerCase().capitalize()} - ${fornecedor.fkCidade?.nome}"
                } else "Sem endereço"

            //Numero Pedido
            requireView().findViewById<AppCompatTextView>(R.id.txtNumeroPedido).text =
                if (pedido.numero != 0) "Nº ${pedido.numero}" else "N/A"

            // When numeroCliente is empty, both the label and the value are hidden instead of
            // showing a placeholder.
            if (pedido.numeroCliente.isNotEmpty()) {

                //Numero Cliente
                requireView().findViewById<AppCompatTextView>(R.id.txtNumeroCliente).text =
                    if (pedido.numeroCliente.isNotEmpty()) pedido.numeroCliente else "N/A"


            } else {

                //Numero Cliente
                requireView().findViewById<AppCompatTextView>(R.id.lblNumeroCliente).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.txtNumeroCliente).visibility =
                    View.GONE

            }

            //Data de cadastro
            requireView().findViewById<AppCompatTextView>(R.id.txtDataCadastro).text =
                if (pedido.dataCadastro.isNotEmpty()) {
                    // The second argument tells formataData whether the order was loaded offline,
                    // so dates from the two sources are read differently. It relies on the status
                    // set in loadData.
                    pedido.dataCadastro.formataData(0, viewModel.status == STATUS_OFFLINE)
                } else "Sem data"


            //Previsão de entrega
            requireView().findViewById<AppCompatTextView>(R.id.txtPrevEntrega).text =
                if (pedido.dataEntregaSolicitada.isNotEmpty()) {
                    pedido.dataEntregaSolicitada.formataData(0, viewModel.status == STATUS_OFFLINE)
                } else "Sem data"


            //Situação
            requireView().findViewById<AppCompatTextView>(R.id.txtSituacao).text =
                if (pedido.situacao != null) pedido.situacao?.descricao?.toLowerCase()?.capitalize() else "N/A"


            //Frete
            requireView().findViewById<AppCompatTextView>(R.id.txtFrete).text =
                if (pedido.fretePorConta == "E") "Emitente" else "Destinatário"


            //Valor Total
            requireView().findViewById<AppCompatTextView>(R.id.txtValorTotal).text =
                if (pedido.valorPedido != 0.0) "R$ %.2f".format(pedido.valorPedido) else "N/A"

            //Nota fiscal
            /**
             * Se o número da nota fiscal é 0 então não tem nota fiscal
             */
            requireView().findViewById<MaterialCardView>(R.id.cardNotaFiscal).also {
                if (pedido.notaFiscal == 0) {
                    it.visibility = View.GONE
                } else {

                    // Visibility is set in both branches, so the card's state depends only on the
                    // current order and not on an earlier call.
                    it.visibility = View.VISIBLE

                    //Numero Nota
                    requireView().findViewById<AppCompatTextView>(R.id.txtNotaFiscal).text =
                        "Nº ${pedido.notaFiscal}"

                    //Data de emissão
                    requireView().findViewById<AppCompatTextView>(R.id.txtDataEmissaoNf).text =
                        pedido.dataEmissao.toString()

                }
            }


            //Forma de pagamento
            requireView().findViewById<AppCompatTextView>(R.id.txtPagamento).text =
                if (pedido.formaPagamento != null) pedido.formaPagamento?.descricao else "N/A"

            //Tabela de preço
            requireView().findViewById<AppCompatTextView>(R.id.txtTabPreco).text =
                if (pedido.tabelaPreco != null) pedido.tabelaPreco?.nome else "N/A"

            //Observações
            requireView().findViewById<AppCompatTextView>(R.id.txtObservacoes).text =
                if (pedido.obs.isNotEmpty()) pedido.obs else "Sem observações"


        }

    }


}
