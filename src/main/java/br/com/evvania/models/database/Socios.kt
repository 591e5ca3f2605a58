/*
 * Maps rows of the Socios table, with column names taken from the property names.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "Socios")
data class Socios(
    @DatabaseField(generatedId = true) var id: Int,
    @DatabaseField var cgc: String = "",
    @DatabaseField var nome: String = "",
    @DatabaseField var dataAniversario: String = "",
    @DatabaseField var idEmpresa: Int = 0
) {
  /**
   * ORMLite creates objects through a no-argument constructor, then fills each field from the row.
   */
  constructor() : this(0, "", "", "", 0)
}
