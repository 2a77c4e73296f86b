/*
 * Stand-in for the app's REST service under /fadrss/web/rest/, which can't be had here. It answers
 * the routes of internet.DocumentServiceInterface, and mostrar-pdf, from the plain files of a data
 * folder (stubs/data), read again on every request, so that a line added while it runs is served:
 *   documentos.tsv  name, description, publish date, download date, pdf, tags
 *   eliminados.tsv  name, description, publish date, download date, deleted date, pdf
 *   rss.tsv         name, description, publish date, download date, url
 *   usuarios.tsv    user, password
 *   pdf/            the PDF files that mostrar-pdf serves
 * Start: java stubs/fadrss/FadService.java [port, 8083] [data folder, stubs/data]
 */
package fadrss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FadService {
    static final String PREFIX = "/fadrss/web/rest/";
    // The text that internet.ServiceThings compares a refused authentication against.
    static final String REFUSED = "Estas credenciales no coinciden con nuestros registros o su usuario no está activo aún";
    static final String[] DOCUMENT = {"documentServiceName", "documentServiceDescription",
            "documentServicePublishDate", "documentServiceNameDownloadDate", "documentServiceUrl",
            "documentServiceTags"};
    static final String[] DELETED = {"documentServiceName", "documentServiceDescription",
            "documentServicePublishDate", "documentServiceNameDownloadDate",
            "documentServiceDeletedDate", "documentServiceUrl"};
    static final String[] RSS = {"documentRssServiceName", "documentRssServiceDescription",
            "documentRssServicePublishDate", "documentRssServiceNameDownloadDate",
            "documentRssServiceUrl"};

    private final Path data;
    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private FadService(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static FadService start(int port, Path data) throws IOException {
        return new FadService(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Whether the user has a session that salir-usuario has not ended. */
    public boolean signedIn(String user) {
        return sessions.contains(user);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FadService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("FadService on 127.0.0.1:" + service.port() + PREFIX);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String fecha = query.getOrDefault("fecha", "").replace("\"", "").trim();
        String user = query.getOrDefault("usuario", "");
        String json;
        switch (route) {
            case "documentos-mas-recientes":
                json = list(after(rows("documentos.tsv"), 3, fecha), DOCUMENT);
                break;
            case "documentos-eliminados":
                json = list(after(rows("eliminados.tsv"), 4, fecha), DELETED);
                break;
            case "documentos-rss-mas-recientes":
                json = list(after(rows("rss.tsv"), 3, fecha), RSS);
                break;
            case "cantidad-documentos-mas-recientes":
                json = result("cantidadDocumentosRecientes", String.valueOf(after(rows("documentos.tsv"), 3, fecha).size()));
                break;
            case "cantidad-documentos-rss-mas-recientes":
                json = result("cantidadDocumentosRssRecientes", String.valueOf(after(rows("rss.tsv"), 3, fecha).size()));
                break;
            case "validar-usuario":
                json = result("resultadoValidacionUsuario", known(user, query.get("contrasenna")) ? "ok" : "error");
                break;
            case "autenticar-usuario":
                String session = REFUSED;
                if (known(user, query.get("contrasenna"))) {
                    sessions.add(user);
                    session = UUID.randomUUID().toString();
                }
                json = result("resultadoAutenticacionUsuario", session);
                break;
            case "salir-usuario":
                json = result("resultadoLogoutUsuario", sessions.remove(user) ? "ok" : "sin sesión");
                break;
            case "mostrar-pdf":
                Path pdf = data.resolve("pdf").resolve(Paths.get(query.getOrDefault("pdf", "")).getFileName());
                if (known(user, null) && Files.isRegularFile(pdf)) {
                    send(exchange, 200, "application/pdf", Files.readAllBytes(pdf));
                } else {
                    send(exchange, 404, "text/plain", "no encontrado".getBytes(StandardCharsets.UTF_8));
                }
                return;
            default:
                send(exchange, 404, "text/plain", "no encontrado".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A known user, with this password unless the password is null. */
    private boolean known(String user, String password) throws IOException {
        for (String[] row : rows("usuarios.tsv")) {
            if (!user.isEmpty() && row[0].equals(user) && (password == null || row[1].equals(password))) {
                return true;
            }
        }
        return false;
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** The rows whose date in the given column is later than fecha; all of them when it is empty. */
    private static List<String[]> after(List<String[]> rows, int column, String fecha) {
        if (fecha.isEmpty()) {
            return rows;
        }
        List<String[]> later = new ArrayList<>();
        long since = time(fecha);
        for (String[] row : rows) {
            if (time(row[column]) > since) {
                later.add(row);
            }
        }
        return later;
    }

    // The app writes its dates as yyyy-MM-dd hh:mm:ss, not always zero-padded.
    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:m:s").parse(date.trim()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("fecha no válida: " + date, e);
        }
    }

    private static String list(List<String[]> rows, String[] fields) {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            json.append(json.length() > 1 ? "," : "").append('{');
            for (int i = 0; i < fields.length; i++) {
                json.append(i > 0 ? "," : "").append(quote(fields[i])).append(':').append(quote(row[i]));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String result(String field, String value) {
        return "[{" + quote(field) + ":" + quote(value) + "}]";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
