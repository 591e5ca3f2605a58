/*
 * Lists partners with their name and birthday. In edit mode each row also shows a delete icon that
 * passes the partner and its position to the caller's OnItemClickListener. The adapter hands
 * editMode and the listener to every holder it creates. updateDataSet swaps in a new list and
 * redraws all rows.
 */
package br.com.evvania.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.models.database.Socios
import br.com.evvania.sidimobile.R
import java.text.SimpleDateFormat
import java.util.ArrayList

class AdapterSocios(private var data: ArrayList<Socios>, private val editMode: Boolean, private val itemClick: OnItemClickListener) : RecyclerView.Adapter<AdapterSocios.ViewHolderSocios>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolderSocios {
        return ViewHolderSocios(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_row_socios, viewGroup, false) as ViewGroup, editMode, itemClick)
    }

    override fun onBindViewHolder(holder: ViewHolderSocios, i: Int) {
        holder.bindItem(data[i], i)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Replaces the list reference itself. Because there is no per-item diff, notifyDataSetChanged
     * rebinds every visible row.
     */
    fun updateDataSet(novoDataSet: ArrayList<Socios>) {
        this.data = novoDataSet
        notifyDataSetChanged()
    }

    /**
     * Being a fun interface, callers can pass a Kotlin lambda taking the partner and its position.
     */
    fun interface OnItemClickListener {
        fun invoke(socio: Socios, position: Int)
    }

    class ViewHolderSocios(val mView: View, val editMode: Boolean, private val itemClick: OnItemClickListener) : RecyclerView.ViewHolder(mView) {

        private val txtNome = mView.findViewById<AppCompatTextView>(R.id.txtNome)
        private val txtDataAniversario = mView.findViewById<AppCompatTextView>(R.id.txtDataAniversario)
        private val imgDeletar = mView.findViewById<AppCompatImageView>(R.id.imgDeletar)

        fun bindItem(item: Socios, position: Int) {

            // The listener is set again on each bind so that it captures the item and position of
            // the current binding rather than those of a recycled row.
            imgDeletar.setOnClickListener { itemClick.invoke(item, position) }

            txtNome.text = item.nome

            // Dates are stored as "yyyy-MM-dd" and shown as "dd/MM/yyyy", so "1980-05-17" becomes
            // "17/05/1980". A non-empty value that doesn't match the pattern makes parse throw a
            // ParseException.
            if (item.dataAniversario != "") {
                val fmt1 = SimpleDateFormat("yyyy-MM-dd")
                val date = fmt1.parse(item.dataAniversario)
                val fmt2 = SimpleDateFormat("dd/MM/yyyy")
                txtDataAniversario.text = "Aniversário: ${fmt2.format(date)}"
            } else {
                txtDataAniversario.text = "Aniversário: Não informada"
            }

            // GONE removes the icon's space from the layout as well as hiding it.
            if (editMode) {
                imgDeletar.visibility = View.VISIBLE
            } else {
                imgDeletar.visibility = View.GONE
            }
        }
    }
}
