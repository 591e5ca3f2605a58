/*
 * Maps rows of the EstoqueDisponivel table to a data class through ORMLite, naming each column
 * explicitly so property names and column names stay tied together.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * idEstoqueDisponivel has neither id nor generatedId set, so ORMLite treats this class as having
 * no id field. idEmpresa is a plain integer column, not a foreign object.
 */
@DatabaseTable(tableName = "EstoqueDisponivel")
data class EstoqueDisponivel (@DatabaseField(columnName = "idEstoqueDisponivel") var idEstoqueDisponivel: Int = 0,
                         @DatabaseField(columnName = "ativo") var ativo: String = "",
                         @DatabaseField(columnName = "modelo") var modelo: Int = 0,
                         @DatabaseField(columnName = "versao") var versao: Int = 0,
                         @DatabaseField(columnName = "colecao") var colecao: Int = 0,
                         @DatabaseField(columnName = "tamanhoCalcado") var tamanhoCalcado: String = "",
                         @DatabaseField(columnName = "quantidade") var quantidade: Int  = 0,
                         @DatabaseField(columnName = "quantidadeAdicional") var quantidadeAdicional: Int  = 0,
                         @DatabaseField(columnName = "quantidadeTemp") var quantidadeTemp: Int  = 0,
                         @DatabaseField(columnName = "idEMP" ) var idEmpresa: Int = 0,
                         @DatabaseField(columnName = "validarEstoqueDisponivel" ) var validarEstoqueDisponivel: String = ""
) {

}
