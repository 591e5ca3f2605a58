/*
 * Shows a list of Pedido records as RecyclerView rows and filters them by a text query.
 * originalData keeps the full list. filteredData starts as a copy of it, and every count and bind
 * reads filteredData. Each holder gets the three constructor callbacks and passes them the row's
 * Pedido; the options callback also gets the image view that was tapped. Filtering runs
 * performFiltering off the main thread, then publishResults swaps in the new list and redraws
 * every row.
 */
package br.com.evvania.view.orcamentos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.models.database.Pedido
import br.com.evvania.sidimobile.R
import com.google.android.material.chip.Chip
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ListOrcamentosAdapter(
    private var originalData: ArrayList<Pedido>,
    private val itemClick: (Pedido) -> Unit,
    private val enviarClick: (Pedido) -> Unit,
    private val optionClick: (Pedido, view:View) -> Unit
) : RecyclerView.Adapter<ListOrcamentosAdapter.ViewHolder>(), Filterable {

    /**
     * This is a separate list, so replacing it during filtering never changes originalData. It is
     * public and mutable, so any outside assignment to it is not shown until the adapter is
     * notified.
     */
    var filteredData: ArrayList<Pedido> = arrayListOf()

    init {
        filteredData.addAll(originalData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_row_orcamento,
            parent,
            false
        )
        return ViewHolder(
            v,
            itemClick,
            enviarClick,
            optionClick
        )
    }

    override fun getItemCount() = filteredData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredData[position]
        holder.bindView(item)
    }

    inner class ViewHolder(
        view: View,
        val itemClick: (Pedido) -> Unit,
        val enviarClick: (Pedido) -> Unit,
        val optionClick: (Pedido, View:View) -> Unit

    ) : RecyclerView.ViewHolder(view) {

        private val txtDiaPedido: AppCompatTextView = itemView.findViewById(R.id.txtDiaPedido)
        private val txtMesPedido: AppCompatTextView = itemView.findViewById(R.id.txtMesPedido)
        private val txtRazaoSocial: AppCompatTextView = itemView.findViewById(R.id.txtProduto)
        private val txtEmail: AppCompatTextView = itemView.findViewById(R.id.txtEmail)
        private val chipStatus: Chip = itemView.findViewById(R.id.chipStatus)
        private val txtValor: AppCompatTextView = itemView.findViewById(R.id.txtValor)
        val buttonViewOption: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

        fun bindView(item: Pedido) {
            // Listeners are reassigned on every bind because holders are recycled for other rows.
            // Each lambda captures the item bound at that moment.
            itemView.setOnClickListener { itemClick(item) }
            chipStatus.setOnClickListener { enviarClick(item) }
            buttonViewOption.setOnClickListener { optionClick(item, buttonViewOption) }


            if (item.cgcCliente != null ) {
                txtRazaoSocial.text = item.cgcCliente!!.razaoSocial.orEmpty().toUpperCase()
            } else {
                txtRazaoSocial.text = "Cliente bloqueado ou com registro excluído"
            }


            if(item.cgcCliente?.eMail != ""  && item.cgcCliente?.eMail != null) {
                // Only the first address of a "," or ";" separated list is shown
                val email = item.cgcCliente?.eMail
                    ?.substringBefore(",", item.cgcCliente?.eMail ?: "email não informado")
                    .orEmpty()
                txtEmail.text = email.substringBefore(";", email).toLowerCase()
            } else {
                txtEmail.text = "email não informado"
            }

            try {
                // Expects month-first dates; if parsing fails, the day and month views are
                // cleared.
                val parser = SimpleDateFormat("MM/dd/yyyy")
                // For input such as "03/07/yyyy", the day view shows "07" and the month view shows
                // the abbreviated name of month 3 in the device's default locale.
                val pedidoDate: Date = parser.parse(item.dataCadastro)
                val dayPedido = SimpleDateFormat("dd").format(pedidoDate)
                val monthPedido = SimpleDateFormat("MMM").format(pedidoDate)
                txtDiaPedido.text = dayPedido
                txtMesPedido.text = monthPedido
            } catch (e: ParseException) {
                e.printStackTrace()
                txtDiaPedido.text = ""
                txtMesPedido.text = ""
            }
            // The quantity is placed into the format string before String.format runs, and the
            // value is rounded to two decimals. For example, quantity 3 and value 12.5 give "x 3 |
            // R$ 12.50". The decimal separator follows the default locale.
            txtValor.text = String.format("x ${item.qteTotalVolume} | R$ %.2f", item.valorPedido)
        }

    }

    override fun getFilter(): Filter {
        return object : Filter(){
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()
                val filterResults: FilterResults = Filter.FilterResults()
                // Matching is a case-insensitive substring test on razão social, cgc, numero and
                // numeroCliente, with missing client fields treated as empty. For example, "abc"
                // matches "LOJA ABC". An empty query matches on the first test, so it keeps every
                // record.
                val filteredList =  ArrayList(originalData.filter {
                    it.cgcCliente?.razaoSocial.orEmpty().toUpperCase().contains(query.toUpperCase()) ||
                    it.cgcCliente?.cgc.orEmpty().toUpperCase().contains(query.toUpperCase()) ||
                            it.numero.toString().toUpperCase().contains(query.toUpperCase()) ||
                            it.numeroCliente!!.toUpperCase().contains(query.toUpperCase())


                })
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // If the results have no values, the current filteredData stays in place, but the
                // rows are still refreshed.
                if(filterResults.values != null) {
                    filteredData = filterResults.values as ArrayList<Pedido>
                }
                notifyDataSetChanged()
            }
        }
    }
}
