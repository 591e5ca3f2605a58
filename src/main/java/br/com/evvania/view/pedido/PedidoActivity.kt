/*
 * Shows one order on screen by hosting a PedidoFragment. onCreate reads the "NUMERO_PEDIDO" int
 * from the launching intent, using 0 when it is absent. It then sets the toolbar up as an action
 * bar with a back arrow. On first creation it passes the number to the fragment as an argument.
 */
package br.com.evvania.view.pedido

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.evvania.sidimobile.R
import br.com.evvania.view.pedido.fragments.PedidoFragment

class PedidoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pedido_online_activity)

        var numeroPedido = 0

        if (intent.extras != null) {
            numeroPedido = intent?.extras?.getInt("NUMERO_PEDIDO") ?: 0
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        }
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }

        // After recreation the fragment manager restores the fragment and its arguments, so the
        // transaction runs only on first creation.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            bundle?.putInt("NUMERO_PEDIDO", numeroPedido!!)

            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    PedidoFragment.newInstance().apply { arguments = bundle })
                .commitNow()
        }
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish() so that it replaces the default exit transition with a
        // slide, on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }
}
