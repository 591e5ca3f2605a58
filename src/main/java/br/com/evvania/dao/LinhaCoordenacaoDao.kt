/*
 * Reads and deletes LinhaCoordenacao rows keyed by FK_LINHA through the inherited dao. A single
 * record can be narrowed by TAMANHO and idEMP. Listing and deleting match FK_LINHA alone, so they
 * cover every idEMP value. One shared DAO lives in the companion object.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.LinhaCoordenacao

import java.sql.SQLException
import java.util.ArrayList

class LinhaCoordenacaoDao constructor(context: Context) : GenericDao<LinhaCoordenacao>(context, LinhaCoordenacao::class.java) {


    fun getCoordenacao(fkLinha: Int, tamanho: String?, idEmp: String): LinhaCoordenacao {
        var linhaCoordenacao: LinhaCoordenacao = LinhaCoordenacao()
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("FK_LINHA", fkLinha).and()
                    .eq("TAMANHO", tamanho).and().eq("idEMP", idEmp)
            val list = dao.query(queryBuilder.prepare())

            // Takes only the first match; with no rows or an error, the blank LinhaCoordenacao
            // created above is returned.
            if (list != null && list.size > 0) {
                linhaCoordenacao = list[0]
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return linhaCoordenacao
    }

    fun getCoordenacoes(fkLinha: Int): ArrayList<LinhaCoordenacao> {
        var list = ArrayList<LinhaCoordenacao>()
        try {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("FK_LINHA", fkLinha)
            list = dao.query(queryBuilder.prepare()) as ArrayList<LinhaCoordenacao>

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return list
    }

    fun deleteCoordenacoes(fkLinha: Int) {
        try {
            // Removes all rows for this FK_LINHA in one statement. Failures are printed and
            // swallowed, so the caller cannot tell whether anything was deleted.
            val queryBuilder = dao.deleteBuilder()
            queryBuilder.where().eq("FK_LINHA", fkLinha)
            queryBuilder.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        private var instance: LinhaCoordenacaoDao? = null

        /**
         * The first call creates the instance from its context, and synchronizing on the companion
         * keeps two threads from creating two instances.
         */
        @Synchronized
        @Throws(SQLException::class)
        fun getInstance(context: Context): LinhaCoordenacaoDao? {

            if (instance == null) {
                instance = LinhaCoordenacaoDao(context)
            }
            return instance
        }
    }
}
