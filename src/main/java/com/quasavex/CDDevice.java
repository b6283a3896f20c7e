/*
 * Holds process-wide scan feedback settings (a beep tone type plus audio and vibration flags) in a
 * singleton created on first use. It also offers static checks that compare Build.MODEL, and in
 * one case the SDK level, with fixed model strings. Instance setters and playBeepSound first call
 * ensureNotClosed, which throws IllegalStateException while the static sharedInstance is null, so
 * shared() must have run before them. The static checks share no state; each reads Build.MODEL
 * anew and returns a boolean that other code can use to pick device-specific behavior.
 */
package com.quasavex;

import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;

import com.quasavex.internal.Debug;

public class CDDevice {
    /**
     * Set by the first shared() call. ensureNotClosed treats null here as the closed state,
     * whichever instance it is called on.
     */
    private static CDDevice sharedInstance;
    /**
     * Package-visible and used by playBeepSound with no null check, so it has to be assigned
     * before a beep is played.
     */
    ToneGenerator beepPlayer;
    Vibrator vibrator;
    /**
     * Default on. It is only recorded here and read back through getVibration.
     */
    private boolean vibration = true;
    /**
     * Tone type handed to ToneGenerator.startTone. It starts as TONE_PROP_BEEP and is replaced
     * through changeBeepPlayerSound.
     */
    int beepSound = ToneGenerator.TONE_PROP_BEEP;
    private boolean audio = true;

    //
    // Private methods
    //
    private void ensureNotClosed() {
        // Tests the static field rather than this object, so the check passes for any instance
        // once shared() has created one.
        if (sharedInstance == null) {
            String strError = "Shared object has already been closed!";
            Debug.error("CDDevice", strError);
            throw new IllegalStateException(strError);
        }
    }

    //
    // Public methods
    //
    public void changeBeepPlayerSound(int newSound) {
        // Logging comes before the state check, so the call is logged even when it then throws.
        Debug.debug("CDDevice", "changeBeepPlayerSound(" + newSound + ")");
        ensureNotClosed();

        // Not validated, so any int reaches startTone on the next playBeepSound.
        this.beepSound = newSound;
    }

    public boolean getAudio() {
        return audio;
    }

    public boolean getVibration() {
        return vibration;
    }

    public void playBeepSound() {
        Debug.debug("CDDevice", "playBeepSound()");
        ensureNotClosed();

        // Plays the stored tone type with a duration of 50 ms.
        beepPlayer.startTone(this.beepSound, 50);
    }

    public void setAudio(boolean enableBeep) {
        Debug.debug("CDDevice", "enableBeepOnScan(" + enableBeep + ")");
        ensureNotClosed();

        // Only records the flag for getAudio; the tone generator itself is not changed.
        this.audio = enableBeep;
    }

    public void setVibration(boolean enable) {
        Debug.debug("CDDevice", "enableVibrateOnScan(" + enable + ")");
        ensureNotClosed();

        // Only records the flag for getVibration; the vibrator field is not touched here.
        this.vibration = enable;
    }

    /**
     * /[static] isLGGpad
     *
     * @return true if the device is LG GPAD
     */
    public static boolean isLGGpad() {
        boolean ret = false;

        String strDevice = Build.MODEL;

        // Substring test, so a model name with extra characters around the code still matches.
        if (strDevice.contains("LG-V495")) {
            ret = true;
        }

        return ret;
    }

    /**
     * /[static] isCamera2Broken
     *
     * @return true if the device's Camera2 support is broken
     */
    public static boolean isCamera2Broken() {
        boolean ret = false;
        String strModel = Build.MODEL;

        // Matches a single model code; every other model reports false.
        if (strModel.contains("SM-G900A")) {
            ret = true;
        }

        return ret;
    }

    /**
     * /[static] isGalaxyS6_S7_S8_S9
     *
     * @return true if the device is Galaxy S6 / S7 / S8 / S9
     */
    public static boolean isGalaxyS6_S7_S8_S9() {
        String strModel = Build.MODEL;

        // Checks return on the first match, so their order does not change the result.
        if (strModel.contains("SM-G960")) {
            return true;
        }

        if (strModel.contains("SM-G965")) {
            return true;
        }

        if (strModel.contains("SM-N950")) {
            return true;
        }

        if (strModel.contains("SM-G955")) {
            return true;
        }

        if (strModel.contains("SM-N930")) {
            return true;
        }

        if (strModel.contains("SM-G930")) {
            return true;
        }

        if (strModel.contains("SM-G935")) {
            return true;
        }

        if (strModel.contains("SM-G891A")) {
            return true;
        }

        if (strModel.contains("SM-G920")) {
            return true;
        }

        if (strModel.contains("SM-G925")) {
            return true;
        }

        // Reached only when none of the ten substrings above appears in the model name.
        return false;
    }

