/*
 * Full-screen viewer for a single image whose address arrives in the uri extra; Picasso loads it
 * into the layout's image view. The system bars are hidden before loading, and a failed load shows
 * the img_not_found drawable.
 */
package br.com.evvania.view

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import br.com.evvania.sidimobile.R

import com.squareup.picasso.Picasso

class ActModelosImage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_modelos_image)

        val mIntent = intent

        val bundle = mIntent.extras

        hideSystemUI()

        if(null != bundle && bundle.containsKey("uri")){

            val uri = bundle.getString("uri")

            val imageView = findViewById<AppCompatImageView>(R.id.imageView)

            // An empty uri skips loading, so the image view keeps whatever the layout defines.
            if(uri != ""){
                Picasso.get().load(uri).error(R.drawable.img_not_found).into(imageView)
            }
        }


    }

    fun hideSystemUI() {
         // The immersive sticky flags apply only from API 19; on older versions the system bars
         // stay visible.
         if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 19) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }

    }
}
