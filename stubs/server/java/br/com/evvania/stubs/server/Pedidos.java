// A stand-in for the order and client services of the company's web service (ws-sidi-mobile), which is not served
// here: order lists, summaries and details joined from the tables, order and client intake, check-in.
package br.com.evvania.stubs.server;

import static br.com.evvania.stubs.server.Banco.inteiro;
import static br.com.evvania.stubs.server.Banco.numero;
import static br.com.evvania.stubs.server.Banco.texto;
import static br.com.evvania.stubs.server.ServidorWeb.json;

import br.com.evvania.stubs.server.ServidorWeb.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds order answers from Banco rows. doRepresentante filters PEDIDO by CGC_REPRESENTANTE and
 * sorts by NUMERO from highest to lowest, and the summary, chart and item-row queries all start
 * from it. detalhe and itensDetalhe join an order's PEDIDO_ITEM and PEDIDO_ITEM_GRADE rows with
 * the model, line, version and code-description tables, and count quantities as delivered only
 * when the item has a NOTA_FISCAL. inserir checks the body's SHA-1 against the given hash, the
 * VALIDACAO item and grade counts, the representative, the client and each code. It then writes
 * the order, its items and its grades under one more than the highest NUMERO, and a new client
 * gets one more than the highest codigo.
 */
final class Pedidos {

    /** Dates as the device stores them in a quote (MM/dd/yyyy, ActPedido), to be kept as yyyy-MM-dd. */
    private static final Pattern DATA_DO_APARELHO = Pattern.compile("^(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})");

    private final Banco banco;
    private final Recursos recursos;

    Pedidos(Banco banco, Recursos recursos) {
        this.banco = banco;
        this.recursos = recursos;
    }

    /** The representative's orders changed since the date, highest NUMERO first (the last is the app's primeiroPedido). */
    List<JsonObject> doRepresentante(String cgcRepresentante, String data) {
        List<JsonObject> pedidos = Recursos.filtrar(banco.alteradas("PEDIDO", data),
                pedido -> texto(pedido, "CGC_REPRESENTANTE").equals(cgcRepresentante));
        pedidos.sort(Comparator.comparingInt((JsonObject pedido) -> inteiro(pedido, "NUMERO")).reversed());
        return pedidos;
    }

    /** Item or grade rows changed since the date, of the representative's orders numbered from primeiroPedido on. */
    List<JsonObject> linhasDosPedidos(String tabela, String coluna, String cgcRepresentante, String primeiroPedido, String data) {
        int primeiro;
        try {
            primeiro = Integer.parseInt(primeiroPedido.trim());
        } catch (RuntimeException e) {
            primeiro = Integer.MIN_VALUE;
        }
        Set<String> numeros = new HashSet<>();
        for (JsonObject pedido : doRepresentante(cgcRepresentante, null))
            if (inteiro(pedido, "NUMERO") >= primeiro) numeros.add(texto(pedido, "NUMERO"));
        return Recursos.filtrar(banco.alteradas(tabela, data), linha -> numeros.contains(texto(linha, coluna)));
    }

    /** Per month of the year: pairs (tipo 1) or value of the representative's orders. */
    JsonArray grafico(String cgcRepresentante, String ano, String tipo) {
        JsonArray meses = new JsonArray();
        for (int mes = 1; mes <= 12; mes++) {
            String prefixo = String.format(Locale.ROOT, "%s-%02d", ano, mes);
            double total = 0;
            for (JsonObject pedido : doRepresentante(cgcRepresentante, null)) {
                String data = texto(pedido, "DATA_PEDIDO").isEmpty() ? texto(pedido, "DATA_CADASTRO") : texto(pedido, "DATA_PEDIDO");
                if (!data.startsWith(prefixo)) continue;
                total += tipo.equals("1") ? pares(texto(pedido, "NUMERO")) : numero(pedido, "VALOR_PEDIDO");
            }
            JsonObject ponto = new JsonObject();
            ponto.addProperty("mes", String.format(Locale.ROOT, "%02d", mes));
            ponto.addProperty("ano", ano);
            ponto.addProperty("quantidade", tipo.equals("1") ? String.valueOf((long) total) : String.format(Locale.ROOT, "%.2f", total));
            meses.add(ponto);
        }
        return meses;
    }

