@file:Suppress("DEPRECATION") // NetworkInfo: the one API that reads the active network on every release.

package com.evtetra.android.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Reads the connection profile's values. Each gives null when there is no active network, when
 * the value does not apply to it, or when a permission it needs is missing (SecurityException).
 */
object ConstantsAndUtil {

    /** The mobile network operator's name, when the active network is cellular. */
    fun getCarrierName(context: Context, connectivityManager: ConnectivityManager, telephonyManager: TelephonyManager): String? {
        // Null unless the active network is cellular. A blank operator name counts as unknown.
        if (getConnectionType(context, connectivityManager) != CELLULAR) return null
        return guarded { telephonyManager.networkOperatorName?.takeIf { it.isNotBlank() } }
    }

    /** "wifi", "cellular", "ethernet" or "other" for the active network. */
    fun getConnectionType(context: Context, connectivityManager: ConnectivityManager): String? =
        activeNetwork(connectivityManager)?.let {
            // VPN, Bluetooth and every other type report "other".
            when (it.type) {
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_MOBILE -> CELLULAR
                ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                else -> "other"
            }
        }

    /** "2g", "3g", "4g" or "5g" for the active cellular network's data technology. */
    fun getCellularConnectionType(context: Context, connectivityManager: ConnectivityManager, telephonyManager: TelephonyManager): String? {
        // A carrier technology is reported only for a cellular network.
        if (getConnectionType(context, connectivityManager) != CELLULAR) return null
        // dataNetworkType is there from Android 7; networkType before it.
        val type = guarded { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) telephonyManager.dataNetworkType else telephonyManager.networkType }
        // A missing permission gives null, which matches no branch. NETWORK_TYPE_UNKNOWN and any
        // type not listed also give null. IWLAN is counted as 4g.
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            else -> null
        }
    }

    /**
     * Shared, so the checks above compare against exactly what getConnectionType returns.
     */
    private const val CELLULAR = "cellular"

    /**
     * A network that is present but not connected counts as none.
     */
    private fun activeNetwork(connectivityManager: ConnectivityManager): NetworkInfo? =
        guarded { connectivityManager.activeNetworkInfo?.takeIf { it.isConnected } }

    /**
     * Only SecurityException is caught; any other exception reaches the caller.
     */
    private fun <T> guarded(read: () -> T): T? = try {
        read()
    } catch (e: SecurityException) {
        Logger.i("Connection detail not read, permission missing: ${e.message}")
        null
    }
}
