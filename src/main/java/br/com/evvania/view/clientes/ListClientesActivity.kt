/*
 * Shows the client list and reads the launching screen from the "origemChamado" extra, which
 * defaults to "ActMain". It forwards that value to ListClientesFragment as an argument. When the
 * value is "ActPedido", the action bar gets a back arrow, zero elevation and the background color.
 */
package br.com.evvania.view.clientes

import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.sidimobile.R
import br.com.evvania.view.clientes.fragments.ListClientesFragment

class ListClientesActivity : AppCompatActivity() {
    private var origemChamado = "ActMain"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_clientes_activity)
        if (intent.extras != null) {
            // A missing key or a null value both fall back to "ActMain".
            origemChamado = intent?.extras?.getString("origemChamado") ?: "ActMain"
        }

        // The comparison is exact and case-sensitive.
        if (origemChamado == "ActPedido") {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
            supportActionBar?.elevation = 0f
            supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
        }
        // A restored fragment keeps its original arguments, so the bundle is built only on first
        // creation.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            bundle.putString("origemChamado", origemChamado)
            val fragment = ListClientesFragment.newInstance()
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }
    }
}
