/*
 * Finds one EtiquetaColetiva by codigo and idEMP through the inherited dao, with a single shared
 * DAO instance kept in the companion object.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.EtiquetaColetiva

import java.sql.SQLException

class EtiquetaColetivaDao constructor(context: Context) : GenericDao<EtiquetaColetiva>(context, EtiquetaColetiva::class.java) {

    companion object {
        private var instance: EtiquetaColetivaDao? = null
    }

    /**
     * Creates the shared instance from the first context passed and returns that same instance
     * afterwards, under a lock on the class object.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): EtiquetaColetivaDao {

        synchronized(EtiquetaColetivaDao::class.java) {
            if (instance == null) {
                instance = EtiquetaColetivaDao(context)
            }
            return instance!!
        }
    }

    fun getEtiquetaColetivaByCodigo(codigo: Int, idEmp: String): EtiquetaColetiva {
        lateinit var etiquetaColetiva: EtiquetaColetiva
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("codigo", codigo).and().eq("idEMP", idEmp)

            // Every path ends with an object: a blank EtiquetaColetiva is used when the prepared
            // query is null, when the lookup gives null, or when any step throws.
            if (queryBuilder.prepare() != null) {
                etiquetaColetiva = dao.queryForFirst(queryBuilder.prepare())
                if (etiquetaColetiva == null) etiquetaColetiva = EtiquetaColetiva()
            } else {
                etiquetaColetiva = EtiquetaColetiva()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            etiquetaColetiva = EtiquetaColetiva()
        }

        return etiquetaColetiva
    }
}
