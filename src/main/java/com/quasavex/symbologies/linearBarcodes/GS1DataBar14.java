/*
 * Controls five GS1 DataBar decoding variants, each held as a 0/1 preference and mirrored to the
 * native decoder under its own CRD_SET code. The group getter and setter act on all five at once:
 * the getter reports on if any variant is stored as on, and the setter writes the same value to
 * every variant. Per-variant setters write the preference and then the decoder.
 * restoreSavedSettings sends the stored values back without rewriting preferences.
 */
package com.quasavex.symbologies.linearBarcodes;

import android.content.Context;

import com.quasavex.NativeLib;
import com.quasavex.utils.PrefUtil;

public class GS1DataBar14 {

    /**
     * Shared instance handed out by shared(); it is created on the first call and kept afterwards.
     */
    private static GS1DataBar14 sharedInstance = null;
    private final NativeLib nativeLib = NativeLib.getSharedObject();

    public GS1DataBar14() { }

    public GS1DataBar14 shared() {
        if (sharedInstance == null) {
            sharedInstance = new GS1DataBar14();
        }
        return sharedInstance;
    }

    // Enabled when any of the DataBar variants is enabled
    public boolean getGS1Databar14(Context context) {
        // The || chain stops reading preferences at the first variant stored as on; for example,
        // if only Expanded is stored, all four earlier reads return false and getExpanded ends the
        // chain with true.
        return getOmniTruncated(context)
                || getLimited(context)
                || getStacked(context)
                || getExpanded(context)
                || getExpandedStacked(context);
    }

    /**
     * Writes all five variants through their own setters, so each gets a preference write and a
     * decoder call. A later get after setGS1Databar14(false) therefore returns false.
     */
    public void setGS1Databar14(Context context,boolean enable) {
        setOmniTruncated(context, enable);
        setLimited(context, enable);
        setStacked(context, enable);
        setExpanded(context, enable);
        setExpandedStacked(context, enable);
    }

    public boolean getOmniTruncated(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", 0) == 1;
    }

    public void setOmniTruncated(Context context,boolean omniTruncatedDecoding) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", omniTruncatedDecoding ? 1 : 0);
        nativeLib.CRD_SET(119, omniTruncatedDecoding ? 1 : 0);
    }

    public boolean getLimited(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", 0) == 1;
    }

    public void setLimited(Context context,boolean limitedDecoding) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", limitedDecoding ? 1 : 0);
        // Limited uses code 121 while Stacked uses 120, so the codes do not follow the order of
        // the setters in this file.
        nativeLib.CRD_SET(121, limitedDecoding ? 1 : 0);
    }

    public boolean getStacked(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", 0) == 1;
    }

    public void setStacked(Context context,boolean stackedDecoding) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", stackedDecoding ? 1 : 0);
        nativeLib.CRD_SET(120, stackedDecoding ? 1 : 0);
    }

    public boolean getExpanded(Context context) {
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", 0) == 1;
    }

    public void setExpanded(Context context,boolean expandedDecoding) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", expandedDecoding ? 1 : 0);
        nativeLib.CRD_SET(122, expandedDecoding ? 1 : 0);
    }

    public boolean getExpandedStacked(Context context) {
        // The preference key ends in ExpandedStackDecoding, not ExpandedStacked; any other code
        // reading this key must use that exact string.
        return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", 0) == 1;
    }

    public void setExpandedStacked(Context context,boolean expandedStackedDecoding) {
        PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", expandedStackedDecoding ? 1 : 0);
        nativeLib.CRD_SET(123, expandedStackedDecoding ? 1 : 0);
    }

    /**
     * Sets the same state as setGS1Databar14(true), one variant at a time.
     */
    public void setDefaults(Context context) {
        setOmniTruncated(context, true);
        setLimited(context, true);
        setStacked(context, true);
        setExpanded(context, true);
        setExpandedStacked(context, true);
    }

    public void restoreSavedSettings(Context context) {
        // Each getter is paired with the code its setter uses (119, 121, 120, 122, 123);
        // reordering the lines is harmless, but swapping codes would send values to the wrong
        // variant.
        nativeLib.CRD_SET(119, getOmniTruncated(context));
        nativeLib.CRD_SET(121, getLimited(context));
        nativeLib.CRD_SET(120, getStacked(context));
        nativeLib.CRD_SET(122, getExpanded(context));
        nativeLib.CRD_SET(123, getExpandedStacked(context));
    }

}