    /** pedidoconsulta: the representative's orders, newest first; filtro matches the number or the client's name. */
    Resposta consulta(String cgcRepresentante, String filtro) {
        JsonArray resumo = new JsonArray();
        for (JsonObject pedido : doRepresentante(cgcRepresentante, null)) {
            JsonObject cliente = banco.primeira("FORNECEDOR", "cgc", texto(pedido, "CGC_CLIENTE"));
            if (!filtro.isEmpty() && !texto(pedido, "NUMERO").contains(filtro)
                    && !texto(cliente, "razaoSocial").toUpperCase(Locale.ROOT).contains(filtro.toUpperCase(Locale.ROOT))) continue;
            JsonObject linha = new JsonObject();
            linha.addProperty("numero", inteiro(pedido, "NUMERO"));
            linha.addProperty("razaoSocial", texto(cliente, "razaoSocial"));
            linha.addProperty("numeroCliente", texto(pedido, "NUMERO_CLIENTE"));
            linha.addProperty("dataCadastro", texto(pedido, "DATA_CADASTRO"));
            linha.addProperty("valorPedido", numero(pedido, "VALOR_PEDIDO"));
            linha.addProperty("situacao", descricao("SITUACAO_PRODUCAO", "CODIGO", texto(pedido, "SITUACAO"), "DESCRICAO"));
            linha.addProperty("email", texto(cliente, "email"));
            linha.addProperty("paresInformado", String.valueOf(pares(texto(pedido, "NUMERO"))));
            resumo.add(linha);
        }
        return json(resumo);
    }

    /** pedidodetalhe: the order joined with its client, city, condition, price table, situation and items. */
    Resposta detalhe(String numero) {
        JsonObject pedido = banco.primeira("PEDIDO", "NUMERO", numero);
        if (pedido == null) return ServidorWeb.texto(404, "Pedido nao encontrado");
        JsonObject cliente = banco.primeira("FORNECEDOR", "cgc", texto(pedido, "CGC_CLIENTE"));
        JsonObject cidade = banco.primeira("CIDADE", "CODIGO", texto(cliente, "fkCidade"));
        JsonObject dadosCliente = new JsonObject();
        for (String campo : new String[] {"razaoSocial", "nomeFantasia", "cgc", "inscEstadual", "email", "endereco", "bairro",
                "cep", "fone1", "fone2"}) dadosCliente.addProperty(campo, texto(cliente, campo));
        dadosCliente.addProperty("cidadeNome", texto(cidade, "NOME"));
        dadosCliente.addProperty("cidadeUf", texto(cidade, "UF"));
        JsonArray itens = itens(numero);
        double valor = 0;
        int pares = 0;
        String notaFiscal = "";
        for (JsonElement item : itens) {
            valor += item.getAsJsonObject().get("valorTotal").getAsDouble();
            pares += item.getAsJsonObject().get("totalPares").getAsInt();
            if (notaFiscal.isEmpty()) notaFiscal = texto(item.getAsJsonObject(), "notaFiscal");
        }
        JsonObject detalhe = new JsonObject();
        detalhe.addProperty("dataCadastro", texto(pedido, "DATA_CADASTRO"));
        detalhe.addProperty("numero", inteiro(pedido, "NUMERO"));
        detalhe.addProperty("numeroCliente", texto(pedido, "NUMERO_CLIENTE"));
        detalhe.addProperty("notaFiscal", notaFiscal.matches("\\d{1,9}") ? Integer.parseInt(notaFiscal) : 0);
        detalhe.addProperty("dataEmissao", texto(pedido, "DATA_EMISSAO_NF"));
        detalhe.add("cliente", dadosCliente);
        detalhe.addProperty("totalPares", pares);
        detalhe.addProperty("valorPedido", Math.round(valor * 100) / 100.0);
        detalhe.addProperty("situacao", descricao("SITUACAO_PRODUCAO", "CODIGO", texto(pedido, "SITUACAO"), "DESCRICAO"));
        detalhe.addProperty("dataEntrega", texto(pedido, "DATA_ENTREGA_SOLICITADA"));
        detalhe.addProperty("formaPagamento", descricao("CONDICAO_PAGAMENTO", "CODIGO", texto(pedido, "FORMA_PAGAMENTO"), "DESCRICAO"));
        detalhe.addProperty("tabelaPreco", descricao("TABELA_PRECOS_HD", "CODIGO", texto(pedido, "TABELA_PRECO"), "NOME"));
        detalhe.addProperty("fretePorConta", texto(pedido, "FRETE_POR_CONTA"));
        detalhe.addProperty("obs", texto(pedido, "OBS"));
        detalhe.add("pedidoItem", itens);
        return json(detalhe);
    }

