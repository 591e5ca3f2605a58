/*
 * Shows one order as a pager with two tabs, "Dados" and "Itens", both built from the order number
 * passed in the arguments. The options menu can also produce a report of the order, which is
 * either opened in a PDF viewer or attached to an email. The PedidoViewModel comes from the host
 * activity, so PedidoItensFragment, which also asks the activity for it, gets the same instance.
 * onCreate stores the order number and gets the view model. onActivityCreated then builds the
 * pager, whose page factories read that number.
 */
package br.com.evvania.view.pedido.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import br.com.evvania.sidimobile.R
import br.com.evvania.view.pedido.adapters.ViewPagerAdapter
import br.com.evvania.view.pedido.model.PedidoViewModel
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.pedido_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PedidoFragment : Fragment() {

    private lateinit var viewModel: PedidoViewModel

    companion object {
        /**
         * This lives in the companion object, so every instance of this fragment shares one value,
         * and the most recent onCreate with arguments overwrites it.
         */
        var numeroPedido = 0

        fun newInstance(): PedidoFragment {
            return PedidoFragment()
        }

        private enum class TypeRelatorio {
            EMAIL, PDF
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Without arguments the shared number keeps its previous value, which starts at 0; getInt
        // also yields 0 when the key is absent.
        arguments?.let {
            numeroPedido = it.getInt("NUMERO_PEDIDO")
        }

        // Scoping to the activity lets the tab pages share this view model; a fragment not
        // attached to an activity fails here.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(PedidoViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pedido_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreate has set numeroPedido and after the layout is inflated, because
        // the pager and tabs are looked up from that view.
        setUpViewPager()

    }

    private fun setUpViewPager() {

        // Built on the child fragment manager, so the pages follow this fragment's lifecycle.
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter?.addFragment(PedidoDetalhesFragment.newInstance(numeroPedido), "Dados")
        adapter?.addFragment(PedidoItensFragment.newInstance(numeroPedido), "Itens")

        // Tabs are generated from the adapter, so their order follows the addFragment calls:
        // "Dados" first, then "Itens".
        viewPager.adapter = adapter
        tabs.setupWithViewPager(viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_pedido, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the whole activity; every branch still returns the superclass result.
            android.R.id.home -> requireActivity().finish()
            R.id.menu_enviar_email -> {
                showRelatorioDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showRelatorioDialog() {
        MaterialDialog.Builder(requireContext())
                .title("Selecione uma opção:")
                .items(listOf("Enviar por email", "Gerar PDF"))
                .itemsCallback { _, _, i, _ ->
                    when (i) {
                        0 -> criarRelatorio(TypeRelatorio.EMAIL)
                        1 -> criarRelatorio(TypeRelatorio.PDF)
                        else -> criarRelatorio(TypeRelatorio.EMAIL)
                    }
                }
                .show()
    }

    private fun criarRelatorio(typeRelatorio: TypeRelatorio) {
        GlobalScope.launch(Dispatchers.Main) {
            // The progress dialog opens before the report is requested and cannot be cancelled by
            // the user, so only the finally block closes it.
            val progresso = MaterialDialog.Builder(requireContext())
                    .title("Por favor, aguarde")
                    .content("O seu relatório esta sendo gerado!")
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show()

            try {
                // The report's URI is shared by both branches; an exception here skips both
                // intents but still reaches the finally block.
                val uri = viewModel.gerarRelatorio(requireActivity().packageName)

                if (typeRelatorio == TypeRelatorio.PDF) {
                    val pdfIntent = Intent(Intent.ACTION_VIEW)
                    // The read grant lets the receiving app open the report URI.
                    pdfIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    pdfIntent.setDataAndType(uri, "application/pdf")
                    activity?.packageManager?.let {
                        // The viewer is started only if some installed activity handles PDFs;
                        // otherwise nothing opens and only the progress dialog closes.
                        if (pdfIntent.resolveActivity(it) != null) {
                            startActivity(pdfIntent)
                        }
                    }

                } else {
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val email = Intent(Intent.ACTION_SEND)
                    email.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    email.data = Uri.parse("mailto:")
                    email.type = "application/pdf"

                    // When the "pref_key_cont_email" preference is non-empty there are two
                    // recipients, the client's lowercased email and the preference value;
                    // otherwise there is one, and a client without an email gives an empty entry.
                    val arrayEmails = if ((sharedPreferences.getString("pref_key_cont_email", "") ?: "") != "") {
                        val cont_mail = viewModel.pedido.cgcCliente?.eMail ?: ""
                        arrayOf(cont_mail.toLowerCase(), sharedPreferences.getString("pref_key_cont_email", "") ?: "")
                    } else {
                        arrayOf((viewModel.pedido.cgcCliente?.eMail ?: "").toLowerCase())
                    }

                    email.putExtra(Intent.EXTRA_EMAIL, arrayEmails)
                    // The subject is "ORÇAMENTO " followed by the client's trade name, or by
                    // nothing when there is no client.
                    email.putExtra(Intent.EXTRA_SUBJECT, "ORÇAMENTO " + (viewModel.pedido.cgcCliente?.nomeFantasia
                            ?: ""))
                    email.putExtra(Intent.EXTRA_TEXT, "Prezado Cliente. Segue em anexo a cópia do pedido. Agradecemos muito a sua parceria e nos colocamos à disposição.")
                    // The report is attached as a stream, and the chooser lets the user pick the
                    // mail app.
                    email.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(email, "Email do cliente :"))
                }
            } finally {
                // Dismissed once the viewer or chooser has been launched, not when the other app
                // finishes, and also when building the report fails.
                progresso.dismiss()
            }
        }
    }


}
