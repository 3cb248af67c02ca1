/*
 * Stand-in for the app's product API server, which can't be had here. It answers what the app asks:
 *   GET  /api/search/?code=<barcode>  the record of products.json with that BARCODE, as a one-element
 *                                    JSON array; [] for an unknown code; a record with a "STATUS"
 *                                    number is answered with that HTTP status (a failing server)
 *   POST /api/product/               a missing product sent in by UploadWorker (multipart form with
 *                                    barcode, shop_info, format, app_version and image_1..image_3);
 *                                    stored under the uploads folder, 201; 400 for an incomplete form
 * Start (JDK only): java stubs/ProductApi.java [port, default 8765] [uploads folder, default stubs/uploads]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductApi {
    private static final Path PRODUCTS = Path.of(System.getProperty("products", "stubs/products.json"));
    private static final Pattern BARCODE = Pattern.compile("\"BARCODE\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern STATUS = Pattern.compile("\"STATUS\"\\s*:\\s*(\\d+)");
    private static final List<String> FORM_FIELDS = List.of("barcode", "shop_info", "format", "app_version");
    private static final List<String> FORM_FILES = List.of("image_1", "image_2", "image_3");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path uploads = Path.of(args.length > 1 ? args[1] : "stubs/uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/search/", exchange -> search(exchange));
        server.createContext("/api/product/", exchange -> upload(exchange, uploads));
        server.start();
        System.out.println("Product API stand-in on http://localhost:" + port + "/api/");
    }

    private static void search(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String code = query != null && query.startsWith("code=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        // products.json holds one product per line
        String found = "";
        for (String line : Files.readAllLines(PRODUCTS)) {
            Matcher barcode = BARCODE.matcher(line);
            if (barcode.find() && barcode.group(1).equals(code)) {
                found = line.trim().replaceAll(",$", "");
            }
        }
        Matcher status = STATUS.matcher(found);
        answer(exchange, status.find() ? Integer.parseInt(status.group(1)) : 200, "[" + found + "]");
    }

    private static void upload(HttpExchange exchange, Path uploads) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!"POST".equals(exchange.getRequestMethod()) || !boundary.find()) {
            answer(exchange, 400, "{\"error\":\"multipart form expected\"}");
            return;
        }
        // ISO-8859-1 keeps every byte as one char, so the file parts come back byte for byte
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            (part.substring(0, end).contains("filename=") ? files : fields).put(name.group(1), content);
        }
        boolean complete = FORM_FIELDS.stream().allMatch(field -> !fields.getOrDefault(field, "").isEmpty())
                && FORM_FILES.stream().allMatch(file -> !files.getOrDefault(file, "").isEmpty());
        if (!complete) {
            answer(exchange, 400, "{\"error\":\"incomplete form\"}");
            return;
        }
        Path folder = uploads.resolve(fields.get("barcode").replaceAll("[^0-9A-Za-z]", "_") + "-" + System.currentTimeMillis());
        Files.createDirectories(folder);
        StringBuilder form = new StringBuilder();
        FORM_FIELDS.forEach(field -> form.append(field).append('=').append(fields.get(field)).append('\n'));
        Files.writeString(folder.resolve("form.txt"), form, StandardCharsets.ISO_8859_1);
        for (String file : FORM_FILES) {
            Files.write(folder.resolve(file + ".jpeg"), files.get(file).getBytes(StandardCharsets.ISO_8859_1));
        }
        answer(exchange, 201, "{\"stored\":\"" + folder.getFileName() + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
