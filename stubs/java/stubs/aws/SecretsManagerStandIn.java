// Stands in for AWS Secrets Manager in tests: a local HTTP server answering the JSON protocol's
// GetSecretValue from the secrets it is given, and ResourceNotFoundException for unknown ids.
package stubs.aws;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecretsManagerStandIn implements AutoCloseable {

    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private HttpServer server;

    public void putSecret(String id, String secretString) {
        secrets.put(id, secretString);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
            new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = request.has("SecretId") ? request.get("SecretId").getAsString() : null;
        JsonObject answer = new JsonObject();
        int status;
        // No signature or credentials are checked, whereas the real service rejects requests that
        // are not signed.
        if (!"secretsmanager.GetSecretValue".equals(exchange.getRequestHeaders().getFirst("X-Amz-Target"))) {
            status = 400;
            answer.addProperty("__type", "UnknownOperationException");
        } else if (id == null || !secrets.containsKey(id)) {
            status = 400;
            answer.addProperty("__type", "ResourceNotFoundException");
            answer.addProperty("message", "Secrets Manager can't find the specified secret.");
        } else {
            status = 200;
            // The answer holds only ARN, Name and SecretString, and the ARN has no random suffix,
            // whereas the real service's answer also has VersionId, VersionStages and CreatedDate.
            answer.addProperty("ARN", "arn:aws:secretsmanager:us-east-1:000000000000:secret:" + id);
            answer.addProperty("Name", id);
            answer.addProperty("SecretString", secrets.get(id));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