    /**
     * Uses the same first-match substring test as the method above, but with four codes. The lists
     * differ, so a model containing SM-G950 gets true here and false from the ten-code check.
     */
    public static boolean isGalaxyS6_S7_S8() {
        String strModel = Build.MODEL;
        if (strModel.contains("SM-G950")) {
            return true;
        }

        if (strModel.contains("SM-G930")) {
            return true;
        }

        if (strModel.contains("SM-6891")) {
            return true;
        }

        if (strModel.contains("SM-G920")) {
            return true;
        }

        return false;
    }

    /**
     * /[static] isGalaxyS6andS8
     *
     * @return true if the device is Galaxy S6 or S8
     */
    public static boolean isGalaxyS6andS8() {
        String strModel = Build.MODEL;

        // SM-G950 is also tested by two other checks in this class, so a matching model returns
        // true from all three.
        if (strModel.contains("SM-G950")) {
            return true;
        }

        if (strModel.contains("SM-G920")) {
            return true;
        }

        if (strModel.contains("SM-G925")) {
            return true;
        }

        return false;
    }

    /**
     * /[static] isGalaxyS7
     *
     * @return true if the device is Galaxy S7
     */
    public static boolean isGalaxyS7() {
        String strModel = Build.MODEL;

        if (strModel.contains("SM-G930")) {
            return true;
        }

        if (strModel.contains("SM-G891A")) {
            return true;
        }
        if (strModel.contains("SM-G935")) {
            return true;
        }

        return false;
    }

    /**
     * /[static] isGalaxyS8
     *
     * @return true if the device is Galaxy S8
     */
    public static boolean isGalaxyS8() {
        String strModel = Build.MODEL;

        // A single substring test. A model whose name contains SM-G950 plus a suffix, such as
        // SM-G950F, also returns true.
        if (strModel.contains("SM-G950")) {
            return true;
        }

        return false;
    }

    /**
     * /[static] needsAbortCaptures
     *
     * @return true if captures need to be aborted on this device
     */
    public static boolean needsAbortCaptures() {
        boolean ret = false;

        String strDevice = Build.MODEL;
        // Each branch only sets true, so the result is the same whichever branch matches first.
        if (strDevice.contains("Nexus 5")) {
            ret = true;
        } else if (strDevice.contains("Nexus 5X")) {
            ret = true;
        } else if (strDevice.contains("Nexus 6P")) {
            ret = true;
        }

        return ret;
    }

    /*
        /[static] setCallbackInOpen
     */
    public static boolean setCallbackInOpen() {
        // Exact equality here, unlike the substring tests elsewhere, so a model name with any
        // prefix or suffix added does not match.
        String strTemp = Build.MODEL;
        if (strTemp.equals("SAMSUNG-SM-G920A")) {
            return false;
        }
        if (strTemp.equals("SAMSUNG-SM-G900A")) {
            return false;
        }

        // Returns true only for that exact model on API level 21 or 22 (LOLLIPOP or LOLLIPOP_MR1).
        // Any other model or level gives false.
        if (strTemp.equals("Nexus 5") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else return strTemp.equals("Nexus 5") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean setExposureByDevice() {
        String strDevice = Build.MODEL;
        // Short codes match many models. For example, SM-G900A, SM-G901F and SM-G906S all contain
        // SM-G90.
        if (strDevice.contains("SM-G90")) {
            return true;
        }
        if (strDevice.contains("SM-G870")) {
            return true;
        }
        if (strDevice.contains("SM-G80")) {
            return true;
        }

        if (strDevice.contains("SM-I9500")) {
            return true;
        }
        if (strDevice.contains("SM-I9505")) {
            return true;
        }
        if (strDevice.contains("SM-I9507")) {
            return true;
        }

        if (strDevice.contains("SHV-E210")) {
            return true;
        }
        if (strDevice.contains("SHW-M440")) {
            return true;
        }
        if (strDevice.contains("GT-I9300")) {
            return true;
        }
        if (strDevice.contains("SM-N900")) {
            return true;
        }
        if (strDevice.contains("SM-N750")) {
            return true;
        }
        if (strDevice.contains("SM-N910")) {
            return true;
        }
        if (strDevice.contains("SM-N916")) {
            return true;
        }
        if (strDevice.contains("SM-N915")) {
            return true;
        }
        if (strDevice.contains("SM-G850")) {
            return true;
        }

        // Reached only when none of the fifteen substrings is found.
        return false;
    }

    /**
     * /[shared]
     *
     * @return Shared object
     */
    public static CDDevice shared() {
        // Created on the first call and returned on every later call. Nothing here sets it back to
        // null.
        if (sharedInstance == null) {
            sharedInstance = new CDDevice();
        }

        return sharedInstance;
    }
}
