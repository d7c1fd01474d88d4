// Stand-in for the remote config server, which is outside this project: answers
// GET /rest/balieappconfig on localhost with the given JSON file, read anew on each request.
// Run: java stubs/ConfigServer.java PORT FILE
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/rest/balieappconfig", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(args[1]));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + args[1] + " at http://localhost:" + args[0] + "/rest/balieappconfig");
    }
}
