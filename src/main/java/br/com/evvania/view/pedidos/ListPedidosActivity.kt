/*
 * Hosts the order list screen by inflating the activity layout and placing a new
 * ListPedidosFragment in the container.
 */
package br.com.evvania.view.pedidos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.evvania.sidimobile.R
import br.com.evvania.view.pedidos.fragments.ListPedidosFragment

class ListPedidosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_pedidos_activity)

        // A restored state brings its fragment back, so none is added here.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ListPedidosFragment.newInstance())
                .commitNow()
        }

    }

}
