/*
 * Runs a websocket connection probe against a hostname and port taken from the task parameters,
 * then reports the outcome. The constructor reads the target, taskRun builds the websocket path,
 * opens the socket through an HttpClient and blocks on latches until a result arrives or a timeout
 * fires, and aggregateResult turns the recorded code, message and elapsed time into one JSON
 * report. The fields mCode, rawData, url and startMill carry state from taskRun to
 * aggregateResult, so aggregateResult expects taskRun to have run first.
 */
package com.netease.yunxin.artemis.ArtemisTask

import okhttp3.Request

import app.dispatch.handlers.RequestBuilder
import app.dispatch.handlers.MultiRoleHandler

import android.content.Context

import androidx.annotation.Keep

import client.HttpClientConfig
import client.HttpClient

import util.Durations

import com.netease.yunxin.artemis.Artemis.ArtemisTaskBase
import com.netease.yunxin.artemis.Artemis.YXArtemisRunTaskCallback
import com.netease.yunxin.artemis.Artemis.ReportManager
import com.netease.yunxin.artemis.Network.websocket.OnceResultCallback
import com.netease.yunxin.artemis.Network.websocket.WebSocketProbeListener
import com.netease.yunxin.artemis.core.ParsedResult

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Of the constructor arguments, taskParams is read here for the target, and the listed base
 * arguments are handed on to ArtemisTaskBase.
 */
@Keep
class YXArtemisWebsocket(
    appkey: String?,
    appSecret: String?,
    taskName: String?,
    timeoutSec: Int,
    taskParams: JSONObject?,
    audioTrackId: String?,
    videoTrackId: String?,
    retryCount: Int,
    reportAddr: String?,
    context: Context?,
    deviceId: String?,
    callback: YXArtemisRunTaskCallback?,
) :
    ArtemisTaskBase(
        appkey,
        appSecret,
        taskName,
        timeoutSec,
        reportAddr,
        deviceId,
        callback
    ) {
    /**
     * Set at the start of taskRun. If taskRun never ran, cost_time is measured from 0.
     */
    private var startMill: Long = 0

    /**
     * Holds the callback message or a timeout text. The default stays when taskRun returns early.
     */
    private var rawData: String? = "nullRawData"
    private var url: String? = "nullUrl"
    private var hostname: String? = null
    private var port: String? = null

    /**
     * getString throws on a missing key and the catch swallows it, so hostname can be set while
     * port stays null; taskRun then returns early.
     */
    init {
        taskParams?.let {
            try {
                hostname = it.getString("hostname")
                port = it.getString("port")
            } catch (e: Throwable) {
            }
        }
    }

    override fun aggregateResult() {
        val endMill = System.currentTimeMillis()
        val event: String
        val resultData: String?
        if (mCode == 0) {
            event = "connect success!"
            resultData = ""
        } else {
            event = "task_failed"
            resultData = rawData
        }
        val jsonObj = JSONObject()
        try {
            jsonObj.put("code", mCode)
            jsonObj.put("hostname", hostname ?: "")
            jsonObj.put("port", port ?: "")
            jsonObj.put("url", url ?: "")
            jsonObj.put("cost_time", endMill - startMill)
            jsonObj.put("message", resultData)
        } catch (ignored: Throwable) {
        }
        val stringBuilder = jsonObj.toString()
        ReportManager.getInstance().report(this, event, stringBuilder, mReportAddr)
    }

    override fun taskRun() {
        startMill = System.currentTimeMillis()
        // Returns without touching mCode, url or rawData, so the report carries their prior
        // values.
        if (hostname == null || port == null) {
            return
        }
        // Counted down only by oCallback; the final wait in this method blocks on it.
        var latch = CountDownLatch(1)
        var cHostname = hostname
        var cPort = port
        val parsedResult = ParsedResult(1)
        parsedResult.message = cHostname ?: ""
        // Port text becomes the numeric code, e.g. "443" gives 443, while "abc" or an empty string
        // falls back to 0.
        try {
            parsedResult.code = cPort!!.toInt()
        } catch (e: Throwable) {
            parsedResult.code = 0
        }
        url = parsedResult.toWebsocketPath()

        val multiRoleHandler = MultiRoleHandler(17, false)
        // Every result, success or not, stores its message in rawData and releases the outer
        // latch.
        val oCallback: OnceResultCallback = object : OnceResultCallback() {
            override fun onResult(code: Int, message: String?, success: Boolean) {
                if (success) {
                    mCode = 0
                } else {
                    mCode = code
                }
                rawData = message
                latch.countDown()
            }
        }
        val reportInfo: ArrayList<String> =
            ArrayList()
        try {
            // separate latch released by the probe callback once the websocket settles
            var latch = CountDownLatch(1)
            val config = HttpClientConfig()
            val timeUnit = TimeUnit.MILLISECONDS
            // Connect timeout is 30 s, read and write 60 s.
            config.connectTimeout = Durations.toMillis(30000L)
            config.readTimeout = Durations.toMillis(60000L)
            config.writeTimeout = Durations.toMillis(60000L)
            config.pingInterval = Durations.toMillis(Int.MAX_VALUE.toLong())
            multiRoleHandler.primary = HttpClient(config)
            val requestBuilder = RequestBuilder(21)
            requestBuilder.url(parsedResult.toWebsocketPath())
            val request: Request = requestBuilder.build()
            // reportInfo collects timestamped steps and is passed to both the listener and each
            // notifyResult call.
            reportInfo.add("newWebSocket " + Date().time)
            multiRoleHandler.secondary = (multiRoleHandler.primary as HttpClient).newWebSocket(
                request,
                WebSocketProbeListener(multiRoleHandler, oCallback, reportInfo, latch, parsedResult)
            )
            try {
                // Waits up to 120000 ms for the probe; on timeout reports -110 with oCallback and
                // closes the connection.
                if (!latch.await(120000L, timeUnit)) {
                    OnceResultCallback.notifyResult(
                        oCallback, -110, false,
                        "latch.await timeout: $parsedResult",
                        reportInfo
                    )
                    multiRoleHandler.closeConnectionQuietly()
                }
            } catch (ie: InterruptedException) {
                OnceResultCallback.notifyResult(
                    oCallback, -111, false,
                    String.format("latch.await interrupted: %s %s", parsedResult, ie),
                    reportInfo
                )
                multiRoleHandler.closeConnectionQuietly()
            }
        } catch (th: Throwable) {
            // Any throw while configuring the client or opening the socket is reported as -112.
            OnceResultCallback.notifyResult(
                oCallback, -112, false,
                String.format("probe throw exception: %s %s", parsedResult, th),
                reportInfo
            )
            multiRoleHandler.closeConnectionQuietly()
        }

        try {
            // 10000 * 13 = 130000 ms, 10 s longer than the probe wait above. On timeout mCode
            // becomes -10 regardless of earlier codes.
            if (!latch.await(10000 * 13L, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                mCode = -10
                rawData = "latch.await timeout"
            }
        } catch (e: Throwable) {
            // Interruption or any other throw during this wait sets -11.
            mCode = -11
            rawData = "latch.await Throwable"
        }
    }

    /**
     * No cleanup happens here; connections are closed only on the failure paths in taskRun.
     */
    override fun finishTask() {}
}
