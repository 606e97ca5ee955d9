/*
 * Stand-in for the app's update server (not part of this project), run as its own process:
 *   java stubs/UpdateServer.java KEYSTORE [APK VERSION NOTES]
 * HTTPS on port 10001 with the certificate in KEYSTORE (PKCS12, password changeit). POST /QueryVersion
 * answers the release (the APK, its version number and notes) as UpdateApp parses it, or {"code":0}
 * with no release; GET /files/<the APK's name> sends the APK. It prints "ready" once it listens.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        File apk = args.length > 1 ? new File(args[1]) : null;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(10001), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/QueryVersion", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String answer = apk == null ? "{\"code\":0}"
                    : "{\"code\":1,\"version\":{\"v_number\":" + args[2]
                    + ",\"v_address\":\"https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + apk.getName()
                    + "\",\"v_meno\":\"" + args[3].replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}}";
            send(exchange, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            if (apk != null && apk.getName().equals(name) && apk.isFile()) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("ready");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
