/*
 * Maps the PEDIDO_TEMP table through ORMLite and converts between its rows and Pedido. Each row
 * holds a working copy of an order: totals, dates, text fields and links to status, customer,
 * payment condition, price table, user and company. Both conversion methods are instance methods
 * that ignore their receiver and read only their argument, so any PedidoTemp instance can call
 * them. Ids move in opposite directions: an order's id is stored in numeroTemp on the way in and
 * restored from it on the way out, while the row's own generated idPedido is never copied. Foreign
 * references are assigned, so both objects share the same related instances.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The five foreign fields use foreignAutoRefresh, so ORMLite loads each related row whenever a
 * PedidoTemp is read, which can mean extra queries per row. The defaultValue settings act at the
 * column level when the table is created or a row is inserted without those values.
 */
@DatabaseTable(tableName = "PEDIDO_TEMP")
data class PedidoTemp (
    @DatabaseField(columnName = "idPEDIDO", generatedId = true)
    var idPedido: Int = 0,
    @DatabaseField(columnName = "NUMERO")
    var numero: Int = 0,
    @DatabaseField(columnName = "NUMERO_TEMP")
    var numeroTemp: Int = 0,
    @DatabaseField(columnName = "TIPO")
    var tipo: String = "",
    @DatabaseField(columnName = "DATA_CADASTRO")
    var dataCadastro: String = "",
    @DatabaseField(columnName = "VALOR_PEDIDO", defaultValue = "0.0")
    var valorPedido: Double = 0.0,
    @DatabaseField(columnName = "SITUACAO", foreign = true, foreignAutoRefresh = true)
    var situacao: SituacaoProducao? = null,
    @DatabaseField(columnName = "NUMERO_CLIENTE", defaultValue = "0")
    var numeroCliente: String = "",
    @DatabaseField(columnName = "CGC_CLIENTE", foreign = true, foreignAutoRefresh = true)
    var cgcCliente: Fornecedor? = null,
    @DatabaseField(columnName = "FORMA_PAGAMENTO", foreign = true, foreignAutoRefresh = true)
    var formaPagamento: CondicaoPagamento? = null,
    @DatabaseField(columnName = "OBS")
    var obs: String = "",
    @DatabaseField(columnName = "DATA_PEDIDO")
    var dataPedido: String = "",
    @DatabaseField(columnName = "DESCONTO_PEDIDO")
    var descontoPedido: Double = 0.0,
    @DatabaseField(columnName = "SUBTOTAL_PEDIDO")
    var subtotalPedido: Double = 0.0,
    @DatabaseField(columnName = "ACRESCIMO_PEDIDO")
    var acrescimoPedido: Double = 0.0,
    @DatabaseField(columnName = "DATA_EMISSAO")
    var dataEmissao: String = "",
    @DatabaseField(columnName = "PERCENTUAL_DESCONTO")
    var percentualDesconto: Double = 0.0,
    @DatabaseField(columnName = "DESCONTOS_ADICIONAL")
    var descontosAdicional: Double = 0.0,
    @DatabaseField(columnName = "TABELA_PRECO", foreign = true, foreignAutoRefresh = true)
    var tabelaPreco: TabelaPrecoHD? = null,
    @DatabaseField(columnName = "GRUPO_TIPO_LINHA", defaultValue = "")
    var grupoTipoLinha: String = "",
    @DatabaseField(columnName = "FRETE_POR_CONTA", defaultValue = "")
    var fretePorConta: String = "",
    @DatabaseField(columnName = "USUARIO_CADASTRO", foreign = true, foreignAutoRefresh = true)
    var usuarioCadastro: Usuario? = null,
    @DatabaseField(columnName = "DATA_ENTREGA_SOLICITADA")
    var dataEntregaSolicitada: String = "",
    @DatabaseField(columnName = "CGC_REPRESENTANTE")
    var cgcRepresentante: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idEmpresa: ControleSistema? = null

) {

    // The temporary order's numeroTemp becomes the order id; the result is marked as a budget ("T").
    fun PedidoTempToPedido(temp: PedidoTemp) = Pedido().apply {
        // Example: a row with idPedido 12 and numeroTemp 450 yields a Pedido with idPedido 450,
        // and 12 is dropped. If numeroTemp was never set, the Pedido gets id 0.
        this.idPedido = temp.numeroTemp
        this.numero = temp.numero
        this.tipo = temp.tipo
        this.dataCadastro = temp.dataCadastro
        this.valorPedido = temp.valorPedido
        this.situacao = temp.situacao
        this.numeroCliente = temp.numeroCliente
        this.cgcCliente = temp.cgcCliente
        this.formaPagamento = temp.formaPagamento
        this.obs = temp.obs
        this.dataPedido = temp.dataPedido
        this.descontoPedido = temp.descontoPedido
        this.subtotalPedido = temp.subtotalPedido
        this.acrescimoPedido = temp.acrescimoPedido
        this.dataEmissao = temp.dataEmissao
        this.percentualDesconto = temp.percentualDesconto
        this.descontosAdicional = temp.descontosAdicional
        this.tabelaPreco = temp.tabelaPreco
        this.grupoTipoLinha = temp.grupoTipoLinha
        this.fretePorConta = temp.fretePorConta
        this.usuarioCadastro = temp.usuarioCadastro
        this.dataEntregaSolicitada = temp.dataEntregaSolicitada
        this.cgcRepresentante = temp.cgcRepresentante
        this.idEmpresa = temp.idEmpresa
        // PedidoTemp has no field for orcamento, so this value does not depend on the source row
        // and is set the same way on every conversion.
        this.orcamento = "T"
    }

    // The order id is kept in numeroTemp; idPedido is left for the database to generate.
    fun PedidoToPedidoTemp(temp: Pedido) = PedidoTemp().apply {
        // Round trip example: a Pedido with id 450 becomes a row with numeroTemp 450 and idPedido
        // 0, so an ORMLite create assigns a fresh key. Passing that row to PedidoTempToPedido
        // gives a Pedido with id 450 again.
        this.numeroTemp = temp.idPedido
        this.numero = temp.numero
        this.tipo = temp.tipo
        this.dataCadastro = temp.dataCadastro
        this.valorPedido = temp.valorPedido
        this.situacao = temp.situacao
        this.numeroCliente = temp.numeroCliente
        this.cgcCliente = temp.cgcCliente
        this.formaPagamento = temp.formaPagamento
        this.obs = temp.obs
        this.dataPedido = temp.dataPedido
        this.descontoPedido = temp.descontoPedido
        this.subtotalPedido = temp.subtotalPedido
        this.acrescimoPedido = temp.acrescimoPedido
        this.dataEmissao = temp.dataEmissao
        this.percentualDesconto = temp.percentualDesconto
        this.descontosAdicional = temp.descontosAdicional
        this.tabelaPreco = temp.tabelaPreco
        this.grupoTipoLinha = temp.grupoTipoLinha
        this.fretePorConta = temp.fretePorConta
        this.usuarioCadastro = temp.usuarioCadastro
        this.dataEntregaSolicitada = temp.dataEntregaSolicitada
        this.cgcRepresentante = temp.cgcRepresentante
        // Pedido's orcamento is not carried over, so after a round trip it is always "T", whatever
        // the original value was.
        this.idEmpresa = temp.idEmpresa
    }
}
