/*
 * Screen where the user enters the company name and CNPJ, which are stored on a ControleSistema
 * and passed to TaskCadastrarEmpresa for saving. The STATUS extra decides how the close button
 * leaves. On first registration it sends the user to the home screen instead of back into the app;
 * otherwise it just finishes.
 */
package br.com.evvania.view

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.models.database.ControleSistema
import br.com.evvania.sidimobile.R
import br.com.evvania.task.TaskCadastrarEmpresa

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class ActCadastrarEmpresa : AppCompatActivity() {
    private var mControleSistema = ControleSistema()
    private var status = "new"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_cadastrar_empresa)

        if (intent.extras != null) {
            // A missing STATUS extra keeps the default value new.
            status = intent?.extras?.getString("STATUS") ?: "new"
        }

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.elevation = 0F
            it.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
        }

        findViewById<MaterialButton>(R.id.btnCadastrarEmpresa).setOnClickListener {
            taskGravarEmpresa()
        }

        findViewById<MaterialButton>(R.id.btnFechar).setOnClickListener {

            if(status == "new")
            {
                val i = Intent(Intent.ACTION_MAIN)
                i.addCategory(Intent.CATEGORY_HOME)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }else{
                finish()
            }

        }
    }

    fun taskGravarEmpresa() {
        this.mControleSistema.nomeEmpresa = findViewById<TextInputEditText>(R.id.txtNomeEmpresa).text.toString()
        // Dots, dashes, slashes and spaces are removed, so a masked CNPJ is sent as bare digits.
        this.mControleSistema.cnpj = findViewById<TextInputEditText>(R.id.txtCgcEmpresa).text.toString().replace(".","")
                                                                .replace("-","")
                                                                .replace("/","")
                                                                .replace(" ","")

        TaskCadastrarEmpresa(this.mControleSistema, this)?.execute()
    }

    /**
     * Left empty so the back key cannot dismiss this screen; only the close button leaves it.
     */
    override fun onBackPressed() {
    }
}
