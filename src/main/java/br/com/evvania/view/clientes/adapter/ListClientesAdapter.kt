/*
 * Shows Fornecedor records as client rows in a RecyclerView and filters them by typed text. The
 * adapter keeps two lists: originalData is never changed here, and filteredData is what the rows
 * display. The filter always searches originalData, and publishResults replaces filteredData and
 * redraws every row. Each row passes its record to itemClick when tapped, or to optionsClick
 * together with the options icon.
 */
package br.com.evvania.view.clientes.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.models.database.Fornecedor
import br.com.evvania.sidimobile.R
import java.util.Locale

class ListClientesAdapter(
    private var originalData: ArrayList<Fornecedor>,
    private val itemClick: (Fornecedor) -> Unit,
    private val optionsClick: (Fornecedor, View) -> Unit,
) : RecyclerView.Adapter<ListClientesAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as a copy of originalData; getItemCount and onBindViewHolder read this list, and the
     * filter replaces it with a new list.
     */
    var filteredData = ArrayList(originalData)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_cliente, parent, false)
        return ViewHolder(view, itemClick, optionsClick)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If binding throws, the error is logged and the row keeps whatever its recycled view
        // already showed.
        try {
            filteredData.let {
                if (it.isNotEmpty()) {
                    holder.bindView(it[position])
                }
            }
        } catch (ex: Exception) {
            Log.e("Info", "Erro onBindViewHolder" + ex.message)
        }
    }



    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches by case-insensitive substring on razaoSocial, nomeFantasia or cgc, so "ab"
             * matches a razaoSocial of "Tabela". A null value in any of these fields throws.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterString = charSequence.toString()
                val filterResult = FilterResults()
                val results = ArrayList<Fornecedor>()
                for (fornecedor in originalData) {
                    if (fornecedor.razaoSocial!!.uppercase(Locale.getDefault())
                            .contains(filterString.uppercase(Locale.getDefault()))
                        || fornecedor.nomeFantasia!!.uppercase(Locale.getDefault())
                            .contains(filterString.uppercase(Locale.getDefault()))
                        || fornecedor.cgc!!.uppercase(Locale.getDefault())
                            .contains(filterString.uppercase(Locale.getDefault()))
                    ) {
                        results.add(fornecedor)
                    }
                }
                filterResult.values = results
                return filterResult
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                if (filterResults.values != null) {
                    filteredData = filterResults.values as ArrayList<Fornecedor>
                }
                // Runs even when no values came back, so the list redraws from the current
                // filteredData.
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(view: View, val itemClick: (Fornecedor) -> Unit, private val optionsClick: (Fornecedor, View) -> Unit) : RecyclerView.ViewHolder(view) {
        private val txtTag: AppCompatTextView = view.findViewById(R.id.txtTag)
        private val txtRazaoSocial: AppCompatTextView = view.findViewById(R.id.txtProduto)
        private val txtNomeFantasia: AppCompatTextView = view.findViewById(R.id.txtNomeFantasia)
        private val txtEmail: AppCompatTextView = view.findViewById(R.id.txtEmail)

        val buttonViewOption: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

        fun bindView(item: Fornecedor) {
            try {
                // Listeners are set on every bind, so a recycled view always reports the item it
                // now shows.
                itemView.setOnClickListener { itemClick(item) }

                buttonViewOption.setOnClickListener {
                    optionsClick(item, buttonViewOption)
                }

                txtRazaoSocial.text = if (item.razaoSocial != "") {
                    item.razaoSocial!!.trim().uppercase(Locale.getDefault())
                } else
                    "Registro de cliente não localizado"

                // The tag is the first letter of the trimmed, uppercased razaoSocial, so " acme"
                // gives "A". An empty razaoSocial gives "C".
                txtTag.text = if (item.razaoSocial != "") {
                    item.razaoSocial!!.trim().uppercase(Locale.getDefault()).substring(0, 1)
                        .uppercase(Locale.getDefault())
                } else
                    "C"

                // Lowercases the name and then capitalizes only its first character, so "LOJA
                // CENTRAL" becomes "Loja central".
                txtNomeFantasia.text = item.nomeFantasia!!.trim().lowercase(Locale.getDefault())
                    .replaceFirstChar { if (it.isLowerCase()) it.toString().uppercase(Locale.getDefault()) else it.toString() }

                txtEmail.text = if (item.eMail != "") {
                    item.eMail!!.substringBefore(",", item.eMail!!).substringBefore(";").lowercase(Locale.getDefault())
                } else {
                    "email não informado"
                }
            } catch (ex: Exception) {
                Log.e("Info", "Erro biewView" + ex.message)
            }
        }
    }
}
