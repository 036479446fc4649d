// Stand-in for the integration server (a whole host program): a JDK HttpServer on 127.0.0.1 answering the requests
// the IDE makes from the workspace folder it is given. Run: java -cp <classes + jackson> 
// io.toro.integrate.standin.StandInIntegrateServer <port> <workspace folder>   (port 0 picks a free one; the
// address is printed as "Listening on http://127.0.0.1:PORT").
package io.toro.integrate.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;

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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInIntegrateServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path workspace;

    public StandInIntegrateServer(Path workspace) {
        this.workspace = workspace;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: StandInIntegrateServer <port> <workspace folder>");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        StandInIntegrateServer standIn = new StandInIntegrateServer(Paths.get(args[1]).toAbsolutePath());
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException | GloopException e) {
            sendResponse(exchange, 500, "ERROR", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException, GloopException {
        List<String> path = Arrays.stream(exchange.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty())
                .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).collect(Collectors.toList());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String first = path.isEmpty() ? "" : path.get(0);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (first.equals("rest") && path.size() > 2) {
            String file = path.get(path.size() - 1);
            String namespace = String.join(".", path.subList(1, path.size() - 1));
            Optional<Api> api = findApi(namespace);
            if (api.isPresent() && api.get() instanceof RestApi) {
                String document = ApiDocuments.restDocument((RestApi) api.get(), namespace, file, host);
                if (document != null) {
                    send(exchange, 200, file.endsWith(".yaml") ? "application/yaml" : "application/json", document);
                    return;
                }
            }
            sendResponse(exchange, 404, "ERROR", String.format("No REST API '%s' with a document '%s' in %s", namespace, file, workspace));
        } else if (first.equals("soap") && path.size() > 1 && query.containsKey("wsdl")) {
            String namespace = String.join(".", path.subList(1, path.size()));
            Optional<Api> api = findApi(namespace);
            if (api.isPresent() && api.get() instanceof SoapApi) {
                send(exchange, 200, "text/xml", ApiDocuments.wsdl((SoapApi) api.get(), namespace, host + "/soap/" + namespace));
            } else {
                sendResponse(exchange, 404, "ERROR", String.format("No SOAP API '%s' in %s", namespace, workspace));
            }
        } else if (first.equals("coder") && path.size() > 4 && path.get(1).equals("command") && path.get(3).equals("gloop")) {
            command(exchange, path, query);
        } else if (first.equals("coder") && path.size() == 2 && path.get(1).equals("mapping") && query.containsKey("path")) {
            send(exchange, 200, "application/json", Boolean.toString(isFreeMapping(query.get("path"))));
        } else if (first.equals("coder") && path.size() == 2 && (path.get(1).equals("users") || path.get(1).equals("groups"))) {
            send(exchange, 200, "application/json", JSON.writeValueAsString(usersOrGroups(path.get(1), exchange)));
        } else if (first.equals("api-explorer")) {
            send(exchange, 200, "text/html", ApiDocuments.explorerPage(query.get("url")));
        } else if (first.equals("api") || first.equals("soap")) {
            // Any other request under /api or /soap gets back an echo of its method, path, query,
            // headers and body as JSON, whereas the integration server runs the service that the
            // API binds to that path.
            echo(exchange, query);
        } else {
            sendResponse(exchange, 404, "ERROR", "Nothing is served at " + exchange.getRequestURI().getPath());
        }
    }

    /** coder/command/<package>/gloop/<command>/<path>: says what it received (files are not generated here). */
    private void command(HttpExchange exchange, List<String> path, Map<String, String> query) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<String> received = new ArrayList<>();
        query.forEach((name, value) -> received.add(String.format("%s '%s'", name, value)));
        if (body.length > 0) {
            received.add(String.format("an uploaded file of %d bytes", body.length));
        }
        sendResponse(exchange, 200, "OK", String.format("Received command '%s' for package '%s' and path '%s' with %s",
                path.get(4), path.get(2), String.join("/", path.subList(5, path.size())),
                received.isEmpty() ? "nothing else" : String.join(", ", received)));
    }

    /** False when a REST API of the workspace already maps the full path ("/api" + base path + path). */
    private boolean isFreeMapping(String fullPath) throws IOException {
        String wanted = normalize(fullPath);
        for (Api api : allApis()) {
            if (api instanceof RestApi) {
                RestApi rest = (RestApi) api;
                for (io.toro.gloop.api.rest.Path path : rest.getPaths()) {
                    if (wanted.equals(normalize("/api/" + Objects.toString(rest.getBasePath(), "") + "/" + path.getPath()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The users (or groups) named by the workspace's APIs; the users also hold the requesting user. */
    private TreeSet<String> usersOrGroups(String kind, HttpExchange exchange) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (Api api : allApis()) {
            names.addAll(kind.equals("users") ? api.getUsers() : api.getGroups());
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (kind.equals("users") && authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            names.add(credentials.split(":", 2)[0]);
        }
        return names;
    }

    private void echo(HttpExchange exchange, Map<String, String> query) throws IOException {
        ObjectNode echo = JSON.createObjectNode();
        echo.put("method", exchange.getRequestMethod());
        echo.put("path", exchange.getRequestURI().getPath());
        echo.set("query", JSON.valueToTree(query));
        ObjectNode headers = echo.putObject("headers");
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(", ", values)));
        echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(exchange, 200, "application/json", JSON.writerWithDefaultPrettyPrinter().writeValueAsString(echo));
    }

    /** The .api file of a namespace ("a.b.Name" is <project>/<package>/code/a/b/Name.api). */
    private Optional<Api> findApi(String namespace) throws IOException, GloopException {
        String file = namespace.replace('.', '/') + ".api";
        for (Path code : codeFolders()) {
            Path api = code.resolve(file);
            if (Files.isRegularFile(api)) {
                return Optional.of(Api.unmarshall(api.toFile()));
            }
        }
        return Optional.empty();
    }

    /** Every readable .api file of the workspace (a file that does not parse maps and names nothing). */
    private List<Api> allApis() throws IOException {
        List<Api> apis = new ArrayList<>();
        for (Path code : codeFolders()) {
            try (Stream<Path> files = Files.walk(code)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".api")).collect(Collectors.toList())) {
                    try {
                        apis.add(Api.unmarshall(file.toFile()));
                    } catch (GloopException e) {
                        System.err.println("Skipping " + file + ": " + e.getMessage());
                    }
                }
            }
        }
        return apis;
    }

    /** Every <project>/<package>/code folder of the workspace. */
    private List<Path> codeFolders() throws IOException {
        try (Stream<Path> packages = Files.find(workspace, 2, (p, a) -> a.isDirectory() && workspace.relativize(p).getNameCount() == 2
                && !workspace.relativize(p).toString().startsWith("."))) {
            return packages.map(p -> p.resolve("code")).filter(Files::isDirectory).collect(Collectors.toList());
        }
    }

    private static String normalize(String path) {
        return "/" + Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.joining("/"));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String param : rawQuery.split("&")) {
                String[] nameValue = param.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** An APIResponse: {"result", "message", "logMessages"}. */
    private static void sendResponse(HttpExchange exchange, int status, String result, String message) throws IOException {
        ObjectNode response = JSON.createObjectNode().put("result", result).put("message", message);
        response.putArray("logMessages");
        send(exchange, status, "application/json", JSON.writeValueAsString(response));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
