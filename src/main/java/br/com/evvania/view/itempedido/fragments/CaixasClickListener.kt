/*
 * Asks for the box count in a numeric dialog prefilled from the txtCaixas label;
 * CaixasInputCallback gets the typed text and reaches the fragment through this listener.
 */
package br.com.evvania.view.itempedido.fragments

import androidx.appcompat.widget.AppCompatTextView
import br.com.evvania.sidimobile.R
import android.text.InputType
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.text.substringBefore

class CaixasClickListener(var fragment: ActItemPedidoFragment):View.OnClickListener {
    override fun onClick(view: View) {
        // The prefill is the label text up to its first space, so "3 Caixas" gives "3"; text with
        // no space gives "1".
        MaterialDialog.Builder(fragment.requireContext())
            .title("Quantidade de caixas")
            .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
            .input("", fragment.requireView().findViewById<AppCompatTextView>(R.id.txtCaixas).text.toString().substringBefore(" ", "1"),
                CaixasInputCallback(this)
            )
            .show()
    }
}
