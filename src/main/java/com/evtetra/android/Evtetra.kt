package com.evtetra.android

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.evtetra.android.core.EvtetraConfig
import com.evtetra.android.core.EvtetraWorkManager
import com.evtetra.android.core.event.models.AppProfile
import com.evtetra.android.core.event.models.DeviceProfile
import com.evtetra.android.core.event.models.Meta
import com.evtetra.android.core.event.models.UserProfile
import com.evtetra.android.session.SessionService

/**
 * The agent's state, read by every beacon. setup() fills the app and device profiles from the
 * context and starts a new session, whose id is then in sessionId.
 */
object Evtetra {
    /**
     * Reading this before setup throws UninitializedPropertyAccessException.
     */
    lateinit var appProfile: AppProfile
        private set
    lateinit var deviceProfile: DeviceProfile
        private set
    val userProfile = UserProfile()
    val view: String? = null
    val meta = Meta()

    /**
     * Null until a session has been started; only code in this module can set it.
     */
    var sessionId: String? = null
        internal set

    @JvmStatic
    fun setup(context: Context, config: EvtetraConfig) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // versionName may be null. PackageInfoCompat gives the long version code on every release.
        appProfile = AppProfile(context.packageName, info.versionName, PackageInfoCompat.getLongVersionCode(info).toString())
        deviceProfile = DeviceProfile(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE)
        // Each setup makes a new work manager, with its own executor, for the new session.
        SessionService(context, EvtetraWorkManager(config), config)
    }
}
