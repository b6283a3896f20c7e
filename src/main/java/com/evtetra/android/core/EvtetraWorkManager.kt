package com.evtetra.android.core

import com.evtetra.android.core.event.models.Beacon
import com.evtetra.android.core.util.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Sends queued beacons one after another on a background thread, in the order queued. A beacon
 * whose delivery fails is logged and dropped.
 */
class EvtetraWorkManager(private val config: EvtetraConfig) {

    // One thread at most, so beacons leave in order; it ends when idle, so no manager keeps one.
    private val executor = ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) { runnable ->
        Thread(runnable, "evtetra-beacons").apply { isDaemon = true }
    }

    /**
     * Returns at once. While one beacon is sending, later ones wait in the unbounded queue.
     */
    fun queue(beacon: Beacon) {
        executor.execute { send(beacon) }
    }

    private fun send(beacon: Beacon) {
        try {
            val connection = URL(config.reportingUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                // Ten seconds for the connect and ten for each read, so a stalled server holds the
                // only thread for a bounded time per beacon.
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                connection.outputStream.use { it.write(beacon.toString().toByteArray(Charsets.UTF_8)) }
                // Reading the response code completes the request; the response body is never
                // read.
                val code = connection.responseCode
                if (code in 200..299) {
                    Logger.i("Beacon sent: `sessionId` ${beacon.sessionId}")
                } else {
                    Logger.e("Beacon refused by ${config.reportingUrl}: HTTP $code")
                }
            } finally {
                // Runs even when writing or reading throws, so the connection is always released.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Bad URLs, refused connections and time-outs alike: the beacon is lost, not retried.
            Logger.e("Beacon not sent to ${config.reportingUrl}", e)
        }
    }
}
