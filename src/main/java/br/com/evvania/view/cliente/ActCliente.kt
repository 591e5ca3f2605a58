/*
 * Hosts the client screen: sets the activity layout and, on first creation only, puts a new
 * ActClienteFragment into the container.
 */
package br.com.evvania.view.cliente

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.sidimobile.R
import br.com.evvania.view.cliente.fragments.ActClienteFragment

class ActCliente : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_cliente_activity)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ActClienteFragment.newInstance())
                .commitNow()
        }
    }

}
