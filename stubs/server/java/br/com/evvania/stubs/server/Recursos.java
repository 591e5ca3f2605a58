// A stand-in for the resources of the company's web service (ws-sidi-mobile), which is not served here: every answer
// is computed from the tables of Banco and what the app sends.
package br.com.evvania.stubs.server;

import static br.com.evvania.stubs.server.Banco.numero;
import static br.com.evvania.stubs.server.Banco.texto;
import static br.com.evvania.stubs.server.ServidorWeb.json;

import br.com.evvania.stubs.server.ServidorWeb.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Routes a resource name and its query parameters to an answer. Names in TABELAS return that
 * table's rows changed since dataSinc. Names in TABELAS_DO_REPRESENTANTE also need a cgc that some
 * USUARIO row carries. Order, client and check-in resources go to the Pedidos instance built in
 * the constructor. The remaining resources look up the user by codUser, falling back to
 * codUsuario, and answer 404 when the user is missing or the name is unknown. Lists pass through
 * Banco.publica via lista, and pagina slices them into 1-based pages. condicoes orders payment
 * conditions so that each comes after the one its PRAZO_MEDIO names, and skips rows already on the
 * current path so cycles end.
 */
final class Recursos {

    /** Resources that are the rows of one table changed since dataSinc. */
    private static final Map<String, String> TABELAS = Map.ofEntries(
            Map.entry("cores", "CORES"), Map.entry("marca", "MARCA"), Map.entry("redecliente", "REDE_CLIENTE"),
            Map.entry("grupocliente", "GRUPO_CLIENTE"), Map.entry("situacaoproducao", "SITUACAO_PRODUCAO"),
            Map.entry("tipolinha", "TIPO_LINHA"), Map.entry("classificacao", "CLASSIFICACAO"),
            Map.entry("gradepadrao", "GRADE_PADRAO"), Map.entry("gradepadraodt", "GRADE_PADRAO_DT"), Map.entry("uf", "UF"),
            Map.entry("cidade", "CIDADE"), Map.entry("etiquetacoletiva", "ETIQUETA_COLETIVA"));

    /** The same, asked with cgc/{representative}: answered only for a representative that some user has. */
    private static final Map<String, String> TABELAS_DO_REPRESENTANTE = Map.of("tabelahd", "TABELA_PRECOS_HD",
            "modelos", "MODELOS", "fichatecnicahd", "FICHA_TECNICA_HD", "tabelapreco", "TABELA_PRECOS",
            "tabelaprecocond", "TABELA_PRECOS_CONDICOES");

    private final Banco banco;
    private final Pedidos pedidos;

    Recursos(Banco banco) {
        this.banco = banco;
        this.pedidos = new Pedidos(banco, this);
    }

