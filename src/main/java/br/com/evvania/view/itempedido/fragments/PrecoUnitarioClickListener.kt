/*
 * Opens a decimal number dialog for the unit price of the selected product, with an empty prefill
 * and "R$ 0.00" as hint, and passes the typed text to PrecoUnitarioInputCallback.
 */
package br.com.evvania.view.itempedido.fragments

import android.text.InputType
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

class PrecoUnitarioClickListener(var fragment: ActItemPedidoFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        MaterialDialog.Builder(fragment.requireContext())
            .title("Valor unitário")
            .content("Informe o valor unitário do produto selecionado")
            .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .input("R$ 0.00", "",
                PrecoUnitarioInputCallback(
                    this
                )
            )
            .show()
    }
}
