/*
 * Holds a set of system control settings read from a synchronization API as JSON. Gson maps each
 * upper-case JSON key, named in its @SerializedName annotation, onto a camel-case Kotlin property.
 * Every value stays a String, including those whose keys suggest flags, dates or days. No parsing
 * or validation happens here, so code that reads these properties has to interpret their text.
 */
package br.com.evvania.models.apiSincronizacao

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can use it, and any key missing from the JSON then keeps its empty-string default. Each key
 * is matched by its annotation, not by the property name, so pastAwsS3 still receives
 * PASTA_AWS_S3. Serializable allows the whole object to be written with Java serialization.
 */
data class ControleSistemaJson(
    @SerializedName("BLOQUEIA_OBS_ITEM_PEDIDO")
    var bloqueiaObsItemPedido: String = "",
    @SerializedName("BLOQUEIA_OBS_PEDIDO")
    var bloqueiaObsPedido: String = "",
    @SerializedName("EXIBIR_NUM_CLIENTE")
    var exibirNumCliente: String = "",
    @SerializedName("BLOQUEIA_LIMITE_REPRES")
    var bloqueiaLimiteRepres: String = "",
    @SerializedName("BLOQUEIA_PEDIDO")
    var bloqueiaPedido: String = "",
    @SerializedName("EDITAR_VALORES_PED_SIDI")
    var editarValoresPedSidi: String = "",
    @SerializedName("PREENCHE_PREVISAO_ENTREGA")
    var preenchePrevisaoEntrega: String = "",
    @SerializedName("USAR_TABELA_PRECOS")
    var usarTabelaPrecos: String = "",
    @SerializedName("EXIBE_TIPO_FRETE")
    var exibeTipoFrete: String = "",
    @SerializedName("BUSCAR_DADOS_REPRES")
    var buscarDadosRepres: String = "",
    @SerializedName("FILTRAR_COND_PAGTO")
    var filtrarCondPagto: String = "",
    @SerializedName("EXIBIR_COND_PAGTO_PEDIDO_SIDI")
    var exibirCondPagtoPedidoSidi: String = "",
    @SerializedName("SELECIONAR_GRUPO_TIPO_LINHA")
    var selecionarGrupoTipoLinha: String = "",
    @SerializedName("VALIDAR_PARES_CAIXA")
    var validarParesCaixa: String = "",
    @SerializedName("GRADE_ESPECIAL_PEDIDO")
    var gradeEspecialPedido: String = "",
    @SerializedName("USAR_PRAZO_MEDIO")
    var usarPrazoMedio: String = "",
    @SerializedName("DATA_ENTREGA")
    var dataEntrega: String = "",
    @SerializedName("DIA_PRIMEIRA_QUINZENA")
    var diaPrimeiraQuinzena: String = "",
    @SerializedName("DIA_SEGUNDA_QUINZENA")
    var diaSegundaQuinzena: String = "",
    @SerializedName("VALIDAR_VALOR_MINIMO_CONDICAO")
    var validarValorMinimoCondicao: String = "",
    @SerializedName("EXIBIR_PECA")
    var exibirPeca: String = "",
    @SerializedName("VERIFICAR_CIDADE_REPRES")
    var verificarCidadeRepres: String = "",
    @SerializedName("PASTA_AWS_S3")
    var pastAwsS3: String = "",
    @SerializedName("VISUALIZAR_PENDENCIAS_FIN")
    var visualizarPendenciasFin: String = "",
    @SerializedName("VALIDAR_ESTOQUE_DISPONIVEL")
    var validarEstoqueDisponivel: String = "",
    @SerializedName("BLOQ_GRADE_FRAC_MOB")
    var bloqGradeFracMob: String = "",
    @SerializedName("DATA_INI_ENTREGA_MOB")
    var dataIniEntregaMob: String = ""
): Serializable
