/*
 * Maps one detail row of a collective label, a quantity for each size and special grade, to the
 * EtiquetaColetivaDt table through ORMLite.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * fkEtiquetaColetiva links to the parent as a plain int column, not an ORMLite foreign object, and
 * the nullable id stays null until generated on insert.
 */
@DatabaseTable(tableName = "EtiquetaColetivaDt")
data class EtiquetaColetivaDt (
    @DatabaseField(generatedId = true)
    var id: Int? = null,

    @DatabaseField
    var codigo: Int = 0,

    @DatabaseField
    var fkEtiquetaColetiva: Int = 0,

    @DatabaseField
    var fkModelo: Int = 0,

    @DatabaseField
    var fkVersao: Int = 0,

    @DatabaseField
    var tamanho: String = "",

    @DatabaseField
    var gradeEspecial: String = "",

    @DatabaseField
    var quantidade: Double= 0.0,

    @DatabaseField
    var dataSinc: String = "",

    @DatabaseField(columnName = "idEMP")
    var idEmpresa: Int = 0
){}
