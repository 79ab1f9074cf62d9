package com.Dorvadex.XposedModules.IgZoom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccounts {

    /**
     * The name of the device's first Google account, or null when there is none.
     */
    public static String getAccountName(Context context) {
        // The first account in AccountManager's order is used; an empty result gives null.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
