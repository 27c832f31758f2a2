/**
 * Starts and stops the stand-ins for the two HTTPS services that the app reaches through served
 * client libraries: the Algolia search service (AlgoliaStandIn) and the Branch link service
 * (BranchStandIn). Both run in one HTTPS server on 127.0.0.1:443, the port the clients always
 * use, which hands each request to the stand-in of the host it was sent to. The JVM settings
 * made by scripts/standin-cert.sh point the clients here: -Djdk.net.hosts.file maps the service
 * host names to 127.0.0.1 and -Djavax.net.ssl.trustStore trusts the certificate of this server.
 *
 * The server's key store is the PKCS12 file named by the system property standin.keyStore, by
 * default target/standin/server.p12 relative to the working directory (the repository root under
 * Maven); its password is "standin".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    /** System property naming the server's PKCS12 key store. */
    public static final String KEY_STORE_PROPERTY = "standin.keyStore";
    private static final String DEFAULT_KEY_STORE = "target/standin/server.p12";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final int PORT = 443;

    private static HttpsServer server;
    private static ExecutorService executor;

    private StandInServers() {
    }

    /**
     * Starts both stand-ins, with no links kept yet. algoliaData is the JSON file of the Algolia
     * stand-in's records; it is read on every query, so it may be written or changed after the
     * start, and with no such file every index is missing. Starting again first stops the
     * running stand-ins.
     */
    public static synchronized void start(File algoliaData) throws IOException {
        stop();
        final HttpHandler algolia = new AlgoliaStandIn(algoliaData);
        final HttpHandler branch = new BranchStandIn();
        HttpsServer newServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        newServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        newServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = host(exchange);
                if (host.endsWith(".algolia.net") || host.endsWith(".algolianet.com")) {
                    algolia.handle(exchange);
                } else if (host.equals("api.branch.io") || host.equals("cdn.branch.io")) {
                    branch.handle(exchange);
                } else {
                    StandInHandler.drain(exchange);
                    StandInHandler.send(exchange, 421, "{\"message\":\"no stand-in for host " + host + "\"}");
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        newServer.setExecutor(executor);
        newServer.start();
        server = newServer;
    }

    /**
     * Stops the stand-ins and frees the port; the Branch stand-in's links are dropped. Does
     * nothing when they are not running.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * The TLS context of the server, from the default provider: under Robolectric that is
     * Conscrypt, the provider the clients' connections use too.
     */
    private static SSLContext sslContext() throws IOException {
        File file = new File(System.getProperty(KEY_STORE_PROPERTY, DEFAULT_KEY_STORE));
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use the stand-in key store " + file.getAbsolutePath(), e);
        }
    }

    /**
     * The host the request was sent to, from its Host header, without the port.
     */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host.toLowerCase();
    }
}
