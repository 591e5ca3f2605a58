/*
 * Reads sync records by idControlesistema and tabela through the inherited dao. A record can be
 * returned either as a reformatted timestamp string or as the Sincronizacao object itself. One
 * shared DAO is kept in the companion object.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.Sincronizacao

import java.sql.SQLException

class SincronizacaoDao constructor(context: Context) : GenericDao<Sincronizacao>(context, Sincronizacao::class.java) {

    /**
     * Returns dataPadrao when no row or no dataSincronizacao exists, and an empty string on any
     * exception. In a stored value, slashes become dots and spaces become colons, so a/b c becomes
     * a.b:c.
     */
    fun getDataSincronizacaoByTabelaAndEmpresaId(idControlesistema: Int, tabela: String, dataPadrao: String = "01/01/1889:00:00:00"): String {
        var result = dataPadrao
        try {
            val queryBuilder = dao.queryBuilder()
            val where = queryBuilder.where()
            where.eq("idControlesistema", idControlesistema).and().eq("tabela", tabela)
            val sincronizacao = this.dao.queryForFirst(queryBuilder.prepare())
            if (sincronizacao != null) {
                sincronizacao.dataSincronizacao?.replace("/", ".")?.replace(" ", ":")?.let { result = it }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = ""
        }

        return result
    }
    /**
     * Returns null when no row matches but a blank Sincronizacao when the query throws, so callers
     * must handle both cases.
     */
    fun getByTabelaAndEmpresaId(idControlesistema: Int, tabela: String): Sincronizacao? {
        var result: Sincronizacao?
        try {
            val queryBuilder = dao.queryBuilder()
            val where = queryBuilder.where()
            where.eq("idControlesistema", idControlesistema).and().eq("tabela", tabela)
            result = this.dao.queryForFirst(queryBuilder.prepare())

        } catch (e: Exception) {
            e.printStackTrace()
            result = Sincronizacao()
        }

        return result
    }

    companion object {

        private var instance: SincronizacaoDao? = null

        @Synchronized
        @Throws(SQLException::class)
        fun getInstance(context: Context): SincronizacaoDao? {
            if (instance == null) {
                instance = SincronizacaoDao(context)

            }
            return instance
        }
    }
}