    Resposta atender(String recurso, Map<String, String> p, boolean porConsulta, byte[] corpo) {
        String data = p.get("dataSinc");
        if (TABELAS.containsKey(recurso)) return json(lista(banco.alteradas(TABELAS.get(recurso), data)));
        if (TABELAS_DO_REPRESENTANTE.containsKey(recurso)) {
            if (!representante(p.getOrDefault("cgc", ""))) return ServidorWeb.texto(404, "Representante nao encontrado");
            return json(lista(banco.alteradas(TABELAS_DO_REPRESENTANTE.get(recurso), data)));
        }
        JsonObject usuario = banco.primeira("USUARIO", "COD_USUARIO", p.getOrDefault("codUser", p.getOrDefault("codUsuario", "")));
        String cgcRepresentante = texto(usuario, "CGC_REPRESENTANTE");
        switch (recurso) {
            case "getexclusoes":
                return ServidorWeb.texto(200, banco.exclusao(p.getOrDefault("tabela", ""), data));
            case "linha":
                return json(pagina(banco.alteradas("LINHA", data), p));
            case "lancamentofinanceiro":
                return lancamentoFinanceiro(p.get("dataAtual"), p.get("cgcDestino"), porConsulta);
            case "estoque":
                return json(lista(estoque(data)));
            case "checkestoque":
                return ServidorWeb.texto(200, String.valueOf(estoque(data).size()));
            case "estoqueacabado":
                return json(pagina(filtrar(banco.alteradas("ESTOQUE_ACABADO", data), linha ->
                        (!p.containsKey("tipoEstoque") || texto(linha, "tipoEstoque").equals(p.get("tipoEstoque")))
                                && (!p.containsKey("modelo") || texto(linha, "modelo").equals(p.get("modelo")))), p));
            case "pedidoconsulta":
                return pedidos.consulta(p.getOrDefault("repres", ""), p.getOrDefault("filtro", ""));
            case "pedidodetalhe":
                return pedidos.detalhe(p.getOrDefault("cod", ""));
            case "pedidoitemdetalhe":
                return pedidos.itensDetalhe(p.getOrDefault("cod", ""));
            case "insertpedido":
                return pedidos.inserir(p.getOrDefault("hash", ""), corpo);
            case "fornecedorinsert":
                return pedidos.gravarCliente(corpo);
            case "checkin":
                return pedidos.checkin(corpo);
            default:
        }
        if (!Set.of("getinfo", "controlesistema", "usuario", "condicaopagamento", "fornecedor", "pedido", "pedidoitem",
                "pedidoitemgrade", "graficos").contains(recurso)) return ServidorWeb.texto(404, "Recurso nao encontrado");
        if (usuario == null) {
            return recurso.equals("getinfo") ? ServidorWeb.texto(404, "ListaVazia")
                    : ServidorWeb.texto(404, "Usuario nao encontrado");
        }
        switch (recurso) {
            case "getinfo":
                return json(info(usuario));
            case "controlesistema":
                JsonObject controle = banco.flags().deepCopy();
                controle.addProperty("cgcRepresentante", cgcRepresentante.isEmpty() ? "0" : cgcRepresentante);
                return json(controle);
            case "usuario":
                return json(lista(List.of(usuario)));
            case "condicaopagamento":
                return json(lista(condicoes(banco.alteradas("CONDICAO_PAGAMENTO", data))));
            case "fornecedor":
                // The representative's clients and the representative's own record (SincUsuario looks it up).
                List<JsonObject> clientes = filtrar(banco.alteradas("FORNECEDOR", data), cliente -> representante(cgcRepresentante)
                        && (texto(cliente, "representanteCliente").equals(cgcRepresentante) || texto(cliente, "cgc").equals(cgcRepresentante)));
                return porConsulta ? json(pagina(clientes, p)) : json(lista(clientes));
            case "pedido":
                return json(lista(pedidos.doRepresentante(cgcRepresentante, data)));
            case "pedidoitem":
                return json(lista(pedidos.linhasDosPedidos("PEDIDO_ITEM", "NUMERO", cgcRepresentante, p.get("pedido"), data)));
            case "pedidoitemgrade":
                return json(lista(pedidos.linhasDosPedidos("PEDIDO_ITEM_GRADE", "PEDIDO", cgcRepresentante, p.get("pedido"), data)));
            default:
                return json(pedidos.grafico(cgcRepresentante, p.getOrDefault("ano", ""), p.getOrDefault("tipo", "1")));
        }
    }

    boolean representante(String cgc) {
        return !cgc.isEmpty() && !cgc.equals("0") && banco.primeira("USUARIO", "CGC_REPRESENTANTE", cgc) != null;
    }

