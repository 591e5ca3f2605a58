/*
 * Hosts ActItemPedidoFragment with a close-icon action bar. It reads the launching intent's
 * extras, then on first creation copies seven known keys into the fragment's arguments. On
 * recreation savedInstanceState is non-null, so the fragment manager's restored fragment is kept
 * and no new one replaces it.
 */
package br.com.evvania.view.itempedido

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.evvania.sidimobile.R
import br.com.evvania.view.itempedido.fragments.ActItemPedidoFragment

class ActItemPedidoActivity: AppCompatActivity() {

    /**
     * Assigned only when the intent carries extras. The copy below reads it, so callers must
     * launch with extras, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var mBundle: Bundle

    /**
     * Extra keys callers use to fill the intent; the same names are reused as fragment argument
     * keys.
     */
    companion object {
        const val STATUS = "STATUS"
        const val CODIGO_MODELO = "CODIGO_MODELO"
        const val CODIGO_VERSAO = "CODIGO_VERSAO"
        const val ID_MODELOS = "ID_MODELOS"
        const val ID_PEDIDO_ITEM = "ID_PEDIDO_ITEM"
        const val CODIGO_ETIQUETA = "CODIGO_ETIQUETA"
        const val TIPO_ETIQUETA = "TIPO_ETIQUETA"

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_item_pedido_activity)

        intent?.let {
            it.extras?.let { bundle ->
                mBundle = bundle
            }
        }

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_close_black_24dp))
            it.elevation = 0F;
            it.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)));
        }

        if (savedInstanceState == null) {
            // Only these seven keys are forwarded; absent ints arrive as 0, and an absent string or
            // serializable arrives as null.
            val bundle = Bundle().apply {
                putString(STATUS, mBundle.getString(STATUS))
                putInt(CODIGO_MODELO, mBundle.getInt(CODIGO_MODELO))
                putInt(CODIGO_VERSAO, mBundle.getInt(CODIGO_VERSAO))
                putInt(ID_MODELOS, mBundle.getInt(ID_MODELOS))
                putInt(ID_PEDIDO_ITEM, mBundle.getInt(ID_PEDIDO_ITEM))
                putInt(CODIGO_ETIQUETA, mBundle.getInt(CODIGO_ETIQUETA))
                putSerializable(TIPO_ETIQUETA, mBundle.getSerializable(TIPO_ETIQUETA))
            }
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container,
                    ActItemPedidoFragment.newInstance().apply { arguments = bundle })
                .commitNow()
        }
    }

}
