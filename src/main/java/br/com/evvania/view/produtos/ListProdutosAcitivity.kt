/*
 * Hosts ListProdutosFragment and passes it the caller's origin tag and price table as fragment
 * arguments. A launch with no extras uses "ActMain" and 0. When the caller is "ActPedido", the
 * action bar shows a back arrow on a flat background. Leaving with back always reports RESULT_OK
 * with an empty Intent.
 */
package br.com.evvania.view.produtos

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.sidimobile.R
import br.com.evvania.view.produtos.fragments.ListProdutosFragment

import java.util.ArrayList

class ListProdutosAcitivity : AppCompatActivity() {

    private var tabelaPreco: Int = 0
    private var origemChamado: String = "ActMain"
    private var arraySelecionados: ArrayList<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_produtos_activity)
        if (intent.extras != null) {
            origemChamado = this.intent?.extras?.getString("origemChamado") ?: "ActMain"
            // getInt returns 0 when the key is absent, so the elvis fallback only covers a null
            // Intent or null extras.
            tabelaPreco = this.intent?.extras?.getInt("tabelaPreco") ?: 0
        }

        // Any origin other than "ActPedido" keeps the default action bar, with no up arrow.
        if (origemChamado == "ActPedido") {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
            supportActionBar?.elevation = 0f
            supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {

            var bundle = Bundle()
            bundle.putString("origemChamado", origemChamado)
            bundle.putInt("tabelaPreco", tabelaPreco)
            val fragment = ListProdutosFragment.newInstance()
            fragment.arguments = bundle

            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }
    }

    override fun onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, Intent())
        super.onBackPressed()
    }
}
