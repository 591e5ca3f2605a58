package br.com.evvania.view.orcamentos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.evvania.sidimobile.R
import br.com.evvania.view.orcamentos.fragments.ListOrcamentosFragment

class ListOrcamentosActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_orcamentos_activity)
        // Runs synchronously; replace installs a new fragment only on first creation, keeping any
        // restored after recreation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, ListOrcamentosFragment())
                .commitNow()
        }
    }

}