    Resposta itensDetalhe(String numero) {
        if (banco.primeira("PEDIDO", "NUMERO", numero) == null) return ServidorWeb.texto(404, "Pedido nao encontrado");
        return json(itens(numero));
    }

    /** The order's items with line, model and colour texts and the grid per size; delivered = ordered once invoiced. */
    private JsonArray itens(String numero) {
        JsonArray itens = new JsonArray();
        for (JsonObject item : Recursos.filtrar(banco.tabela("PEDIDO_ITEM"), linha -> texto(linha, "NUMERO").equals(numero))) {
            JsonObject modelo = banco.primeira("MODELOS", "MODELO", texto(item, "MODELO"));
            JsonObject linha = banco.primeira("LINHA", "CODIGO", texto(modelo, "FK_LINHA"));
            boolean faturado = !texto(item, "NOTA_FISCAL").isEmpty();
            JsonObject detalhe = new JsonObject();
            detalhe.addProperty("sequencia", inteiro(item, "SEQUENCIA"));
            detalhe.addProperty("linha", texto(linha, "DESCRICAO"));
            detalhe.addProperty("codModelo", inteiro(item, "MODELO"));
            detalhe.addProperty("modelo", texto(modelo, "DESCRICAO"));
            detalhe.addProperty("codVersao", inteiro(item, "VERSAO"));
            detalhe.addProperty("versao", texto(versao(texto(item, "MODELO"), texto(item, "VERSAO")), "NOME"));
            detalhe.addProperty("totalPares", inteiro(item, "TOTAL_PARES"));
            detalhe.addProperty("totalParesEntregue", faturado ? inteiro(item, "TOTAL_PARES") : 0);
            detalhe.addProperty("precoUnit", numero(item, "PRECO_UNIT"));
            detalhe.addProperty("valorTotal", Math.round(numero(item, "PRECO_UNIT") * inteiro(item, "TOTAL_PARES") * 100) / 100.0);
            detalhe.addProperty("familiaProdutos", inteiro(linha, "FAMILIA_PRODUTOS"));
            detalhe.addProperty("nomeFamilia", texto(linha, "NOME_FAMILIA"));
            detalhe.addProperty("situacao", descricao("SITUACAO_PRODUCAO", "CODIGO", texto(item, "SITUACAO"), "DESCRICAO"));
            detalhe.addProperty("notaFiscal", texto(item, "NOTA_FISCAL"));
            detalhe.addProperty("dataEmissao", texto(item, "DATA_EMISSAO_NF"));
            detalhe.addProperty("dataSaida", faturado ? texto(item, "DATA_EMISSAO_NF") : "");
            detalhe.addProperty("dataFamilia", texto(linha, "DATA_FAMILIA"));
            JsonArray grade = new JsonArray();
            for (JsonObject tamanho : banco.tabela("PEDIDO_ITEM_GRADE")) {
                if (!texto(tamanho, "PEDIDO").equals(numero) || !texto(tamanho, "SEQUENCIA").equals(texto(item, "SEQUENCIA"))) continue;
                JsonObject linhaGrade = new JsonObject();
                linhaGrade.addProperty("tamanhoCalcado", texto(tamanho, "TAMANHO_CALCADO"));
                linhaGrade.addProperty("gradeEspecial", texto(tamanho, "GRADE_ESPECIAL"));
                linhaGrade.addProperty("qtePedida", inteiro(tamanho, "QTE_PEDIDA"));
                linhaGrade.addProperty("qteEntregue", faturado ? inteiro(tamanho, "QTE_PEDIDA") : 0);
                grade.add(linhaGrade);
            }
            detalhe.add("pedidoItemGrade", grade);
            itens.add(detalhe);
        }
        return itens;
    }

