/*
 * Loads, on a background thread, the EtiquetaColetivaDt rows linked to one collective label code
 * and preference id, and returns that list as the task result.
 */
package br.com.evvania.task

import android.content.Context
import android.os.AsyncTask

import br.com.evvania.dao.EtiquetaColetivaDtDao
import br.com.evvania.models.database.EtiquetaColetivaDt

class RecuperarEtiquetaDt(val context: Context, private val codigoEtiqueta : Int, private val  prefId : String): AsyncTask<Void, String, List<EtiquetaColetivaDt>>() {
    override fun doInBackground(vararg params: Void?): List<EtiquetaColetivaDt> {
        return EtiquetaColetivaDtDao(context).getInstance(context).getEtiquetaColetivaDtByfkEtiquetaColetiva(codigoEtiqueta, prefId)
    }
}
