package com.evtetra.android.core.event.models

/**
 * One event sent to the reporting URL. Its plain text form (toString) is one `name=value` line
 * per known value; unknown (null) values are left out.
 */
class Beacon private constructor(
    val type: String,
    val key: String,
    val timestamp: Long,
    val appProfile: AppProfile,
    val deviceProfile: DeviceProfile,
    val connectionProfile: ConnectionProfile,
    val userProfile: UserProfile,
    val sessionId: String,
    val view: String?,
    val meta: Map<String, String>
) {

    override fun toString(): String {
        // A linked map keeps this order, so every beacon's lines come out in the same order with
        // meta lines last. For example: type=sessionStart, then key=…, then timestamp=….
        val lines = linkedMapOf(
            "type" to type,
            "key" to key,
            "timestamp" to timestamp.toString(),
            "sessionId" to sessionId,
            "appId" to appProfile.appId,
            "appVersion" to appProfile.appVersion,
            "appBuild" to appProfile.appBuild,
            "manufacturer" to deviceProfile.manufacturer,
            "model" to deviceProfile.model,
            "osVersion" to deviceProfile.osVersion,
            "carrierName" to connectionProfile.carrierName,
            "connectionType" to connectionProfile.connectionType,
            "cellularConnectionType" to connectionProfile.cellularConnectionType,
            "userId" to userProfile.userId,
            "userName" to userProfile.userName,
            "userEmail" to userProfile.userEmail,
            "view" to view
        )
        // The "meta." prefix keeps a meta name from replacing one of the fixed lines above.
        meta.forEach { (name, value) -> lines["meta.$name"] = value }
        // A line break inside a value would start a new line, so it is sent as a space.
        return lines.entries.filter { it.value != null }
            .joinToString("\n") { "${it.key}=${it.value!!.replace('\n', ' ')}" }
    }

    companion object {
        /**
         * The meta map is copied, so later changes by the caller do not reach this beacon. The
         * timestamp is milliseconds since the epoch at the moment of building.
         */
        fun newSessionStart(
            key: String,
            appProfile: AppProfile,
            deviceProfile: DeviceProfile,
            connectionProfile: ConnectionProfile,
            userProfile: UserProfile,
            sessionId: String,
            view: String?,
            meta: Map<String, String>
        ) = Beacon("sessionStart", key, System.currentTimeMillis(), appProfile, deviceProfile,
            connectionProfile, userProfile, sessionId, view, HashMap(meta))
    }
}
