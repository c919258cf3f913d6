/*
 * The part shared by the stand-ins for the image services the picker reads (PacksServer,
 * PixabayServer, GooglePhotosServer): a folder the test or the start fills, its image files listed
 * and sent, and the app's base-URL settings pointed at this server.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class ImageServer implements HttpHandler {

    final File folder;

    ImageServer(File folder) {
        this.folder = folder;
    }

    /**
     * Serves the packs server, the Pixabay API and the Google Photos Library API from folder (its
     * subfolders are the packs; every image under it is a stock photo and a Google photo, which only
     * a Bearer token equal to googleToken may list) and sets the app's settings to their addresses.
     */
    public static void serve(LocalServer server, File folder, String googleToken) {
        server.handle("/packs/", new PacksServer(folder));
        server.handle("/pixabay/", new PixabayServer(folder));
        server.handle("/photos/", new GooglePhotosServer(folder, googleToken));
        System.setProperty("packs.base.url", server.url("/packs/"));
        System.setProperty("pixabay.base.url", server.url("/pixabay/api/"));
        System.setProperty("google.photos.search.url", server.url("/photos/v1/mediaItems:search"));
        System.setProperty("google.photos.albums.url", server.url("/photos/v1/albums"));
    }

    /** The files under dir, at any depth, in path order. */
    static List<File> images(File dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.filter(Files::isRegularFile).sorted().map(Path::toFile).collect(Collectors.toList());
        }
    }

    /** The request's path below this handler's own, e.g. "api/" for /pixabay/api/. */
    static String path(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    }

    /** The address of a file under folder, sent by this handler from its "files/" path. */
    String fileUrl(HttpExchange exchange, File file) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getHttpContext().getPath()
                + "files/" + folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The decoded name=value pairs of a query or form. */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        LocalServer.send(exchange, status, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a file, or 404 when there is none. */
    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            LocalServer.send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
        } else {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