    /**
     * insertpedido/hash/{h}: checks the SHA-1 of the body and the VALIDACAO counts, finds or creates the client,
     * checks the codes, then stores the order under the next NUMERO. Always 200 with {ResultPedido, ResultCliente}.
     */
    Resposta inserir(String hash, byte[] corpo) {
        JsonObject naoProcessado = resultado("", 0, 0, "", "");
        if (!sha1(corpo).equalsIgnoreCase(hash))
            return envio(erro(1, "Pedido recusado", "O conteúdo recebido não confere com o hash enviado."), naoProcessado);
        JsonObject pedido;
        try {
            pedido = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return envio(erro(2, "Pedido recusado", "O pedido recebido não é um JSON válido."), naoProcessado);
        }
        JsonArray itens = pedido.has("ITENS") && pedido.get("ITENS").isJsonArray() ? pedido.getAsJsonArray("ITENS") : new JsonArray();
        int grades = 0;
        for (JsonElement item : itens) grades += grades(item.getAsJsonObject()).size();
        JsonObject validacao = pedido.has("VALIDACAO") && pedido.get("VALIDACAO").isJsonObject() ? pedido.getAsJsonObject("VALIDACAO") : null;
        if (validacao == null || inteiro(validacao, "itens") != itens.size() || inteiro(validacao, "grades") != grades)
            return envio(erro(3, "Pedido incompleto", "Recebidos " + itens.size() + " itens e " + grades
                    + " linhas de grade, diferente da validação enviada."), naoProcessado);
        String cgcRepresentante = texto(pedido, "CGC_REPRESENTANTE");
        if (!recursos.representante(cgcRepresentante))
            return envio(erro(4, "Representante não encontrado", "O representante " + cgcRepresentante + " não está cadastrado."), naoProcessado);

        JsonObject dadosCliente = pedido.has("CLIENTE") && pedido.get("CLIENTE").isJsonObject() ? pedido.getAsJsonObject("CLIENTE") : null;
        String cgcCliente = dadosCliente != null ? texto(dadosCliente, "cgc") : texto(pedido, "CGC_CLIENTE");
        JsonObject cliente = banco.primeira("FORNECEDOR", "cgc", cgcCliente);
        if (cliente == null && (dadosCliente == null || cgcCliente.isEmpty()))
            return envio(naoProcessado, erro(5, "Cliente não encontrado", "O cliente " + cgcCliente + " não está cadastrado."));
        if (cliente == null) cliente = novoCliente(dadosCliente, cgcRepresentante);
        JsonObject resultadoCliente = resultado("RESULT_OK", inteiro(cliente, "codigo"), 0, "Cliente",
                "Cliente " + texto(cliente, "razaoSocial") + " código " + texto(cliente, "codigo"));

        String falta = codigoDesconhecido(pedido, itens);
        if (falta != null) return envio(erro(6, "Pedido recusado", falta), resultadoCliente);

        int numero = 0;
        for (JsonObject outro : banco.tabela("PEDIDO")) numero = Math.max(numero, inteiro(outro, "NUMERO"));
        numero++;
        String situacaoPadrao = texto(banco.flags(), "situacaoPedidoPadraoSidMob");
        JsonObject linhaPedido = pedido.deepCopy();
        for (String campo : new String[] {"idPedido", "CLIENTE", "ITENS", "VALIDACAO"}) linhaPedido.remove(campo);
        linhaPedido.addProperty("NUMERO", numero);
        linhaPedido.addProperty("CGC_CLIENTE", cgcCliente);
        linhaPedido.addProperty("OBS", texto(pedido, "OBS"));
        if (texto(pedido, "SITUACAO").isEmpty()) linhaPedido.addProperty("SITUACAO", situacaoPadrao);
        for (String campo : new String[] {"DATA_CADASTRO", "DATA_PEDIDO", "DATA_EMISSAO_NF", "DATA_ENTREGA_SOLICITADA"})
            linhaPedido.addProperty(campo, dataIso(texto(pedido, campo)));
        banco.inserir("PEDIDO", linhaPedido);
        for (JsonElement elemento : itens) {
            JsonObject item = elemento.getAsJsonObject().deepCopy();
            List<JsonObject> gradesDoItem = grades(item);
            item.remove("GRADES");
            item.remove("idPEDIDO_ITEM");
            item.addProperty("NUMERO", numero);
            item.addProperty("OBS", texto(item, "OBS"));
            item.addProperty("DATA_EMISSAO_NF", dataIso(texto(item, "DATA_EMISSAO_NF")));
            if (texto(item, "SITUACAO").isEmpty()) item.addProperty("SITUACAO", texto(linhaPedido, "SITUACAO"));
            banco.inserir("PEDIDO_ITEM", item);
            for (JsonObject grade : gradesDoItem) {
                JsonObject linhaGrade = grade.deepCopy();
                linhaGrade.remove("idPedidoItemGrade");
                linhaGrade.addProperty("PEDIDO", numero);
                linhaGrade.addProperty("SEQUENCIA", inteiro(item, "SEQUENCIA"));
                banco.inserir("PEDIDO_ITEM_GRADE", linhaGrade);
            }
        }
        return envio(resultado("RESULT_OK", numero, 0, "Pedido enviado", "Pedido " + numero + " gravado com sucesso."), resultadoCliente);
    }

