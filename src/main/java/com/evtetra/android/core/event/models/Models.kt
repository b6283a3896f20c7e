package com.evtetra.android.core.event.models

import java.util.concurrent.ConcurrentHashMap

/** The monitored app: package name, version name and version code. */
data class AppProfile(val appId: String, val appVersion: String?, val appBuild: String?)

/** The device and its Android release. */
data class DeviceProfile(val manufacturer: String?, val model: String?, val osVersion: String?)

/** The app's user, as far as the app tells; all unknown by default. */
data class UserProfile(val userId: String? = null, val userName: String? = null, val userEmail: String? = null)

/** How the device is connected; each value is null when unknown. */
data class ConnectionProfile(val carrierName: String?, val connectionType: String?, val cellularConnectionType: String?)

/** Free key-value pairs sent with every beacon. */
class Meta {
    /**
     * Concurrent because app threads may write while a beacon is being built. ConcurrentHashMap
     * rejects null keys and values.
     */
    val all: MutableMap<String, String> = ConcurrentHashMap()
}
