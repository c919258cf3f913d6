/*
 * A value object for the signed-in user, backed by three preference keys. restore treats a stored
 * name as "logged in" and reads the other two keys with defaults. save writes all three, and each
 * setter saves at once, so memory and preferences stay in step. clear removes only the name key,
 * which alone makes restore return null, and deletes the avatar file. getAvatarBinary reads that
 * file again on every call.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

/**
 * The logged-in user: name, login type ("local", "google" or "facebook") and account id, kept in
 * the preferences so the login outlives a restart. The avatar is the file "avatar" in the files
 * dir, where AccountFragment copies a picked photo.
 */
public class UserProfile {

    private static final String PREF_NAME = "pref_user_name";
    private static final String PREF_TYPE = "pref_user_type";
    private static final String PREF_ACCOUNT_ID = "pref_user_account_id";

    private String name;
    private String type;
    private int accountId;

    public UserProfile(String name, String type, int accountId) {
        this.name = name;
        this.type = type;
        this.accountId = accountId;
    }

    /**
     * The stored profile, or null when nobody is logged in.
     */
    public static UserProfile restore() {
        String name = PrefWrapper.get(PREF_NAME, null);
        // With a stored name but no type or id, this gives type "local" and id 0.
        return name == null ? null : new UserProfile(name, PrefWrapper.get(PREF_TYPE, "local"), PrefWrapper.get(PREF_ACCOUNT_ID, 0));
    }

    /**
     * Forgets the stored profile and its avatar.
     */
    public static void clear() {
        // Type and id stay stored, but restore ignores them without a name, and the next save
        // overwrites them.
        PrefWrapper.set(PREF_NAME, null);
        // The result of delete is ignored, so a missing avatar file is not an error.
        new File(QuasatroApplication.get().getFilesDir(), "avatar").delete();
    }

    public void save() {
        PrefWrapper.set(PREF_NAME, name);
        PrefWrapper.set(PREF_TYPE, type);
        PrefWrapper.set(PREF_ACCOUNT_ID, accountId);
    }

    public int getAccountId() {
        return accountId;
    }

    /**
     * Null when there is no avatar file, which Glide shows as no image.
     */
    public byte[] getAvatarBinary() {
        File avatar = new File(QuasatroApplication.get().getFilesDir(), "avatar");
        try {
            // The whole file is read into memory on every call; anything that is not a regular
            // file gives null.
            return avatar.isFile() ? FileUtils.readFileToByteArray(avatar) : null;
        } catch (IOException e) {
            // A read failure is logged and treated like having no avatar.
            L.e(e.getMessage());
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
        // Writes all three keys, not just the id.
        save();
    }

    public void setName(String name) {
        this.name = name;
        save();
    }
}
