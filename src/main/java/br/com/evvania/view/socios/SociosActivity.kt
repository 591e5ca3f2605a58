/*
 * Hosts the partner form: it sets the layout, gives the action bar a back arrow, no elevation and
 * the background colour, then places SociosFragment in the container. The fragment supplies the
 * result that finish hands back to the caller, and finish plays a slide-out animation.
 */
package br.com.evvania.view.socios

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.sidimobile.R
import br.com.evvania.view.socios.fragments.SociosFragment

class SociosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.socios_activity)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
            it.elevation = 0F
            it.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
        }

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SociosFragment.newInstance())
                .commitNow()
        }
    }

    override fun finish() {
        super.finish()
        // The animation is only requested on API 21 and above, after super.finish has run.
        if (Build.VERSION.SDK_INT >= 21) {
            overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
    }

}
