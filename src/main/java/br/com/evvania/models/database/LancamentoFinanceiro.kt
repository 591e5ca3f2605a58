/*
 * Maps one row of the LANCAMENTO_FINANCEIRO table through ORMLite, linking it to a Fornecedor by
 * foreign key.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * foreignAutoRefresh on FK_CGC_DESTINO makes queries load the linked Fornecedor too; an id of 0
 * leaves ORMLite to generate one on insert.
 */
@DatabaseTable(tableName = "LANCAMENTO_FINANCEIRO")
data class LancamentoFinanceiro(
    @DatabaseField(columnName = "idLancamentoFinanceiro", generatedId = true)
    var idLancamentoFinanceiro: Int = 0,
    @DatabaseField(columnName = "FK_CGC_DESTINO", foreign = true, foreignAutoRefresh = true)
    var fkCgcDestino: Fornecedor? = null,
    @DatabaseField(columnName = "VALOR_ABERTO")
    var valorAberto: Double =0.0,
    @DatabaseField(columnName = "MEDIA_ATRASO")
    var mediaAtraso: Int =0
)
