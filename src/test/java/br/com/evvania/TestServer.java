package br.com.evvania;

import br.com.evvania.stubs.server.ServidorWeb;
import java.io.IOException;

/** The replacement web service (stubs/server) in-process, from its seed, on the port that
 *  base_url_aws_img_colecoes names, so that product images load too. */
public final class TestServer implements AutoCloseable {
    public static final int PORT = 8080;

    private TestServer() {}

    public static TestServer start() throws IOException {
        ServidorWeb.iniciar(PORT);
        return new TestServer();
    }

    /** What the app keeps in pref_key_servidor. */
    public String address() {
        return "127.0.0.1:" + PORT;
    }

    @Override
    public void close() {
        ServidorWeb.parar();
    }
}
