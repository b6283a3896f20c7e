package com.evtetra.android.core

/**
 * The agent's settings: the app's monitoring key and the URL beacons are posted to.
 */
class EvtetraConfig(val key: String, val reportingUrl: String)
