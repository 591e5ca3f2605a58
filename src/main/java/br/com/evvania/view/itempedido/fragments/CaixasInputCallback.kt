/*
 * Applies the box count typed in the dialog: the txtCaixas label gets the raw text with a singular
 * or plural word, and mPedidoItemTemp.qteCaixas gets the parsed number.
 */
package br.com.evvania.view.itempedido.fragments

import androidx.appcompat.widget.AppCompatTextView
import br.com.evvania.sidimobile.R
import com.afollestad.materialdialogs.MaterialDialog

class CaixasInputCallback(val listener: CaixasClickListener): MaterialDialog.InputCallback {
    override fun onInput(dialog: MaterialDialog, sequence: CharSequence) {
        // Empty or non-numeric text changes neither the label nor the item.
        if (!sequence.toString().equals("", true)) {
            if (sequence.toString().toDoubleOrNull() != null) {
                // Only values above 1 take the plural: "2" gives "2 Caixas", while "1" or "0.5"
                // gives "1 Caixa" or "0.5 Caixa".
                if (sequence.toString().toDouble() > 1.00) {
                    val txt = listener.fragment.requireView().findViewById(R.id.txtCaixas) as AppCompatTextView
                    txt.text = "$sequence Caixas"
                } else {
                    val txt = listener.fragment.requireView().findViewById(R.id.txtCaixas) as AppCompatTextView
                    txt.text = "$sequence Caixa"
                }
                listener.fragment.mPedidoItemTemp.qteCaixas = sequence.toString().toDouble()
            }
        }

    }
}
