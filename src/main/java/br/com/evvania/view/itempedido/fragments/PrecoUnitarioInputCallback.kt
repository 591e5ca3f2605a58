package br.com.evvania.view.itempedido.fragments

import androidx.appcompat.widget.AppCompatTextView
import br.com.evvania.sidimobile.R
import com.afollestad.materialdialogs.MaterialDialog

class PrecoUnitarioInputCallback(var listener: PrecoUnitarioClickListener) :
    MaterialDialog.InputCallback {

    override fun onInput(dialog: MaterialDialog, sequence: CharSequence) {
        // Empty input changes neither the label nor precoUnit.
        if (!sequence.toString().equals("", true)) {
            val txt = listener.fragment.requireView().findViewById(R.id.txtPrecoUnitario) as AppCompatTextView?

            // The label shows the raw typed text with the R$ prefix, while precoUnit gets the
            // parsed number; text that is no number changes neither.
            val preco = sequence.toString().replace(',', '.').toDoubleOrNull()
            if (preco != null) {
                txt?.text = "R$ $sequence"
                listener.fragment.mPedidoItemTemp.precoUnit = preco
            }
        }
    }
}
