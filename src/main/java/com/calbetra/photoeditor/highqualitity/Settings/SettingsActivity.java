/*
 * Builds the settings screen from two lists. One is a list of on/off switches, and the other is a
 * list of rows that each open a choice dialog. Both lists are rebuilt from PrefWrapper values
 * whenever something changes. onCreate inflates the layout and calls initRecyclerViews before
 * initAdapters, because the adapters are attached to the views those calls find. A switch tap
 * flips the matching preference and then refreshes the list. A row tap shows a SettingsDialog, and
 * dismissing it reloads every value. Choosing a different language sets RESULT_OK and closes the
 * screen.
 */
package com.calbetra.photoeditor.highqualitity.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.SwipingActivity;
import com.calbetra.photoeditor.highqualitity.Dialogs.BrushMagnifierDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.ImageFormatDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.LanguagesDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.MaxExportDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.SettingsDialog;
import com.calbetra.photoeditor.highqualitity.General.AccountHelper;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.LanguageWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;

import us.quasatro.utils.L;

public class SettingsActivity extends SwipingActivity {


    /**
     * Shows the switch rows built by updateBooleanAdapter, one per INDEX_* constant.
     */
    private RecyclerView booleanView;


    private SettingsBooleanAdapter booleanAdapter;

    /**
     * The adapter keeps this same list instance, so refreshes clear and refill it in place rather
     * than replacing it.
     */
    private ArrayList<SettingsBooleanAdapter.SettingsItem> booleanItems;
    private AccountHelper accountHelper;
    /**
     * Shows the dialog rows built by updateDialogAdapter, one per *_INDEX constant.
     */
    private SettingsChooseAdapter dialogsAdapter;
    private ArrayList<SettingsChooseAdapter.SettingsItem> dialogsItems;
    private RecyclerView dialogsView;

    /**
     * These positions must match the order of the adds in updateBooleanAdapter, because a click's
     * position selects the preference to flip.
     */
    private final int INDEX_BRUSH_CIRCLE = 0;
    private final int INDEX_RESET_SESSION = 1;
    private final int INDEX_SAVE_CAMERA_PHOTOS = 2;
    private final int INDEX_LOAD_SESSIONS = 3;
    private final int INDEX_SYNC_GOOGLE_PHOTOS = 4;


    /**
     * These positions must match the order of the adds in updateDialogAdapter, because getDialog
     * maps a clicked position to the dialog it opens.
     */
    private final int BRUSH_INDEX = 0;
    private final int MAX_EXPORT_INDEX = 1;
    private final int IMAGE_FORMAT_INDEX = 2;
    private final int LANGUAGES_INDEX = 3;

    /**
     * Any id other than the two JPEG constants, including the PNG one, shows the PNG label.
     */
    private String detectFormat(int selectedId) {

        switch (selectedId) {
            case QuasatroConstants.IMAGE_FORMAT_JPEG_HQ:
                return getString(R.string.JPEG_High_Quality);
            case QuasatroConstants.IMAGE_FORMAT_JPEG_LQ:
                return getString(R.string.JPEG_Low_Quality);
            default:
                return getString(R.string.png);
        }
    }

