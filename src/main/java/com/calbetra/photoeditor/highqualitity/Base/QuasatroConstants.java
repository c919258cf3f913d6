/*
 * Central holder of shared constant values: integer request codes, string keys for Bundles and
 * SharedPreferences, help first-run flags, tool and canvas names, and small integer codes for
 * magnifier side and export format. Code elsewhere reads these by name, so the value here is both
 * what gets written and what is later looked up. Changing a string's text breaks reading anything
 * already stored under the old text, while renaming a constant changes nothing at runtime. The
 * class holds no state or behaviour; every member is a public static final value.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public class QuasatroConstants {

    //Activity RequestCodes
    public static final int REQUEST_CODE_FOREGROUND = 100;
    /**
     * Request codes run consecutively from 100 to 117 with no repeats, so a handler switching on a
     * returned code can tell each caller apart. A new code needs the next free value. All of them
     * stay well below 65536, the limit Android puts on request codes sent from fragments.
     */
    public static final int REQUEST_CODE_BACKGROUND = 101;
    public static final int REQUEST_CODE_APPLY_TOOL = 102;
    public static final int REQUEST_CODE_STORAGE_ACCESS = 103;
    public static final int REQUEST_CODE_FILE_IMAGE = 104;
    public static final int REQUEST_CODE_CAMERA_IMAGE = 105;
    public static final int REQUEST_CODE_CAMERA_ACCESS = 106;
    public static final int REQUEST_CODE_FILTER = 107;
    public static final int REQUEST_CODE_INTERNET_ACCESS = 108;
    public static final int REQUEST_CODE_CUT_RESULT = 109;
    public static final int REQUEST_CODE_IN_APP = 110;
    public static final int REQUEST_CODE_SETTINGS = 111;
    public static final int REQUEST_CODE_GOOGLE_PHOTOS_SYNC = 112;
    public static final int REQUEST_CODE_START_TEXT_ENTER = 113;
    public static final int REQUEST_CODE_CUTS_FRAGMENT = 114;
    public static final int REQUEST_CODE_NAVIGATION_CLICKED = 115;
    public static final int REQUEST_CODE_GOOGLE_ACCOUNT = 116;
    public static final int REQUEST_CODE_GALLERY_SELECT_IMAGE = 117;

    //Bundle keys
    public static final String KEY_ACTIVE_HELP = "active_help";
    /**
     * Bundle keys are matched by exact string, so the writer and the reader must both use the same
     * constant. Editing the text makes state saved under the old key unreadable.
     */
    public static final String KEY_LINE_RENDERER = "key_line_renderer";
    public static final String KEY_TOOL_BUNDLE = "tool_bundle";
    public static final String KEY_GO_BACK = "canGoBack";
    public static final String KEY_CUT_BRUSH_CORRECT_SIZE = "key_cut_brush_correct_size";
    public static final String KEY_CUT_BRUSH_OUTLINE_SIZE = "key_cut_brush_outline_size";
    public static final String KEY_CUT_BRUSH_SIZE_HELP = "key_cut_brush_size_help";
    public static final String KEY_REFINE_BRUSH_SIZE = "key_refine_brush_size";
    public static final String KEY_REFINE_BRUSH_STRENGTH = "key_refine_brush_strength";

    //Help keys
    public static final String HELP_CUT_CORRECT_FIRST_RUN = "cut_correct_first_run";
    /**
     * Each help key stores one tool's first-run flag under its own string. Two tools sharing one
     * string would share one flag.
     */
    public static final String HELP_CUT_SELECT_FIRST_RUN = "cut_select_first_run";
    public static final String HELP_BLUR_FIRST_RUN = "blur_first_run";
    public static final String HELP_GRAY_FIRST_RUN = "gray_first_run";
    public static final String HELP_ADJUST_FIRST_RUN = "adjust_first_run";
    public static final String HELP_SHADOW_FIRST_RUN = "shadow_first_run";

    /**
     * Float ceiling for brush strength, set at 1.8f rather than at 1 or 100. Code that clamps a
     * strength to this value has to compare floats.
     */
    public static final float BRUSH_STRENGTH_MAX = 1.8f;

    public static final String NOTIFICATION_INTENT = "notificationIntent";
    public static final String PREF_LANGUAGE = "key_language";
    public static final String KEY_MINI_CANVAS = "key_mini_canvas";
    public static final String KEY_TOOL_CANVAS = "key_tool_canvas";

    //Tool names
    public static final String KEY_CUT_ENGINE = "key_cut_engine";
    /**
     * Tool and canvas names are plain string keys, so two tools given the same string would read
     * and overwrite each other's entries.
     */
    public static final String KEY_HAIR_ENGINE = "key_hair_engine";
    public static final String KEY_CUT_FORWARD = "key_cut_forward";
    public static final String KEY_HAIR_FORWARD = "key_hair_forward";
    public static final String KEY_DEXPOSURE_CANVAS = "dexposure_canvas";

    //Magnifier state
    public static final int MAGNIFIER_NONE = 0;
    /**
     * The three magnifier states are distinct ints: 0 none, 1 left, 2 right. An int field left at
     * its default 0 therefore reads as MAGNIFIER_NONE.
     */
    public static final int MAGNIFIER_LEFT = 1;
    public static final int MAGNIFIER_RIGHT = 2;

    public static final String KEY_MAIN_ANNOTATION = "main_annotation";
    public static final String KEY_PICKER_ANNOTATION = "picker_annotation";
    public static final String KEY_FROM_CUT_SECOND_SCREEN = "from_second_screen";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_CAMERA_PACKAGE = "key_camera_package";
    public static final String KEY_QUASATRO_URI_PARAM = "quasatro_uri_param";
    /**
     * These are values for the KEY_QUASATRO_URI_PARAM parameter, not keys.
     */
    public static final String VALUE_QUASATRO_URI_DELETE = "delete";
    public static final String VALUE_QUASATRO_URI_REFRESH = "refresh";
    public static final String KEY_RESULT_STATE = "key_result_state";
    public static final String KEY_START_WITH_URI = "key_start_with_uri";
    public static final String KEY_TRANSPARENT_BKG_URI = "transparent_bkg_uri";
    public static final String KEY_RESET_SESSION = "reset_session";
    public static final String KEY_FINISH_SPLASH_SCREEN = "key_finish_splash_screen";
    public static final String KEY_RECOVER_PASSWORD = "key_recover_password";
    public static final String KEY_USER_DENIED_ACCOUNT_PERMISSION = "key_user_denied_account_permission";
    public static final String KEY_CAMERA_PATH = "camera_path";
    public static final String KEY_IS_CUTOUT = "is_cutout";
    public static final String KEY_ANNOTATION_STATE = "key_annotation_state";
    public static final String KEY_LAST_PICKER_ALBUM_NAME = "key_last_picker_album_name";
    public static final String KEY_LAST_PICKER_ALBUM_ID = "key_last_picker_album_id";
    public static final String KEY_LAST_PICKER_TAB = "key_last_picker_tab";
    public static final String KEY_LAST_FACEBOOK_LOGIN_ATTEMPT = "last_facebook_login_attempt";
    public static final String KEY_LAST_ALBUM_NEED_CROP = "key_last_album_need_crop";

    //Export format
    public static final int IMAGE_FORMAT_PNG = 0;
    /**
     * Export formats are distinct ints from 0 to 2. PNG is 0, so an int left at its default
     * selects PNG. High- and low-quality JPEG are separate values, not one format with a quality
     * flag.
     */
    public static final int IMAGE_FORMAT_JPEG_HQ = 1;
    public static final int IMAGE_FORMAT_JPEG_LQ = 2;

    public static final String BUCKET_ID_CUTOUTS = "bucket_id_cutouts";

    //Google photos
    public static final String PREF_GOOGLE_PHOTOS_TOKEN = "pref_google_photos_token";
    public static final String PREF_CURRENT_PHOTOS_ALBUM = "current_photos_album";
    public static final String PREF_CURRENT_PHOTOS_PAGE = "current_photos_page";
    public static final String PREF_CURRENT_PHOTOS_ALBUM_ID = "current_current_packs_album_id";

    public static final String ANNOTATION_STATE_FAB = "annotation_state_fab";
    /**
     * Annotation states are plain strings, so checks against them need equals() rather than ==,
     * unless both sides come from these same constants.
     */
    public static final String ANNOTATION_STATE_PICKER = "annotation_state_picker";
    public static final String ANNOTATION_STATE_DONE = "annotation_state_done";
    public static final String ANNOTATION_STATE_SMOOTH = "annotation_state_smooth";
    public static final String ANNOTATION_STATE_CUT = "annotation_state_cut";

    public static final String KEY_TOOL_CONST_CANVAS = "key_tool_const_canvas";

    /**
     * Holds a simple class name as text. Renaming that class does not update this string, so any
     * lookup by this name would stop matching.
     */
    public static final String IMAGE_PICKER_CLASS_NAME = "ImagePickerFragment";

    public static final String SESSION_GO_PRO = "go_pro";

    //Shared Preferences key
    public static final String PREF_BRUSH_CIRCLE = "brush_circle";
    /**
     * Under SharedPreferences, the type stored under a key is fixed by whoever writes it first.
     * Reading it back with a getter of a different type throws ClassCastException.
     */
    public static final String PREF_CUT_CORRECT_COUNT = "pref_cut_correct";
    public static final String PREF_SAVE_PHOTOS = "save_photos_taken_by_camera";
    public static final String PREF_MAGNIFIER = "magnifier";
    public static final String PREF_RESET_SESSION = "ask_on_reset_session";
    public static final String PREF_ACTIVE_SESSION_ID = "pref_active_session_id";
    public static final String PREF_USER_ID = "pref_user_id";

    public static final String PREF_LOAD_SESSIONS = "load_sessions";

    public static final String SP_KEY_FB_SHARED = "fb_shared";
    public static final String SP_KEY_SHOWED_ADS_QUANTITY = "showed_ad_quantity";
    public static final String SP_KEY_CUT_USED_QUANTITY = "cut_used_quantity";
    public static final String SP_KEY_CUT_SELECTED_QUANTITY = "cut_selected_quantity";

    public static final String FIREBASE_SCHEME = "Firebase";
    public static final String FILE_URI_PREFIX = "file:";
    /**
     * Login type values are lowercase strings, and equals() comparisons against them are
     * case-sensitive.
     */
    public static final String LOGIN_TYPE_LOCAL = "local";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";

    public static final String PREF_LOGIN_TOKEN = "pref_login_token";
    public static final String PREF_GOOGLE_ACCOUNT = "android_account";
    public static final String PREF_EXPORT_IMAGE_FORMAT = "key_export_image_format";
    public static final String PREF_CHANGE_GOOGLE_PHOTOS_ACCOUNT = "pref_change_google_photos_account";
    public static final String PREF_MAX_EXPORT_SIZE = "key_max_export_size";

    /**
     * The address ends in a slash, so relative paths resolved against it nest under its last
     * segment instead of replacing that segment.
     */
    public static final String BASE_URL = "https://api.editor.example/";

}