    /** The first code of the order that the tables do not hold, or null. */
    private String codigoDesconhecido(JsonObject pedido, JsonArray itens) {
        if (banco.primeira("CONDICAO_PAGAMENTO", "CODIGO", texto(pedido, "FORMA_PAGAMENTO")) == null)
            return "Condição de pagamento " + texto(pedido, "FORMA_PAGAMENTO") + " não cadastrada.";
        if (inteiro(pedido, "TABELA_PRECO") != 0 && banco.primeira("TABELA_PRECOS_HD", "CODIGO", texto(pedido, "TABELA_PRECO")) == null)
            return "Tabela de preço " + texto(pedido, "TABELA_PRECO") + " não cadastrada.";
        if (!texto(pedido, "SITUACAO").isEmpty() && banco.primeira("SITUACAO_PRODUCAO", "CODIGO", texto(pedido, "SITUACAO")) == null)
            return "Situação " + texto(pedido, "SITUACAO") + " não cadastrada.";
        if (itens.size() == 0) return "Pedido sem itens.";
        for (JsonElement elemento : itens) {
            JsonObject item = elemento.getAsJsonObject();
            String modelo = texto(item, "MODELO") + "-" + texto(item, "VERSAO");
            if (inteiro(item, "SEQUENCIA") < 1) return "Item do modelo " + modelo + " sem sequência.";
            if (versao(texto(item, "MODELO"), texto(item, "VERSAO")) == null) return "Modelo " + modelo + " não cadastrado.";
            if (inteiro(item, "COND_PAGTO") != 0 && banco.primeira("CONDICAO_PAGAMENTO", "CODIGO", texto(item, "COND_PAGTO")) == null)
                return "Condição de pagamento " + texto(item, "COND_PAGTO") + " do item " + texto(item, "SEQUENCIA") + " não cadastrada.";
            if (grades(item).isEmpty()) return "Item " + texto(item, "SEQUENCIA") + " sem grade.";
        }
        return null;
    }

