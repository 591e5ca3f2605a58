package br.com.evvania;

import br.com.evvania.stubs.server.ServidorWeb;
import java.net.BindException;

/** The replacement web service (stubs/server) in-process, from its seed, on the port that
 *  base_url_aws_img_colecoes names, so that product images load too. */
public final class TestServer implements AutoCloseable {
    public static final int PORT = 8080;

    private TestServer() {}

    /** Waits while another test run on this machine holds the port. */
    public static TestServer start() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                ServidorWeb.iniciar(PORT);
                return new TestServer();
            } catch (BindException e) {
                if (tries == 300) throw e;
                Thread.sleep(1000);
            }
        }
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
