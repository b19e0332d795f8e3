/*
 * Looks up account names registered on the device through the Android AccountManager.
 */
package oblafen.buddylist;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Helper to look up the names of accounts registered on the device.
 */
public class AccountHelper {
  
    /**
     * Passes a fixed account type string to getAccountName.
     */
    public static String getYahooAccountName(Context context) {
        return getAccountName(context, "com.yahoo.mobile.client.share.sync");
    }
    
    /**
     * Passes a fixed account type string to getAccountName.
     */
    public static String getTwitterAccountName(Context context) {
        return getAccountName(context, "com.twitter.android.auth.login");
    }
    
    /**
     * Returns the name of the first account of the given type, in the order AccountManager reports
     * them, or null when there is none.
     */
    public static String getAccountName(Context context, String accountType) {
        String accountName = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        int accountsCount = accounts.length;
        if (accountsCount > 0) {
            accountName = accounts[0].name;
        }
        return accountName;
    }
}
