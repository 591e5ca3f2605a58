/*
 * Hosts the main screen: a bottom navigation bar swaps list fragments for products, orders, quotes
 * and clients into main_container and sets the action bar title to match. On first creation it
 * opens the quotes list, and leaving through the up arrow or finish() closes the activity with a
 * fade.
 */
package br.com.evvania.view.main

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.evvania.sidimobile.R
import br.com.evvania.view.clientes.fragments.ListClientesFragment
import br.com.evvania.view.orcamentos.fragments.ListOrcamentosFragment
import br.com.evvania.view.pedidos.fragments.ListPedidosFragment
import br.com.evvania.view.produtos.fragments.ListProdutosFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Covers the deprecated getDrawable, getColor and setOnNavigationItemSelectedListener calls below.
 */
@Suppress("DEPRECATION")
class ActivityMain : AppCompatActivity() {

    /**
     * Each known item replaces the shown fragment and returns true so the bar marks it selected;
     * any other id returns false and leaves the selection unchanged.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_produtos -> {
                    startFragment(ListProdutosFragment())
                    supportActionBar?.title = "Produtos"
                    return true
                }
                R.id.navigation_configuracoes -> {
                    supportActionBar?.title = "Pedidos"
                    startFragment(ListPedidosFragment())
                    return true
                }

                R.id.navigation_orcamentos -> {
                    supportActionBar?.title = resources.getString(R.string.title_activity_act_list_orcamentos)
                    startFragment(ListOrcamentosFragment())
                    return true
                }
                R.id.navigation_clientes -> {
                    supportActionBar?.title = "Clientes"
                    startFragment(ListClientesFragment())
                    return true
                }
            }
            return false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
        supportActionBar?.elevation = 0f
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))

        val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // Only on first creation: after recreation the fragment manager restores the fragment
        // already in main_container, and adding one here would replace it.
        if (savedInstanceState == null) {
            supportActionBar?.title = resources.getString(R.string.title_activity_act_list_orcamentos)
            startFragment(ListOrcamentosFragment())
        }
    }

    private fun startFragment(fragment: Fragment) {
        // replace removes whatever fragment was in main_container, and with no back stack entry
        // the back key does not return to the previous tab.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate finishes the activity; the event still goes on to
        // super.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        // The fade runs only above SDK 20 and must follow super.finish() to take the place of the
        // default exit animation.
        if (Build.VERSION.SDK_INT > 20)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
