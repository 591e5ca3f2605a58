/*
 * Reads EtiquetaColetivaDt rows through the inherited dao, filtered by idEMP. It can fetch one row
 * by codigo or every row tied to a given fkEtiquetaColetiva. Lookup errors are printed and
 * replaced by defaults, either a blank object or an empty list, so these lookups do not throw.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.EtiquetaColetivaDt

import java.sql.SQLException
import java.util.ArrayList

class EtiquetaColetivaDtDao constructor(context: Context) : GenericDao<EtiquetaColetivaDt>(context, EtiquetaColetivaDt::class.java) {

    companion object {
        private var instance: EtiquetaColetivaDtDao? = null
    }

    /**
     * Lazily builds the shared instance held in the companion; the context from the first call is
     * the one kept.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): EtiquetaColetivaDtDao {

        synchronized(EtiquetaColetivaDtDao::class.java) {
            if (instance == null) {
                instance = EtiquetaColetivaDtDao(context)
            }
            return instance!!
        }
    }

    fun getEtiquetaColetivaDtByCodigo(codigo: Int, idEmp: String): EtiquetaColetivaDt {
        var etiquetaColetivaDt = EtiquetaColetivaDt()
        try {

            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("codigo", codigo).and().eq("idEMP", idEmp)

            etiquetaColetivaDt = dao.queryForFirst(queryBuilder.prepare())

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return etiquetaColetivaDt
    }

    fun getEtiquetaColetivaDtByfkEtiquetaColetiva(fkEtiquetaColetiva: Int, idEmp: String): List<EtiquetaColetivaDt> {
        var list = ArrayList<EtiquetaColetivaDt>()
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("fkEtiquetaColetiva", fkEtiquetaColetiva).and().eq("idEMP", idEmp)

            // Cast to ArrayList to match the declared variable; a failed query or a failed cast
            // leaves the empty list created above.
            list = dao.query(queryBuilder.prepare()) as ArrayList<EtiquetaColetivaDt>
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return list
    }
}
