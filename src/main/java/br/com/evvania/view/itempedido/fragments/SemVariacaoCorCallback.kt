/*
 * When the dialog button is pressed, the item fragment that the LoadDataListener holds is closed
 * with fechar().
 */
package br.com.evvania.view.itempedido.fragments

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class SemVariacaoCorCallback(private var listener: LoadDataListener) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        listener.fragment.fechar()
    }
}
