/*
 * Maps each row of the EstoqueAcabado table to a data class through ORMLite annotations, with
 * every column defaulting to zero or empty.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * id is generated by the database on insert. idEmpresa is stored as a plain integer in column
 * idEMP, not as a foreign object.
 */
@DatabaseTable(tableName = "EstoqueAcabado")
data class EstoqueAcabado(
    @DatabaseField(generatedId = true) var id: Int = 0,
    @DatabaseField var modelo: Int = 0,
    @DatabaseField var versao: Int = 0,
    @DatabaseField var tamanhoCalcado: String = "",
    @DatabaseField var gradeEspecial: String = "",
    @DatabaseField var quantidade: Int = 0,
    @DatabaseField var quantidadePedidotemp: Int = 0,
    @DatabaseField var tipoEstoque: Int = 0,
    @DatabaseField var fabrica: Int = 0,
    @DatabaseField var dataSinc: String = "",
    @DatabaseField(columnName = "idEMP") var idEmpresa: Int = 0

) {

}
