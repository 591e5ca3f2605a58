// A stand-in for the database behind the company's web service (ws-sidi-mobile), which is not served here: the
// tables of seed.json kept in memory, each row a JsonObject stamped with alterado_em, plus a log of deletions.
package br.com.evvania.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Banco {

    static final String ALTERADO_EM = "alterado_em";

    /** Day first, as the app sends dataSinc: dd.MM.yyyy:HH:mm:ss, dd/MM/yyyy HH:mm:ss, dd-MM-yyyy. */
    private static final Pattern DATA =
            Pattern.compile("^(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4})(?:[: ](\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");

    /** Child tables removed with a row of the parent: {parent, child, child column, parent column}. */
    private static final String[][] CASCATA = {
            {"PEDIDO", "PEDIDO_ITEM", "NUMERO", "NUMERO"},
            {"PEDIDO", "PEDIDO_ITEM_GRADE", "PEDIDO", "NUMERO"},
            {"TABELA_PRECOS_HD", "TABELA_PRECOS", "CODIGO_TABELA_HD", "CODIGO"},
            {"TABELA_PRECOS", "TABELA_PRECOS_CONDICOES", "CODIGO_TABELA", "CODIGO_TABELA"},
            {"GRADE_PADRAO", "GRADE_PADRAO_DT", "FK_GRADEPAD", "CODIGO"}};

    final JsonObject configuracao;
    private final Map<String, List<JsonObject>> tabelas = new HashMap<>();
    /** One {tabela, excluido_em} per deletion. */
    private final List<JsonObject> exclusoes = new ArrayList<>();

    Banco(Path semente) throws IOException {
        JsonObject raiz = JsonParser.parseString(Files.readString(semente, StandardCharsets.UTF_8)).getAsJsonObject();
        configuracao = raiz.getAsJsonObject("configuracao");
        long dataSemente = desde(texto(configuracao, "dataSemente")) + margem();
        for (Map.Entry<String, JsonElement> tabela : raiz.getAsJsonObject("tabelas").entrySet()) {
            List<JsonObject> linhas = tabela(tabela.getKey());
            for (JsonElement linha : tabela.getValue().getAsJsonArray()) {
                linha.getAsJsonObject().addProperty(ALTERADO_EM, dataSemente);
                linhas.add(linha.getAsJsonObject());
            }
        }
    }

    List<JsonObject> tabela(String nome) {
        return tabelas.computeIfAbsent(nome, n -> new ArrayList<>());
    }

    JsonObject flags() {
        return configuracao.getAsJsonObject("controleSistema");
    }

    private long margem() {
        return configuracao.get("margemSegundos").getAsLong() * 1000;
    }

    /** Start of "changed since d" in epoch ms: an empty, unreadable or pre-1900 date means everything. */
    long desde(String data) {
        Matcher m = DATA.matcher(data == null ? "" : data.trim());
        if (!m.find() || Integer.parseInt(m.group(3)) < 1900) return Long.MIN_VALUE;
        try {
            LocalDateTime hora = LocalDateTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(1)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                    m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            return hora.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - margem();
        } catch (DateTimeException e) {
            return Long.MIN_VALUE;
        }
    }

    List<JsonObject> alteradas(String tabela, String data) {
        long desde = desde(data);
        List<JsonObject> linhas = new ArrayList<>();
        for (JsonObject linha : tabela(tabela)) if (linha.get(ALTERADO_EM).getAsLong() >= desde) linhas.add(linha);
        return linhas;
    }

    JsonObject primeira(String tabela, String coluna, String valor) {
        for (JsonObject linha : tabela(tabela)) if (valor.equals(texto(linha, coluna))) return linha;
        return null;
    }

    /** Stamps a changed row; a changed order item or grade row also marks its order as changed. */
    void carimbar(String tabela, JsonObject linha) {
        long agora = System.currentTimeMillis();
        linha.addProperty(ALTERADO_EM, agora);
        String numero = tabela.equals("PEDIDO_ITEM") ? texto(linha, "NUMERO")
                : tabela.equals("PEDIDO_ITEM_GRADE") ? texto(linha, "PEDIDO") : null;
        JsonObject pedido = numero == null ? null : primeira("PEDIDO", "NUMERO", numero);
        if (pedido != null) pedido.addProperty(ALTERADO_EM, agora);
    }

    void inserir(String tabela, JsonObject linha) {
        carimbar(tabela, linha);
        tabela(tabela).add(linha);
    }

    int excluir(String tabela, Predicate<JsonObject> filtro) {
        List<JsonObject> removidas = new ArrayList<>();
        tabela(tabela).removeIf(linha -> filtro.test(linha) && removidas.add(linha));
        if (removidas.isEmpty()) return 0;
        registrarExclusao(tabela);
        for (JsonObject linha : removidas) {
            carimbar(tabela, linha);
            for (String[] c : CASCATA) {
                if (!c[0].equals(tabela)) continue;
                registrarExclusao(c[1]);
                String chave = texto(linha, c[3]);
                excluir(c[1], filha -> chave.equals(texto(filha, c[2])));
            }
        }
        return removidas.size();
    }

    private void registrarExclusao(String tabela) {
        JsonObject exclusao = new JsonObject();
        exclusao.addProperty("tabela", tabela);
        exclusao.addProperty("excluido_em", System.currentTimeMillis());
        exclusoes.add(exclusao);
    }

    /** "1" when rows of the table were deleted since the date and a full reload would not be empty. */
    String exclusao(String tabela, String data) {
        long desde = desde(data);
        for (JsonObject e : exclusoes)
            if (texto(e, "tabela").equals(tabela) && e.get("excluido_em").getAsLong() >= desde && !tabela(tabela).isEmpty())
                return "1";
        return "0";
    }

    /** The row as the app sees it: without the server's own stamp. */
    static JsonObject publica(JsonObject linha) {
        JsonObject copia = linha.deepCopy();
        copia.remove(ALTERADO_EM);
        return copia;
    }

    static String texto(JsonObject linha, String coluna) {
        JsonElement valor = linha == null ? null : linha.get(coluna);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    static double numero(JsonObject linha, String coluna) {
        String valor = texto(linha, coluna).trim();
        try {
            return valor.isEmpty() ? 0 : Double.parseDouble(valor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int inteiro(JsonObject linha, String coluna) {
        return (int) numero(linha, coluna);
    }
}
