/*
 * Lists every language code from LanguageWrapper by its display name, checking the one equal to
 * the preferred locale. A tap logs a statistics event only when the row's code differs from the
 * stored "key_language" value. It then hands the one-based row index to the result callback and to
 * LanguageWrapper.setPrefLocale before dismissing.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsAdapter;
import com.calbetra.photoeditor.highqualitity.Utils.LanguageWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class LanguagesDialog extends SettingsDialog {

    /**
     * Constructor.
     * @param context Context, in which dialog should be created.
     */
    public LanguagesDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAdapter() {
        List<SettingsAdapter.SettingsItem> items = new ArrayList<>();

        String currentLang = LanguageWrapper.getPrefLocale();
        for (String lang : LanguageWrapper.getLocalCodes()) {
            items.add(new SettingsAdapter.SettingsItem(currentLang.equals(lang), LanguageWrapper.getLanguageName(lang), lang));
        }

        adapter = new SettingsAdapter(items, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem settingsItem, int position) {
                // An unset language preference reads as "en", so a tap on the row whose code is
                // "en" logs no event.
                String prefLang = PrefWrapper.get("key_language", "en");
                if(!prefLang.equals(settingsItem.getValueStr())) {
                    StatisticsManager.addSettingsEvent(position, "language");
                }
                if(dialogResult != null){
                    // Reports position plus one, so the first row gives 1 and the third gives 3.
                    dialogResult.finish(position+1);
                    LanguageWrapper.setPrefLocale(position+1);
                }
                LanguageWrapper.setPrefLocale(position+1);
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.Language);
    }

    /**
     * Re-anchors the cancel button to the bottom of its parent; the cast requires that button to
     * sit inside a RelativeLayout, or a ClassCastException is thrown.
     */
    private void changeLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonCancelView.getLayoutParams();
        params.removeRule(RelativeLayout.BELOW);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonCancelView.setLayoutParams(params);
    }
}
