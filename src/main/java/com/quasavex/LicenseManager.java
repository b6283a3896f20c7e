package com.quasavex;

import android.content.Context;

import com.quasavex.internal.Debug;

/**
 * Keeps the license mode and status of this process. There is no license server: a refresh only
 * logs.
 */
final class LicenseManager {
    private static LicenseManager instance;

    private int mode;
    private int status;

    /**
     * The instance is created on first call and then shared. Synchronization keeps two threads
     * from creating one each.
     */
    static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * This returns the shared instance, not a new one.
     */
    static LicenseManager create(Context context) {
        return getInstance(context);
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void refreshLicense() {
        Debug.debug("CDL", "refreshLicense(): no license server, status " + status + ", mode " + mode);
    }
}
