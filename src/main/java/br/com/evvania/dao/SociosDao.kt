/*
 * Reads and deletes Socios rows keyed by cgc and idEmpresa through the inherited dao, with one
 * shared DAO in the companion object. Each query and delete method catches and prints its own
 * errors instead of throwing.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.Socios

import java.util.ArrayList

class SociosDao constructor(context: Context) : GenericDao<Socios>(context, Socios::class.java) {

    companion object {
        private var instance: SociosDao? = null
    }

    @Synchronized
    fun getInstance(context: Context): SociosDao {

        synchronized(SociosDao::class.java) {
            if (instance == null) {
                instance = SociosDao(context)
            }
            return instance!!
        }
    }

    /**
     * Nullable arguments go straight into the equality filters. Any failure, including the cast,
     * returns the empty list created first.
     */
    fun getSociosByCgc(cgc: String?, idEmpresa: String?): ArrayList<Socios> {
        var list = ArrayList<Socios>()
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("cgc", cgc).and().eq("idEmpresa", idEmpresa)
            list = dao.query(queryBuilder.prepare()) as ArrayList<Socios>
        } catch (e: Exception) {
            e.printStackTrace()
            Socios()
        }

        return list
    }


    /**
     * Adds nome to the cgc and idEmpresa filter. Gives null when nothing matches and a blank
     * Socios on error.
     */
    fun getSocioByCgcAndNome(cgc: String, nome: String, idEmpresa: String): Socios? {
        var socio: Socios?
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("cgc", cgc).and().eq("idEmpresa", idEmpresa).and().eq("nome", nome)
            socio = dao.queryForFirst(queryBuilder.prepare())

        } catch (e: Exception) {
            e.printStackTrace()
            socio = Socios()
        }

        return socio
    }

    /**
     * Deletes every Socios row for that cgc and idEmpresa pair in one statement; errors are only
     * printed.
     */
    fun deleteSociosByCgc(cgc: String, idEmpresa: String) {
        try {
            val queryBuilder = dao.deleteBuilder()
            queryBuilder.where().eq("cgc", cgc).and().eq("idEmpresa", idEmpresa)
            queryBuilder.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            val socio = Socios()
        }

    }
}