    private JsonArray info(JsonObject usuario) {
        JsonObject info = new JsonObject();
        info.addProperty("userName", texto(usuario, "NOME"));
        info.addProperty("razaoSocial", texto(banco.configuracao, "razaoSocial"));
        info.addProperty("cgc", texto(banco.configuracao, "cnpj"));
        info.addProperty("version", texto(banco.configuracao, "version"));
        info.addProperty("dbValidation", banco.configuracao.get("dbValidation").getAsBoolean());
        // Device registration is a licence check this stand-in never grants.
        info.addProperty("userValidation", false);
        info.addProperty("currentTime", java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd-yyyy:HH:mm:ss")));
        info.addProperty("versaoSistema", texto(banco.configuracao, "versaoSistema"));
        JsonArray lista = new JsonArray();
        lista.add(info);
        return lista;
    }

    /** Each condition after the one its PRAZO_MEDIO names, as the app resolves that code while inserting. */
    private List<JsonObject> condicoes(List<JsonObject> linhas) {
        List<JsonObject> ordenadas = new ArrayList<>();
        for (JsonObject linha : linhas) adicionarCondicao(linha, linhas, ordenadas, new ArrayList<>());
        return ordenadas;
    }

    private void adicionarCondicao(JsonObject linha, List<JsonObject> linhas, List<JsonObject> ordenadas, List<JsonObject> caminho) {
        if (ordenadas.contains(linha) || caminho.contains(linha)) return;
        caminho.add(linha);
        for (JsonObject alvo : linhas)
            if (texto(alvo, "CODIGO").equals(texto(linha, "PRAZO_MEDIO"))) adicionarCondicao(alvo, linhas, ordenadas, caminho);
        ordenadas.add(linha);
    }

    private List<JsonObject> estoque(String data) {
        List<JsonObject> linhas = new ArrayList<>();
        for (JsonObject linha : banco.alteradas("ESTOQUE_DISPONIVEL", data)) {
            JsonObject copia = linha.deepCopy();
            copia.addProperty("validarEstoqueDisponivel", texto(banco.flags(), "validarEstoqueDisponivel"));
            linhas.add(copia);
        }
        return linhas;
    }

    /** Open balance and average days overdue per client, from the unpaid receivables (TITULO). */
    private Resposta lancamentoFinanceiro(String dataAtual, String cgcDestino, boolean porConsulta) {
        LocalDate hoje;
        try {
            hoje = LocalDate.parse(dataAtual == null ? "" : dataAtual.trim(), DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        } catch (DateTimeParseException e) {
            hoje = LocalDate.now();
        }
        Map<String, double[]> porCliente = new LinkedHashMap<>();
        String mostrar = texto(banco.flags(), "visualizarPendenciasFin");
        for (JsonObject titulo : banco.tabela("TITULO")) {
            String cgc = texto(titulo, "CGC_CLIENTE");
            if (!(mostrar.equals("S") || mostrar.equals("T")) || texto(titulo, "PAGO").equals("S")
                    || (cgcDestino != null && !cgc.equals(cgcDestino)) || banco.primeira("FORNECEDOR", "cgc", cgc) == null) continue;
            double[] soma = porCliente.computeIfAbsent(cgc, c -> new double[3]);
            soma[0] += numero(titulo, "VALOR");
            LocalDate vencimento = LocalDate.parse(texto(titulo, "VENCIMENTO"));
            if (vencimento.isBefore(hoje)) {
                soma[1] += ChronoUnit.DAYS.between(vencimento, hoje);
                soma[2]++;
            }
        }
        JsonArray saldos = new JsonArray();
        for (Map.Entry<String, double[]> cliente : porCliente.entrySet()) {
            JsonObject saldo = new JsonObject();
            saldo.addProperty("FK_CGC_DESTINO", cliente.getKey());
            saldo.addProperty("VALOR_ABERTO", Math.round(cliente.getValue()[0] * 100) / 100.0);
            saldo.addProperty("MEDIA_ATRASO", cliente.getValue()[2] == 0 ? 0 : Math.round(cliente.getValue()[1] / cliente.getValue()[2]));
            saldos.add(saldo);
        }
        if (!porConsulta || cgcDestino == null) return json(saldos);
        if (saldos.size() > 0) return json(saldos.get(0));
        JsonObject nada = new JsonObject();
        nada.addProperty("FK_CGC_DESTINO", "");
        return json(nada);
    }

    /** Pageable answer: page is 1-based; an empty page is always the last. */
    private JsonObject pagina(List<JsonObject> linhas, Map<String, String> p) {
        int pagina = Math.max(1, inteiroDe(p.get("page"), 1));
        int porPagina = Math.max(1, inteiroDe(p.get("linesPerPage"), 100));
        int total = linhas.size();
        int paginas = (total + porPagina - 1) / porPagina;
        long inicio = Math.min((long) (pagina - 1) * porPagina, total);
        List<JsonObject> dados = linhas.subList((int) inicio, (int) Math.min(inicio + porPagina, total));
        JsonObject pageable = new JsonObject();
        pageable.addProperty("page", pagina);
        pageable.addProperty("totalPages", paginas);
        pageable.addProperty("firstPage", pagina == 1);
        pageable.addProperty("lastPage", pagina >= paginas || dados.isEmpty());
        pageable.addProperty("empty", dados.isEmpty());
        pageable.addProperty("size", dados.size());
        pageable.addProperty("totalSize", total);
        JsonObject resposta = new JsonObject();
        resposta.add("pageable", pageable);
        resposta.add("data", lista(dados));
        return resposta;
    }

    private static int inteiroDe(String valor, int padrao) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (RuntimeException e) {
            return padrao;
        }
    }

    static List<JsonObject> filtrar(List<JsonObject> linhas, Predicate<JsonObject> filtro) {
        List<JsonObject> filtradas = new ArrayList<>();
        for (JsonObject linha : linhas) if (filtro.test(linha)) filtradas.add(linha);
        return filtradas;
    }

    static JsonArray lista(List<JsonObject> linhas) {
        JsonArray array = new JsonArray();
        for (JsonObject linha : linhas) array.add(Banco.publica(linha));
        return array;
    }
}
