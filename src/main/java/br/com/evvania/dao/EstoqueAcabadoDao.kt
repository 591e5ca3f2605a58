/*
 * Looks up EstoqueAcabado rows through the inherited dao by matching six columns at once. One
 * shared instance of the DAO is kept in the companion object. A failed query is printed and gives
 * a blank EstoqueAcabado instead of an exception.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.EstoqueAcabado

import java.sql.SQLException

class EstoqueAcabadoDao constructor(context: Context) : GenericDao<EstoqueAcabado>(context, EstoqueAcabado::class.java) {
    companion object {
        private var instance: EstoqueAcabadoDao? = null
    }

    /**
     * Returns the shared instance, building it from the given context only on the first call, so
     * later contexts are ignored. The class-level lock makes the null check and the creation one
     * step across threads.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): EstoqueAcabadoDao {
        synchronized(EstoqueAcabadoDao::class.java) {
            if (instance == null) {
                instance = EstoqueAcabadoDao(context)
            }
            return instance as EstoqueAcabadoDao
        }
    }
    fun getEstoqueAcabadoByModeloVersaoTamanhoTipoEstoqueFabrica(modelo: Int,
                                                                versao: Int,
                                                                tamanho: String,
                                                                tipoEstoque: Int, idEmp: String, fabrica: Int): EstoqueAcabado {

        // Starts as a blank object, so any exception below still returns a non-null value.
        var result = EstoqueAcabado()
        try {
            val queryBuilder = dao.queryBuilder()
            val where = queryBuilder.where()
            where.eq("modelo", modelo)
                    .and()
                    .eq("versao", versao)
                    .and().eq("tamanhoCalcado", tamanho)
                    .and().eq("tipoEstoque", tipoEstoque)
                    .and().eq("fabrica", fabrica)
                    .and().eq("idEMP", idEmp)

            result = dao.queryForFirst(queryBuilder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return result
    }
}
