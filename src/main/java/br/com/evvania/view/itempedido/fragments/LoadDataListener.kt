package br.com.evvania.view.itempedido.fragments

/**
 * What the dialogs of loadDataSuspend close when dismissed; ActItemPedidoFragment is its own.
 */
interface LoadDataListener {
    val fragment: ActItemPedidoFragment
}
