/*
 * Stand-in for the packs server that PacksProvider reads: each subfolder of the folder is a pack
 * (its id the folder's name, its title the name's words capitalised: "animals_free" is "Animals
 * Free"), its files the pack's images. GET <base> lists the packs, GET <base><id> a pack's images,
 * GET <base><id>/thumbnail/<file> and <base><id>/original/<file> send the image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class PacksServer extends ImageServer {

    PacksServer(File folder) {
        super(folder);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = path(exchange).split("/");
        File pack = new File(folder, parts[0]);
        if (parts[0].isEmpty()) {
            List<Object> albums = new ArrayList<>();
            File[] dirs = folder.listFiles(File::isDirectory);
            Arrays.sort(dirs);
            for (File dir : dirs) {
                List<File> files = images(dir);
                if (!files.isEmpty()) {
                    albums.add(Map.of("id", dir.getName(), "title", title(dir.getName()), "thumbnail", files.get(0).getName(), "count", files.size()));
                }
            }
            sendJson(exchange, 200, Map.of("albums", albums));
        } else if (parts.length == 1 && pack.isDirectory()) {
            sendJson(exchange, 200, Map.of("images", images(pack).stream().map(File::getName).toArray()));
        } else {
            sendFile(exchange, new File(pack, parts.length == 3 ? parts[2] : ""));
        }
    }

    private static String title(String id) {
        StringBuilder title = new StringBuilder();
        for (String word : id.split("_")) {
            title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }
}
