/*
 * Stand-in for the app's web services, which cannot be had here. stubs/hosts points their host
 * names at this machine; this server answers them over http (port 80) and https (port 443, with the
 * key that the build makes for books-server.example), from the data files in stubs/data:
 *   POST .../witchsapp/getWitch.php, form field filter=FIELD=VALUE: the rows of practices.json
 *        whose FIELD is VALUE, as {"result":[...]};
 *   GET  .../witchsapp/getWitchData.php?lesson=L&book=B: {"words":"..."} from words.json;
 *   GET  /WitchsApp/NAME: the file NAME (a lesson PDF).
 * Anything else is answered 404.
 */
package witchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class WitchServer {
    static final File DATA = new File("stubs/data");
    static final String KEYSTORE = "target/books-server.p12";
    static final char[] PASSWORD = "witchsapp".toCharArray();
    private static boolean started;

    /** Starts both servers once; where another copy of this class already holds the ports, that one answers. */
    public static synchronized void start() throws Exception {
        if (started) return;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", WitchServer::handle);
                server.start();
            }
        } catch (BindException e) {
            System.out.println("WitchServer: ports 80 and 443 already served: " + e.getMessage());
        }
        started = true;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.endsWith("/witchsapp/getWitch.php") && exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = practices(parse(form).get("filter"));
            } else if (path.endsWith("/witchsapp/getWitchData.php")) {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                body = words(query.get("book"), query.get("lesson"));
            } else if (path.startsWith("/WitchsApp/")) {
                File file = new File(DATA, new File(path).getName());
                if (file.isFile()) body = Files.readAllBytes(file.toPath());
                type = "application/pdf";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static JSONArray rows(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8))
                .getJSONArray("result");
    }

    static byte[] practices(String filter) throws Exception {
        if (filter == null || filter.indexOf('=') < 1) return null;
        String field = filter.substring(0, filter.indexOf('=')).trim();
        String value = filter.substring(filter.indexOf('=') + 1).trim();
        JSONArray all = rows("practices.json"), result = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (value.equals(all.getJSONObject(i).optString(field, null))) result.put(all.getJSONObject(i));
        return new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] words(String book, String lesson) throws Exception {
        JSONArray all = rows("words.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("book").equals(book) && row.getString("lesson").equals(lesson))
                return new JSONObject().put("words", row.getString("words")).toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }
}
