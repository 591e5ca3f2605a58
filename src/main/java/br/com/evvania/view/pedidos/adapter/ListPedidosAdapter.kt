/*
 * Feeds a RecyclerView with order rows and narrows them by a text query. The constructor copies
 * the full list into filteredData, which drives the item count and binding. originalData stays as
 * the source that every filter pass searches. performFiltering returns the matching orders, and
 * publishResults swaps them into filteredData and redraws the whole list. Each ViewHolder fills
 * its row from one Pedido and forwards row taps to the OnItemClickListener given at construction.
 */
package br.com.evvania.view.pedidos.adapter

import android.annotation.SuppressLint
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
import br.com.evvania.view.pedidos.fragments.ListPedidosFragment
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ListPedidosAdapter(
    private val mListPedidosFragment: ListPedidosFragment,
    private val originalData: ArrayList<Pedido>,
    private var itemClick: OnItemClickListener
)
    : RecyclerView.Adapter<ListPedidosAdapter.ViewHolder>(), Filterable {

    /**
     * Rows currently shown. It starts as a copy of originalData and is replaced wholesale by each
     * published filter result.
     */
    var filteredData: ArrayList<Pedido> = arrayListOf()
    /**
     * Groups thousands and keeps two decimals. With English symbols 1234.5 gives 1,234.50, and
     * with Brazilian ones 1.234,50, since the default locale supplies the separators.
     */
    private val decimal = DecimalFormat("#,##0.00")

    init{
        filteredData.addAll(originalData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_pedido, parent, false)

        return ViewHolder(view, this.itemClick)

    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if( filteredData.isNotEmpty() ) {
            val mPedido = filteredData[position]
            holder.bindView(mPedido, position )
        }
    }

    override fun getFilter(): Filter {
        return object  : Filter(){

            @SuppressLint("DefaultLocale")
            override fun performFiltering(charSequence: CharSequence): FilterResults{

                val charString = charSequence.toString()
                val filterResults = Filter.FilterResults()

                // An order matches when the upper-cased query occurs in the client's razaoSocial
                // or cgc, the order number or numeroCliente. A missing client counts as empty
                // text, and an empty query matches every order. For example, the query "12" keeps
                // order 4120.
                val filterData = originalData.filter { mPedido ->
                    (mPedido.cgcCliente?.razaoSocial ?: "")
                        .toUpperCase().contains(charString.toUpperCase()) ||
                            (mPedido.cgcCliente?.cgc ?: "")
                                .toUpperCase().contains(charString.toUpperCase()) ||
                            mPedido.numero.toString()
                                .toUpperCase().contains(charString.toUpperCase()) ||
                            mPedido.numeroCliente
                                .toUpperCase().contains(charString.toUpperCase())
                }

                filterResults.values = filterData

                return  filterResults

            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

                if (filterResults.values != null) {
                    // Only a non-null result replaces the list, but the adapter is notified either
                    // way.
                    filteredData = filterResults.values as ArrayList<Pedido>
                }
                notifyDataSetChanged()

            }

        }
    }

    /**
     * Declared inner so bindView can reach the adapter's decimal format. The view lookups run once
     * per holder, not on every bind.
     */
    inner class ViewHolder(itemView: View, val itemClick: OnItemClickListener): RecyclerView.ViewHolder(itemView) {

        private val txtDiaPedido: AppCompatTextView = itemView.findViewById(R.id.txtDiaPedido)
        private val txtMesPedido: AppCompatTextView = itemView.findViewById(R.id.txtMesPedido)
        private val txtCodigoPedido: AppCompatTextView = itemView.findViewById(R.id.txtCodigoPedido)
        private val txtRazaoSocial: AppCompatTextView = itemView.findViewById(R.id.txtProduto)
        private val txtEmail: AppCompatTextView = itemView.findViewById(R.id.txtEmail)
        private val txtSituacao: AppCompatTextView = itemView.findViewById(R.id.txtSituacao)
        private val txtValor: AppCompatTextView = itemView.findViewById(R.id.txtValor)
        private val imgViewOptions: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

        @SuppressLint("DefaultLocale")
        fun bindView(item: Pedido, position: Int) {

            // The listener receives the bound Pedido rather than the position, so a tap reaches
            // the shown order even after filtering.
            itemView.setOnClickListener { itemClick(item) }

            txtCodigoPedido.text = item.numero.toString()

            // The fallback message appears only when razaoSocial is exactly empty.
            if (item.cgcCliente?.razaoSocial != "") {
                txtRazaoSocial.text = item.cgcCliente?.razaoSocial
            } else {
                txtRazaoSocial.text = "Registro de cliente não localizado"
            }

            if (item.cgcCliente?.eMail != "") {
                // Only the first address of a list separated by "," or ";" is shown
                txtEmail.text = (item.cgcCliente?.eMail?.substringBefore(",", item.cgcCliente?.eMail ?: "email não informado") ?: "")
                    .substringBefore(";").toLowerCase()
            } else {
                txtEmail.text = "email não informado"
            }

            try {

                // A dash selects the yyyy-MM-dd pattern, anything else dd/MM/yyyy; on
                // ParseException the day and month views are cleared.
                val date: Date = if (item!!.dataCadastro.contains("-")) {
                    SimpleDateFormat("yyyy-MM-dd")
                        .parse(item!!.dataCadastro)
                } else {
                    SimpleDateFormat("dd/MM/yyyy")
                        .parse(item!!.dataCadastro)
                }

                txtDiaPedido.text = SimpleDateFormat("dd").format(date)
                // MMM gives the abbreviated month name in the default locale.
                txtMesPedido.text = SimpleDateFormat("MMM").format(date)

            } catch (e: ParseException) {
                txtDiaPedido.text = ""
                txtMesPedido.text = ""
                e.printStackTrace()
            }

            // Prefixes the real symbol to the value formatted by the shared decimal pattern.
            txtValor.text = "R$ ${decimal.format(item!!.valorPedido)}"
            // Lowercases the status description and then capitalizes its first letter, so ABERTO
            // becomes Aberto. With no status, the row shows Não encontrado.
            txtSituacao.text = item?.situacao?.descricao?.toLowerCase()?.capitalize() ?: "Não encontrado"

        }

    }

    /**
     * The single operator invoke lets the holder call the listener like a function, as in
     * itemClick(item).
     */
    interface OnItemClickListener{
        operator fun invoke(mPedido: Pedido)
    }

}
