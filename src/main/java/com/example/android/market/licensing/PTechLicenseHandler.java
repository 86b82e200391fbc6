package com.example.android.market.licensing;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class PTechLicenseHandler {
    private final LicenseChecker mChecker;

    // placeholder salt, replace with the application's own values
    private static final byte[] SALT = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public PTechLicenseHandler(Context ctx){
        final Context c = ctx;
        // Ties the policy's stored data to this device together with the package name.
        String deviceId = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mChecker = new LicenseChecker(
                c, new ServerManagedPolicy(c,
                        new AESObfuscator(SALT, c.getPackageName(), deviceId)),
                c.getString(R.string.key));
    }

    public void doCheck(LicenseCheckerCallback c)
    {
        // Returns at once; the callback receives the outcome later.
        mChecker.checkAccess(c);
    }

    public void onDestroy(){
        mChecker.onDestroy();
    }
}
