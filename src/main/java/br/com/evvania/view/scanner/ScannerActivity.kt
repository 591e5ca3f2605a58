/*
 * Shows a camera scanner and turns each scanned label into an Etiqueta by parsing its text as
 * JSON. Camera permission is requested in onCreate or onResume, and the camera runs only between
 * onResume and onPause. handleResult sends the scan down one of three paths. A label whose
 * dataBaixa is set, or whose text fails to parse, gets a blocking dialog whose button resumes the
 * preview. Any other label opens ActModelos when the caller's "origem" extra is "ActMain", and
 * ActItemPedidoActivity otherwise.
 */
package br.com.evvania.view.scanner

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.com.evvania.models.etiqueta.Etiqueta
import br.com.evvania.sidimobile.R
import br.com.evvania.view.ActModelos
import br.com.evvania.view.itempedido.ActItemPedidoActivity
import com.google.gson.GsonBuilder
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private lateinit var mScannerView: ZXingScannerView
    /**
     * Set from the intent's "origem" extra, and it decides the routing: only "ActMain" leads to
     * viewing the item, while any other value, including the empty default, adds the item to an
     * order.
     */
    private var origem: String = ""
    private val REQUEST_CAMERA = 1
    /**
     * Set by requestPermission so that onResume does not ask again once a request has been made,
     * for example after onCreate has already asked.
     */
    private var permissaoSolicitada = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)


        // Recebendo a origem enviada pela tela anterior
        if (intent.extras != null) {
            origem = intent?.extras?.getString("origem") ?: ""
        }

        // Runtime permission only exists from API 23 on; below that the camera is started in
        // onResume without any check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkPermission())
                requestPermission()
        }

        // The view is created here but not started, because onResume needs it to exist and is the
        // only place the camera starts.
        mScannerView = ZXingScannerView(this)
        val layout = findViewById<View>(R.id.content_frame) as FrameLayout
        layout.addView(mScannerView)
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext,
            android.Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        permissaoSolicitada = true
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.CAMERA),
            REQUEST_CAMERA
        )
    }

    override fun onResume() {
        super.onResume()

        /**
         * Checking the Build Version
         * yes means android version is marshmallow or higher
         * */
        if (Build.VERSION.SDK_INT >= 23) {
            // onRequestPermissionsResult only shows a toast, so starting the camera after a grant
            // depends on this check passing on a later onResume.
            if (checkPermission()) {
                mScannerView.setResultHandler(this)
                mScannerView.startCamera()
            } else if (!permissaoSolicitada) {
                requestPermission()
            }
        } else {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera each time the activity leaves the foreground, and onResume reopens
        // it.
        mScannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result?) {

        if (rawResult != null) {
            try {
                Log.i("Info", "QRCODE: Read OK")

                val gson = GsonBuilder().setPrettyPrinting().create()
                // Text that is not JSON matching Etiqueta throws here and lands in the catch.
                // Empty text makes fromJson return null, so reading dataBaixa on the next line
                // throws and is caught the same way.
                val etiqueta = gson.fromJson(rawResult.text, Etiqueta::class.java)

                // A non-empty dataBaixa means the label was already used, so it is rejected. Only
                // null or "" lets the scan go on to routing.
                if (etiqueta.dataBaixa != "" && etiqueta.dataBaixa != null) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Tente outra etiqueta")
                    builder.setMessage("A etiqueta bipada já foi baixada em outro pedido\n${rawResult.text}")
                    builder.setPositiveButton("TENTAR NOVAMENTE") { dialog, which ->
                        reOpenCamera()
                    }
                    // A non-cancelable dialog can only be closed with its button, so scanning
                    // always resumes through reOpenCamera.
                    builder.setCancelable(false)
                    builder.create().show()
                }

                else {

                    if (origem == "ActMain") {
                        visualizarItem(etiqueta)
                    }
                    else {
                        adicionarItemAoPedido(etiqueta)
                    }
                }

            } catch (e: Exception) {
                // Any failure while parsing or routing is reported as an invalid label, and the
                // raw text is shown so the user can see what was read.
                Log.i("Info", "QRCODE: Read Invalid")
                e.printStackTrace()
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Etiqueta inválida")
                builder.setMessage("Etiqueta gerada fora dos padrões necessários\n${rawResult.text}")
                builder.setPositiveButton("TENTAR NOVAMENTE") { dialog, which ->
                    reOpenCamera()
                }
                builder.setCancelable(false)
                builder.create().show()
            }


        } else {
            // A null result shows no dialog and goes straight back to scanning.
            Log.i("Info", "QRCODE: Read Error")
            reOpenCamera()
        }

    }

    /**
     * Passes this activity as the handler again, so the next scan is delivered to handleResult.
     */
    fun reOpenCamera() {
        mScannerView.resumeCameraPreview(this);
    }


    /**
     * Only REQUEST_CAMERA is handled. An empty grantResults, as happens when the request is
     * interrupted, is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CAMERA -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        applicationContext,
                        "Permissão concedida, Agora você tem permissão para acessar a câmera",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        applicationContext, "Permissão negada, Você não tem permissão para acessar a câmera",
                        Toast.LENGTH_LONG
                    ).show()
                    if (Build.VERSION.SDK_INT >= 23) {
                        // The rationale dialog appears only when the system reports that one
                        // should be shown. After a denial with no rationale, nothing more happens
                        // here.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                            showMessageOKCancel(
                                "You need to allow access to both the permissions",
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(
                                            arrayOf(android.Manifest.permission.CAMERA),
                                            REQUEST_CAMERA
                                        )
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * OK runs the given listener, while Cancel (a null listener) just closes the dialog.
     */
    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancelar", null)
            .create()
            .show()
    }

    /**
     * Visualizar item, é o método chamado da ActMain para mostrar as informações do item lido (modelo)
     * @param etiqueta = QRCode lido da etiqueta do item
     * */
    fun visualizarItem(etiqueta: Etiqueta) {

        //CHAMA A PRÓXIMA TELA (ACTMODELOS) INFORMANDO ALGUNS DADOS
        val intent = Intent(this, ActModelos::class.java)
        // The model code is sent as "codigoModelo", and the origin is passed on as "OrigemChamado"
        // so ActModelos knows where it was opened from.
        intent.putExtra("codigoModelo", etiqueta.fkModelo)
        intent.putExtra("OrigemChamado", origem)
        startActivity(intent)
    }

    /**
     * adicionar item ao pedido, é chamado quando a origem não é a ActMain para adicionar o item lido (modelo) ao pedido
     * @param etiqueta = QRCode lido da etiqueta do item
     * */
    private fun adicionarItemAoPedido(etiqueta: Etiqueta) {

        // Opens the item screen in "new" mode with the label's model, version and label code. It
        // is launched with request code 200.
        val intent = Intent(this, ActItemPedidoActivity::class.java)
        intent.putExtra(
            "STATUS",
            "new"
        )
        intent.putExtra(
            "CODIGO_MODELO",
            etiqueta.fkModelo
        )
        intent.putExtra(
            "CODIGO_VERSAO",
            etiqueta.fkVersao
        )
        intent.putExtra(
            "CODIGO_ETIQUETA",
            etiqueta.codigo
        )
        startActivityForResult(intent, 200)
    }
}
