/*
 * Maps one collective-label row to the EtiquetaColetiva table through ORMLite, with its dates kept
 * as text.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An id left at 0 is generated on insert, and etiquetaColetivaDt has no DatabaseField, so ORMLite
 * neither stores nor loads it.
 */
@DatabaseTable(tableName = "EtiquetaColetiva")
data class EtiquetaColetiva (

    @DatabaseField(generatedId = true)
    var id: Int = 0,

    @DatabaseField
    var codigo: Int = 0,

    @DatabaseField
    var pedido: Int = 0,

    @DatabaseField
    var sequencia: Int = 0,

    @DatabaseField
    var fkModelo: Int = 0,

    @DatabaseField
    var fkVersao: Int = 0,

    @DatabaseField
    var dataBaixa:String = "",

    @DatabaseField
    var dataSinc:String = "",

    @DatabaseField(columnName = "idEMP")
    var idEmpresa:Int = 0,

    var etiquetaColetivaDt: List<EtiquetaColetivaDt>? = null
){}
