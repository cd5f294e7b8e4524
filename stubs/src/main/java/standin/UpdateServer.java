// Stand-in for SpigotMC's legacy update API on this machine: GET /legacy/update.php?resource=ID answers the version given
// for ID, or 404. Started as: java -cp bukkit-standin.jar standin.UpdateServer PORT RESOURCE_ID=VERSION...
package standin;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] resource = args[i].split("=", 2);
            versions.put("resource=" + resource[0], resource[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/legacy/update.php", exchange -> {
            String version = versions.get(exchange.getRequestURI().getQuery());
            byte[] body = (version == null ? "Resource not found" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(body);
            }
        });
        server.start();
    }
}