    /**
     * Reads the "magnifier" preference and defaults to left when it is unset. Any stored value
     * other than none or left is shown as Right.
     */
    private String getBrush() {
        switch (PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT)) {
            case QuasatroConstants.MAGNIFIER_NONE:
                return getString(R.string.None);
            case QuasatroConstants.MAGNIFIER_LEFT:
                return getString(R.string.Left);
            default:
                return getString(R.string.Right);
        }
    }


    /**
     * updateParams fills both lists before the adapters exist. initBooleanArray and
     * initDialogAdapter skip notify while their adapter is still null.
     */
    private void initAdapters() {
        booleanItems = new ArrayList<>();
        dialogsItems = new ArrayList<>();
        updateParams();
        booleanAdapter = new SettingsBooleanAdapter(booleanItems, new SettingsBooleanAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsBooleanAdapter.SettingsItem item, int index) {
                // Flips the stored value first, then rebuilds the items so the switch shows the
                // new preference. The click itself does not change the item.
                setBoolItemChecked(index);

                initBooleanArray();

            }
        });


        dialogsAdapter = new SettingsChooseAdapter(dialogsItems, new SettingsChooseAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(final SettingsChooseAdapter.SettingsItem item, int index) {
                // item is captured from the list as it was at click time. updateParams refills the
                // list with new items, so item.getValue() still holds the old value for the
                // language comparison below.
                final SettingsDialog settingsDialog = getDialog(index);
                settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Reloads both lists so the row that was changed shows its new value.
                        updateParams();
                        // A changed language closes the screen so the caller can apply the new locale
                        if (settingsDialog instanceof LanguagesDialog) {
                            if (!item.getValue().equals(LanguageWrapper.getPrefLocaleName())) {
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        }


                    }
                });
                showDialog(settingsDialog);
            }
        });
        booleanView.setAdapter(booleanAdapter);
        dialogsView.setAdapter(dialogsAdapter);
        booleanAdapter.notifyDataSetChanged();
        dialogsAdapter.notifyDataSetChanged();

    }


    /**
     * Clears booleanItems and refills it from the preferences, so the shared list never gains
     * duplicate rows.
     */
    private void initBooleanArray() {
        updateBooleanAdapter(booleanItems);

        if (booleanAdapter != null) {
            booleanAdapter.notifyDataSetChanged();
        }

    }

    private void initDialogAdapter() {
        updateDialogAdapter(dialogsItems);
        if (dialogsAdapter != null) {
            dialogsAdapter.notifyDataSetChanged();
        }
    }


    private void initRecyclerViews() {
        booleanView = findViewById(R.id.recycler_settings_boolean);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        booleanView.setLayoutManager(layoutManager);

        dialogsView = findViewById(R.id.recycler_settings_dialogs);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        dialogsView.setLayoutManager(lm);
    }

    /**
     * For each plain toggle, reads the current value with the same default used for display,
     * records it, and stores the opposite. For example, an unset "brush_circle" reads as true, is
     * stored as false, and the switch then shows off.
     */
    private void setBoolItemChecked(int index) {
        boolean checked;
        switch (index) {
            case INDEX_BRUSH_CIRCLE:
                checked = PrefWrapper.get("brush_circle", true);
                StatisticsManager.addSettingsBoolEvent(checked, "brushCircle");
                PrefWrapper.set("brush_circle", !checked);
                break;
            case INDEX_RESET_SESSION:
                checked = PrefWrapper.get("ask_on_reset_session", true);
                StatisticsManager.addSettingsBoolEvent(checked, "askForResetSession");
                PrefWrapper.set("ask_on_reset_session", !checked);
                break;
            case INDEX_SAVE_CAMERA_PHOTOS:
                checked = PrefWrapper.get("save_photos_taken_by_camera", true);
                StatisticsManager.addSettingsBoolEvent(checked, "saveCameraPhotos");
                PrefWrapper.set("save_photos_taken_by_camera", !checked);
                break;
            case INDEX_LOAD_SESSIONS:
                checked = PrefWrapper.get("load_sessions", false);
                StatisticsManager.addSettingsBoolEvent(checked, "loadSessionsWiFi");
                PrefWrapper.set("load_sessions", !checked);
                break;

            // The sync switch counts as on whenever an account name is stored.
            case INDEX_SYNC_GOOGLE_PHOTOS:
                String account = PrefWrapper.get("android_account", null);
                StatisticsManager.addSettingsBoolEvent(account != null, "syncGooglePhotos");
                if (account == null) {
                    // The switch is not updated yet. It is refreshed when AccountHelper reports a
                    // picked account through onAccountPicked.
                    accountHelper.request(this);
                } else {
                    // Turning sync off clears the account and its token, and sets a flag marking
                    // that the account was changed.
                    PrefWrapper.set("android_account", null);
                    PrefWrapper.set("pref_google_photos_token", null);
                    PrefWrapper.set("pref_change_google_photos_account", true);
                }
                break;


        }
    }

    private void setToolbar() {
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icn_back);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.Settings));
            // The title and background are set only when an action bar exists.
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.background_color));
        }
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each default here has to match the one in setBoolItemChecked, or a switch would show the
     * opposite of what a tap first reads.
     */
    private void updateBooleanAdapter(ArrayList<SettingsBooleanAdapter.SettingsItem> items) {
        items.clear();

        items.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("brush_circle", true), getString(R.string.show_brush_circle)));
        items.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("ask_on_reset_session", true), getString(R.string.ask_on_reset_session)));
        items.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("save_photos_taken_by_camera", true), getString(R.string.save_camera_photos)));
        items.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("load_sessions", false), getString(R.string.load_sessions_over_wifi_only)));
        items.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("android_account", null) != null, getString(R.string.sync_google_Photos)));

    }


    /**
     * Sets the title again and rebuilds both lists. It runs at startup and after every dialog is
     * dismissed.
     */
    private void updateParams() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.Settings));
        }

        initBooleanArray();
        initDialogAdapter();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LanguageWrapper.onAttach, so strings from getString are
        // looked up through the returned context.
        super.attachBaseContext(LanguageWrapper.onAttach(newBase));
    }

    /**
     * Maps a dialog row's position to a new dialog. Any position outside the four constants falls
     * back to the brush magnifier dialog.
     */
    public SettingsDialog getDialog(int index) {
        switch (index) {
            case BRUSH_INDEX:
                return new BrushMagnifierDialog(this);
            case MAX_EXPORT_INDEX:
                return new MaxExportDialog(this);
            case IMAGE_FORMAT_INDEX:
                return new ImageFormatDialog(this);
            case LANGUAGES_INDEX:
                return new LanguagesDialog(this);

        }
        return new BrushMagnifierDialog(this);
    }

    @Override
    protected ArrayList<View> getSwipeableViews() {
        // Returns the root settings layout as the only view that SwipingActivity handles swipes
        // on.
        LinearLayout linearLayout = findViewById(R.id.settings_activity_view);
        ArrayList<View> list = new ArrayList<>();
        list.add(linearLayout);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to AccountHelper, which reports a picked account through
        // onAccountPicked. The superclass method is not called.
        accountHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        setContentView(R.layout.activity_settings);
        setToolbar();
        initRecyclerViews();
        initAdapters();


        // accountHelper is created after the adapters are built. Its only use in the click path is
        // the sync switch, which cannot be tapped before onCreate returns.
        accountHelper = new AccountHelper(new AccountHelper.AccountHelperListener() {
            @Override
            public void onAccountPicked() {
                initBooleanArray();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button closes the screen without calling setResult, so only a language change
            // returns RESULT_OK.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears and refills the dialog rows in the order of the *_INDEX constants. The export size is
     * stored as one side length and shown as a square, so a stored 2048 appears as "2048 x 2048".
     */
    public void updateDialogAdapter(ArrayList<SettingsChooseAdapter.SettingsItem> items) {
        items.clear();
        int maxExportProp = PrefWrapper.get("key_max_export_size", getResources().getInteger(R.integer.export_image_size_default));
        L.d("brush: " + getString(R.string.brush_magnifier_position));

        items.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.brush_magnifier_position), getBrush()));
        items.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.max_image_size), maxExportProp + " x " + maxExportProp));
        items.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.Export_image_format), detectFormat(PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG))));
        items.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.Language), LanguageWrapper.getPrefLocaleName()));

    }
}
