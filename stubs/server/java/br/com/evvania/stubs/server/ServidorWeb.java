// A stand-in for the company's web service (ws-sidi-mobile) and its product-image bucket, because neither is served
// here: an HTTP server on 127.0.0.1 that answers the app's requests from the data of seed.json.
package br.com.evvania.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Start with {@link #iniciar(int)} (0 = any free port; the bound port is returned), stop with {@link #parar()},
 * go back to the seed with {@link #reiniciar()}. The app reaches it through pref_key_servidor = "127.0.0.1:port".
 */
public final class ServidorWeb {

    static final String PREFIXO = "/ws-sidi-mobile/public/sincronizar/";
    private static final Gson GSON = new Gson();

    private static HttpServer servidor;
    private static ExecutorService executor;
    private static Path semente;
    private static Banco banco;
    private static Recursos recursos;

    private ServidorWeb() {
    }

    public static void main(String[] args) throws IOException {
        int porta = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("http://127.0.0.1:" + porta + PREFIXO);
    }

    /** Starts with stubs/server/seed.json of the working directory (or the file named by -Dstubs.server.seed). */
    public static synchronized int iniciar(int porta) throws IOException {
        return iniciar(porta, Paths.get(System.getProperty("stubs.server.seed", "stubs/server/seed.json")));
    }

    public static synchronized int iniciar(int porta, Path arquivoSemente) throws IOException {
        parar();
        semente = arquivoSemente;
        reiniciar();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        executor = Executors.newCachedThreadPool(tarefa -> {
            Thread thread = new Thread(tarefa, "servidor-web-stub");
            thread.setDaemon(true);
            return thread;
        });
        servidor.setExecutor(executor);
        servidor.createContext("/", ServidorWeb::atender);
        servidor.start();
        return servidor.getAddress().getPort();
    }

    public static synchronized void parar() {
        if (servidor != null) servidor.stop(0);
        if (executor != null) executor.shutdownNow();
        servidor = null;
        executor = null;
    }

    /** Drops every change and deletion: the data are those of the seed again. */
    public static synchronized void reiniciar() throws IOException {
        banco = new Banco(semente);
        recursos = new Recursos(banco);
    }

    /** Copies of a table's rows (alterado_em included), e.g. to see an order the app sent. */
    public static synchronized List<JsonObject> linhas(String tabela) {
        List<JsonObject> copias = new ArrayList<>();
        for (JsonObject linha : banco.tabela(tabela)) copias.add(linha.deepCopy());
        return copias;
    }

    public static synchronized void inserir(String tabela, JsonObject linha) {
        banco.inserir(tabela, linha.deepCopy());
    }

    /** Changes the matching rows and stamps them as changed now; returns how many. */
    public static synchronized int alterar(String tabela, Predicate<JsonObject> filtro, Consumer<JsonObject> mudanca) {
        int alteradas = 0;
        for (JsonObject linha : banco.tabela(tabela)) {
            if (!filtro.test(linha)) continue;
            mudanca.accept(linha);
            banco.carimbar(tabela, linha);
            alteradas++;
        }
        return alteradas;
    }

    /** Deletes the matching rows (and their dependent rows) and logs the deletion for getexclusoes. */
    public static synchronized int excluir(String tabela, Predicate<JsonObject> filtro) {
        return banco.excluir(tabela, filtro);
    }

    /** The live settings (company, version, dbValidation, the controlesistema flags). */
    public static synchronized JsonObject configuracao() {
        return banco.configuracao;
    }

    private static void atender(HttpExchange troca) throws IOException {
        Resposta resposta;
        try {
            byte[] corpo = troca.getRequestBody().readAllBytes();
            synchronized (ServidorWeb.class) {
                resposta = rotear(troca.getRequestURI().getPath(), troca.getRequestURI().getRawQuery(), corpo);
            }
        } catch (RuntimeException e) {
            resposta = texto(500, "Erro no servidor: " + e);
        }
        troca.getResponseHeaders().set("Content-Type", resposta.tipo);
        troca.sendResponseHeaders(resposta.status, resposta.corpo.length == 0 ? -1 : resposta.corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta.corpo);
        }
    }

    private static Resposta rotear(String caminho, String consulta, byte[] corpo) throws IOException {
        if (caminho.startsWith("/img/")) return imagem(caminho.substring(5).split("/"));
        if (!caminho.startsWith(PREFIXO)) return texto(404, "Recurso nao encontrado");
        List<String> partes = new ArrayList<>();
        for (String parte : caminho.substring(PREFIXO.length()).split("/", -1)) if (!parte.isEmpty()) partes.add(parte);
        if (partes.isEmpty()) return texto(404, "Recurso nao encontrado");
        // Path pairs key/value; dataSinc is always the last pair and may itself hold slashes.
        Map<String, String> p = new HashMap<>();
        for (int i = 1; i < partes.size(); i += 2) {
            if (partes.get(i).equals("dataSinc")) {
                p.put("dataSinc", String.join("/", partes.subList(i + 1, partes.size())));
                break;
            }
            p.put(partes.get(i), i + 1 < partes.size() ? partes.get(i + 1) : "");
        }
        boolean porConsulta = consulta != null;
        if (porConsulta) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return recursos.atender(partes.get(0), p, porConsulta, corpo);
    }

    /** img/<pasta>/<modelo>-<versao>/<n>.jpg: the placeholder for each of the 4 pictures of a known colour version. */
    private static Resposta imagem(String[] partes) throws IOException {
        String pasta = Banco.texto(banco.flags(), "pastAwsS3");
        if (partes.length == 3 && !pasta.isEmpty() && partes[0].equals(pasta)
                && Arrays.asList("1.jpg", "2.jpg", "3.jpg", "4.jpg").contains(partes[2])) {
            for (JsonObject versao : banco.tabela("FICHA_TECNICA_HD")) {
                if (partes[1].equals(Banco.texto(versao, "FK_MODELO") + "-" + Banco.texto(versao, "VERSAO")))
                    return new Resposta(200, "image/jpeg", Files.readAllBytes(semente.resolveSibling("placeholder.jpg")));
            }
        }
        return texto(404, "Imagem nao encontrada");
    }

    static Resposta json(JsonElement elemento) {
        return new Resposta(200, "application/json; charset=UTF-8", ascii(GSON.toJson(elemento)));
    }

    static Resposta texto(int status, String texto) {
        return new Resposta(status, "text/plain; charset=US-ASCII", texto.getBytes(StandardCharsets.US_ASCII));
    }

    /** Non-ASCII characters as \\uXXXX (the app reads bodies as ISO-8859-1); Gson already escapes < > & as HTML-safe. */
    private static byte[] ascii(String texto) {
        StringBuilder saida = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            if (c < 0x80) saida.append(c);
            else saida.append(String.format("\\u%04x", (int) c));
        }
        return saida.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static final class Resposta {
        final int status;
        final String tipo;
        final byte[] corpo;

        Resposta(int status, String tipo, byte[] corpo) {
            this.status = status;
            this.tipo = tipo;
            this.corpo = corpo;
        }
    }
}
