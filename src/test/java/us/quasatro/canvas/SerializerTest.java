/*
 * Saves a session built on the canvas from RendererTest.canvas() into a temporary folder, then
 * loads it back by its id and checks the loaded canvas's layer count, bounds and one exported
 * pixel. Both calls report through callbacks that write into result, and await polls that slot
 * while idling the main looper so callbacks posted there can run. The load must follow the save,
 * since it reads the folder the save wrote.
 */
package us.quasatro.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    /**
     * Single slot the callbacks write into; null means no answer yet, so it is reset to null
     * before the second call.
     */
    private final Object[] result = new Object[1];

    private void await() throws InterruptedException {
        // Up to 1000 passes of 10 ms, about 10 s; on timeout it returns quietly and the asserts
        // below fail instead.
        for (int i = 0; result[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            // Runs whatever the save or load posted to the main looper, which is where the
            // callback may be delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesAndLoadsASession() throws Exception {
        String path = Files.createTempDirectory("sessions").toString();
        Session session = new Session(RendererTest.canvas());
        Serializer.saveSession(path, session, false, success -> result[0] = success);
        await();
        assertEquals(true, result[0]);
        // The save writes thumbnail.png inside a folder named by the session id.
        assertTrue(new File(path, session.getID() + "/thumbnail.png").isFile());

        result[0] = null;
        // A failed load stores a string, so await still stops and the cast below throws instead of
        // waiting out the timeout.
        Serializer.loadSession(path, session.getID(), (success, loaded) -> result[0] = success ? loaded : "failed");
        await();
        Canvas canvas = ((Session) result[0]).getCanvas();
        assertEquals(1, canvas.layersCount());
        // These values follow from the canvas that RendererTest.canvas() builds.
        assertEquals(new RectF(0, 10, 20, 30), canvas.layerAtIndex(0).boundingRect());
        assertEquals(0xff0000ff, Renderer.exportBitmap(canvas).getPixel(5, 10));
    }
}