    /** fornecedorinsert: updates the client with this cgc or creates it under the next code; answers the code. */
    Resposta gravarCliente(byte[] corpo) {
        JsonObject dados;
        try {
            dados = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return ServidorWeb.texto(400, "Cliente invalido");
        }
        if (texto(dados, "cgc").isEmpty()) return ServidorWeb.texto(400, "CGC nao informado");
        JsonObject cliente = banco.primeira("FORNECEDOR", "cgc", texto(dados, "cgc"));
        if (cliente == null) return ServidorWeb.texto(200, texto(novoCliente(dados, texto(dados, "representanteCliente")), "codigo"));
        for (String campo : dados.keySet())
            if (!campo.equals("codigo") && !campo.equals("idFornecedor")) cliente.add(campo, dados.get(campo).deepCopy());
        banco.carimbar("FORNECEDOR", cliente);
        return ServidorWeb.texto(200, texto(cliente, "codigo"));
    }

    private JsonObject novoCliente(JsonObject dados, String cgcRepresentante) {
        int codigo = 0;
        for (JsonObject outro : banco.tabela("FORNECEDOR")) codigo = Math.max(codigo, inteiro(outro, "codigo"));
        codigo++;
        JsonObject cliente = dados.deepCopy();
        cliente.addProperty("idFornecedor", codigo);
        cliente.addProperty("codigo", String.valueOf(codigo));
        if (texto(cliente, "representanteCliente").isEmpty()) cliente.addProperty("representanteCliente", cgcRepresentante);
        if (!cliente.has("socios") || !cliente.get("socios").isJsonArray()) cliente.add("socios", new JsonArray());
        banco.inserir("FORNECEDOR", cliente);
        return cliente;
    }

    /** checkin: kept when the client and the user exist. */
    Resposta checkin(byte[] corpo) {
        JsonObject checkin;
        try {
            checkin = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return ServidorWeb.texto(400, "Check-in invalido");
        }
        if (banco.primeira("FORNECEDOR", "cgc", texto(checkin, "CGC")) == null
                || banco.primeira("USUARIO", "COD_USUARIO", texto(checkin, "USUARIO")) == null)
            return ServidorWeb.texto(400, "Cliente ou usuario nao encontrado");
        banco.inserir("CHECKIN", checkin);
        return ServidorWeb.texto(200, "OK");
    }

    private int pares(String numero) {
        int pares = 0;
        for (JsonObject item : banco.tabela("PEDIDO_ITEM")) if (texto(item, "NUMERO").equals(numero)) pares += inteiro(item, "TOTAL_PARES");
        return pares;
    }

    private JsonObject versao(String modelo, String versao) {
        for (JsonObject linha : banco.tabela("FICHA_TECNICA_HD"))
            if (texto(linha, "FK_MODELO").equals(modelo) && texto(linha, "VERSAO").equals(versao)) return linha;
        return null;
    }

    private String descricao(String tabela, String coluna, String codigo, String colunaTexto) {
        return texto(banco.primeira(tabela, coluna, codigo), colunaTexto);
    }

    private static List<JsonObject> grades(JsonObject item) {
        List<JsonObject> grades = new ArrayList<>();
        if (item.has("GRADES") && item.get("GRADES").isJsonArray())
            for (JsonElement grade : item.getAsJsonArray("GRADES")) grades.add(grade.getAsJsonObject());
        return grades;
    }

    private static String dataIso(String data) {
        Matcher m = DATA_DO_APARELHO.matcher(data.trim());
        if (!m.find()) return data;
        return String.format(Locale.ROOT, "%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    private static String sha1(byte[] corpo) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(corpo)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject resultado(String result, int code, int errorCode, String text, String description) {
        JsonObject resultado = new JsonObject();
        resultado.addProperty("result", result);
        resultado.addProperty("code", code);
        resultado.addProperty("errorCode", errorCode);
        resultado.addProperty("text", text);
        resultado.addProperty("description", description);
        return resultado;
    }

    private static JsonObject erro(int errorCode, String text, String description) {
        return resultado("RESULT_ERROR", 0, errorCode, text, description);
    }

    private static Resposta envio(JsonObject resultadoPedido, JsonObject resultadoCliente) {
        JsonObject envio = new JsonObject();
        envio.add("ResultPedido", resultadoPedido);
        envio.add("ResultCliente", resultadoCliente);
        return json(envio);
    }
}
