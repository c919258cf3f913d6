/*
 * Stand-in for the Google Photos Library API and its image server: the library is every image
 * under the folder, and only a Bearer token equal to the one given may read it (any other gets the
 * API's 401). GET <base>v1/albums answers an empty album list; POST <base>v1/mediaItems:search pages
 * the media items, PAGE at a time, from the form's pageToken (the API may send fewer items than it
 * defaults to; small pages show the paging); GET <base>files/<path> sends an image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GooglePhotosServer extends ImageServer {

    /**
     * Any pageSize in the request is ignored, unlike the real API, which honours it.
     */
    private static final int PAGE = 2;

    private final String token;

    GooglePhotosServer(File folder, String token) {
        super(folder);
        this.token = token;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = path(exchange);
        if (path.startsWith("files/")) {
            sendFile(exchange, new File(folder, path.substring("files/".length())));
        } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, Map.of("error", Map.of("code", 401, "message", "Request had invalid authentication credentials.", "status", "UNAUTHENTICATED")));
        } else if (path.equals("v1/albums")) {
            sendJson(exchange, 200, Map.of());
        } else {
            List<File> files = images(folder);
            int from = Integer.parseInt(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("pageToken", "0"));
            List<Object> items = new ArrayList<>();
            for (File file : files.subList(from, Math.min(files.size(), from + PAGE))) {
                items.add(Map.of("id", file.getName(), "baseUrl", fileUrl(exchange, file), "mimeType", URLConnection.guessContentTypeFromName(file.getName())));
            }
            Map<String, Object> answer = new HashMap<>(Map.of("mediaItems", items));
            if (from + PAGE < files.size()) {
                answer.put("nextPageToken", String.valueOf(from + PAGE));
            }
            sendJson(exchange, 200, answer);
        }
    }
}
