/*
 * Reads, renames and deletes saved sessions, each stored as a folder under the application's
 * session path with a structure.json file. All the work runs on the calling thread through one
 * shared SessionsUtils instance.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import com.google.gson.JsonObject;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import us.quasatro.utils.L;

public class SessionsManager {
    private static SessionsUtils sessionsUtils = new SessionsUtils();

    public static void deleteSession(String id) {
        sessionsUtils.deleteFile(QuasatroApplication.get().getSessionPath() + "/" + id);
    }

    public static void getSessionsList(SessionsListListener listener) {
        File[] folderList = sessionsUtils.scan(QuasatroApplication.get().getSessionPath());
        String folderDate, folderName;
        List<SessionsAdapter.SessionsItem> list = new ArrayList<>();
        // A null scan result is treated as an empty folder, so the listener still receives an
        // empty list.
        for (File folder : folderList != null ? folderList : new File[0]) {
            // A session is a folder whose name starts with "20" and that holds a structure.json
            if (folder.isDirectory() && folder.getName().substring(0, 2).equals("20") && new File(folder.getAbsolutePath() + "/structure.json").isFile()) {
                // The date is the structure.json modification time in the "yyyy-MM-ddTHH:mm:ssZ"
                // layout that SessionsAdapter splits on "T" and "-".
                folderDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(new File(folder.getAbsolutePath() + "/structure.json").lastModified()));
                try {
                    // A structure without a readable "name" is logged and left out of the list,
                    // and the rest of the scan goes on.
                    folderName = sessionsUtils.getStructure(folder.getAbsolutePath()).get("name").getAsString();
                    list.add(new SessionsAdapter.SessionsItem(folder.getName(), folderName, folderDate));
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
        // The listener is called before getSessionsList returns, on the same thread.
        listener.onResult(list);
    }

    public static void renameSession(String sessionId, String newName) {
        // Loads structure.json, replaces only "name" and saves the file back, keeping every other
        // property.
        JsonObject structure = sessionsUtils.getStructure(QuasatroApplication.get().getSessionPath() + "/" + sessionId);
        structure.addProperty("name", newName);
        sessionsUtils.saveStructure(QuasatroApplication.get().getSessionPath() + "/" + sessionId, structure);
    }

    public interface SessionsListListener {
        void onResult(List<SessionsAdapter.SessionsItem> list);
    }
}
