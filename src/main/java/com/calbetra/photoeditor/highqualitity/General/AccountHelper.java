/*
 * Lets the user pick a Google account and remembers it for later use. request opens the Play
 * Services account chooser under request code 112, and the host activity must pass its
 * onActivityResult on to this class. A successful pick stores the account name in preferences,
 * raises the account-change flag and updates the inventory. The listener hears back after every
 * result with that code, picked or not.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import us.quasatro.utils.L;

public class AccountHelper {

    private AccountHelperListener accountHelperListener;

    public AccountHelper(AccountHelperListener accountHelperListener) {
        this.accountHelperListener = accountHelperListener;
    }

    /**
     * Returns null until a pick has been stored under "android_account".
     */
    public static String getAccountEmail() {
        return PrefWrapper.get("android_account", null);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Must equal the code used in request, or the picker's result is ignored.
        int REQUEST_CODE_PICK_ACCOUNT = 112;

        if (REQUEST_CODE_PICK_ACCOUNT == requestCode) {
            if (Activity.RESULT_OK == resultCode) {

                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                PrefWrapper.set("android_account", accountName);
                PrefWrapper.set("pref_change_google_photos_account", true);
                QuasatroApplication.get().getInventory().updateOldAccount();
                L.i("Account picked: " + accountName);
            } else {
                L.i("No account picked");
            }
            // Called on cancel too, so callers should re-read getAccountEmail rather than assume a
            // new account.
            accountHelperListener.onAccountPicked();
        }
    }

    public void request(Activity activity) {

        // Limits the chooser to Google accounts only.
        String[] accountTypes = new String[]{"com.google"};
        int REQUEST_CODE_PICK_ACCOUNT = 112;
        Account selectedAccount = null;

        activity.startActivityForResult(AccountPicker.newChooseAccountIntent(selectedAccount, null, accountTypes, false, null, null, null, null), REQUEST_CODE_PICK_ACCOUNT);
    }

    public interface AccountHelperListener {
        void onAccountPicked();
    }
}
