/*
 * Stand-in for the native engine behind us.quasatro.canvas.Serializer: a session is the folder
 * <path>/<id> holding structure.json (its "name" and the canvas: layers with their quads, alpha,
 * blend, shadow and cut-out data), background.png, layer<i>.png, layer<i>_blend.png for blend
 * masks, and thumbnail.png.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.utils.L;

@Implements(value = Serializer.class, isInAndroidSdk = false)
public class ShadowSerializer {

    private static final Gson GSON = new Gson();

    @Implementation
    protected static void load(String path, String name, Serializer.SessionLoadListener listener) {
        Session session = null;
        try {
            File dir = new File(path, name);
            JsonObject structure = GSON.fromJson(FileUtils.readFileToString(new File(dir, "structure.json"), StandardCharsets.UTF_8), JsonObject.class);
            CanvasData c = GSON.fromJson(structure, CanvasData.class);
            c.background.image = png(new File(dir, "background.png"));
            for (int i = 0; i < c.layers.size(); i++) {
                LayerData l = c.layers.get(i);
                l.image = png(new File(dir, "layer" + i + ".png"));
                File blend = new File(dir, "layer" + i + "_blend.png");
                l.blendMask = blend.isFile() ? png(blend) : null;
            }
            session = Heap.wrap(Session.class, new ShadowSession.Data(name, structure.get("name").getAsString(), c));
        } catch (Exception e) {
            L.e("load: " + e);
        }
        listener.onFinished(session != null, session);
    }

    /** Replace clears the folder first. */
    @Implementation
    protected static void save(String path, long handle, boolean replace, Serializer.SessionSaveListener listener) {
        boolean saved = false;
        try {
            ShadowSession.Data s = Heap.get(handle);
            CanvasData c = s.canvas;
            File dir = new File(path, s.id);
            if (replace) {
                FileUtils.deleteDirectory(dir);
            }
            dir.mkdirs();
            png(c.background.image.toBitmap(), new File(dir, "background.png"));
            for (int i = 0; i < c.layers.size(); i++) {
                LayerData l = c.layers.get(i);
                png(l.image.toBitmap(), new File(dir, "layer" + i + ".png"));
                File blend = new File(dir, "layer" + i + "_blend.png");
                if (l.blendMask != null) {
                    png(l.blendMask.toBitmap(), blend);
                } else {
                    blend.delete();
                }
            }
            Bitmap all = ShadowRenderer.render(c, false).toBitmap();
            float k = 256f / Math.max(all.getWidth(), all.getHeight());
            png(Bitmap.createScaledBitmap(all, Math.max(1, Math.round(all.getWidth() * k)), Math.max(1, Math.round(all.getHeight() * k)), true), new File(dir, "thumbnail.png"));
            JsonObject structure = GSON.toJsonTree(c).getAsJsonObject();
            structure.addProperty("name", s.name);
            FileUtils.writeStringToFile(new File(dir, "structure.json"), structure.toString(), StandardCharsets.UTF_8);
            saved = true;
        } catch (Exception e) {
            L.e("save: " + e);
        }
        listener.onFinished(saved);
    }

    /** Decoded from bytes: the host's file decoder needs java.io opened to it. */
    private static Pixels png(File file) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(file);
        return Pixels.of(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    private static void png(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
