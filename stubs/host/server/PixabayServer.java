/*
 * Stand-in for the Pixabay API and its image server: every image under the folder is a photo whose
 * tags are the words of its file name. GET <base>api/?q=&page=&per_page= answers the photos whose
 * tags hold every word of q (all of them without q), a page at a time (per_page 20 unless given),
 * and a page past the last with the API's error 400; GET <base>files/<path> sends an image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PixabayServer extends ImageServer {

    PixabayServer(File folder) {
        super(folder);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = path(exchange);
        if (!path.equals("api/")) {
            sendFile(exchange, new File(folder, path.substring("files/".length())));
            return;
        }
        // No key parameter is checked, though the real API rejects a request without one, and
        // per_page is taken as given rather than held to the API's range of 3 to 200.
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String[] words = params.getOrDefault("q", "").toLowerCase().split("\\s+");
        List<Object> hits = new ArrayList<>();
        for (File file : images(folder)) {
            String tags = file.getName().replaceFirst("\\.[^.]*$", "").replaceAll("[_\\-\\s]+", ", ").toLowerCase();
            boolean match = true;
            for (String word : words) {
                match &= tags.contains(word);
            }
            if (match) {
                String url = fileUrl(exchange, file);
                hits.add(Map.of("id", hits.size() + 1, "tags", tags, "webformatURL", url, "fullHDURL", url));
            }
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        int from = (page - 1) * perPage;
        if (page < 1 || (from >= hits.size() && page > 1)) {
            LocalServer.send(exchange, 400, "text/plain", "[ERROR 400] \"page\" is out of valid range.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, 200, Map.of("total", hits.size(), "totalHits", hits.size(),
                "hits", hits.subList(from, Math.min(hits.size(), from + perPage))));
    }
}
