/*
 * Notice asking the user to update Google Play services, with a title, a message and a single
 * button label, all taken from string resources.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.R;

/**
 * A dialog, requested google play services version updating.
 */
public class GooglePlayServicesDialog extends StaticDialog {

    public GooglePlayServicesDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getResources().getString(R.string.common_google_play_services_update_title);
        // The app's display label, read from the package manager, fills the format placeholder in
        // the update message.
        messageTxt = String.format(context.getResources().getString(R.string.common_google_play_services_update_text),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        buttonOkTxt = context.getResources().getString(R.string.common_google_play_services_update_button);
    }
}
