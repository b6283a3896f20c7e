/*
 * Starts a session as soon as the object is constructed. It generates a random UUID, describes the
 * current network connection, and bundles these with the global app, device, user, view and meta
 * state into a session-start beacon. It then publishes the id on Evtetra and queues the beacon on
 * the work manager.
 */
package com.evtetra.android.session

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.evtetra.android.Evtetra
import com.evtetra.android.core.EvtetraConfig
import com.evtetra.android.core.EvtetraWorkManager
import com.evtetra.android.core.event.models.Beacon
import com.evtetra.android.core.event.models.ConnectionProfile
import com.evtetra.android.core.util.ConstantsAndUtil
import com.evtetra.android.core.util.Logger
import java.util.UUID

internal class SessionService(val context: Context,
                              manager: EvtetraWorkManager,
                              config: EvtetraConfig) {

    init {
        val uuid = UUID.randomUUID().toString()
        // Safe casts leave either manager null when the system service is unavailable, so the
        // profile gets null fields instead of construction failing.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Carrier and cellular type need both managers, while connection type needs only the
        // connectivity manager. For example, with no telephony service the profile holds (null,
        // connection type, null).
        val profile = ConnectionProfile(
            if (connectivityManager != null && telephonyManager != null) ConstantsAndUtil.getCarrierName(context, connectivityManager, telephonyManager) else null,
            if (connectivityManager != null) ConstantsAndUtil.getConnectionType(context, connectivityManager) else null,
            if (connectivityManager != null && telephonyManager != null) ConstantsAndUtil.getCellularConnectionType(context, connectivityManager, telephonyManager) else null)

        val startEvent = Beacon.newSessionStart(
            config.key,
            Evtetra.appProfile,
            Evtetra.deviceProfile,
            profile,
            Evtetra.userProfile,
            uuid,
            Evtetra.view,
            Evtetra.meta.all)
        // The id becomes global only after the beacon carrying it is built, and before that beacon
        // is queued.
        Evtetra.sessionId = uuid
        Logger.i("Session started with: `id` $uuid")
        manager.queue(startEvent)
    }

}
