/*
 * Checks the websocket probe task end to end with two MockWebServers: a target that accepts the
 * websocket upgrade, and sink, which collects the JSON report the task posts. probe() builds the
 * task directly and runs taskRun and then aggregateResult before reading the report from sink. The
 * runner test instead starts the task through YXArtemis.startTask and also waits for the
 * completion log line. sink is shut down after every test, and each target is shut down at the end
 * of its own test.
 */
package com.netease.yunxin.artemis

import app.ns.DartSide
import com.netease.yunxin.artemis.Artemis.YXArtemis
import com.netease.yunxin.artemis.ArtemisTask.YXArtemisWebsocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebsocketProbeTest {
    private val sink = MockWebServer()

    @After
    fun tearDown() {
        sink.shutdown()
    }

    /** Runs the probe task as its scheduler would, and returns the JSON the report sink received. */
    private fun probe(hostname: String, port: Int): JSONObject {
        // Queues the reply the report POST will receive.
        sink.enqueue(MockResponse())
        val params = JSONObject().put("hostname", hostname).put("port", port)
        val task = YXArtemisWebsocket(
            "appkey", "secret", "websocket", 30, params, null, null, 0,
            sink.url("/report").toString(), RuntimeEnvironment.getApplication(), "device", null
        )
        // The report is read only after both steps; takeRequest waits up to 5 s, and the !! fails
        // the test if nothing arrived.
        task.taskRun()
        task.aggregateResult()
        val request = sink.takeRequest(5, TimeUnit.SECONDS)!!
        return JSONObject(request.body.readUtf8())
    }

    @Test
    fun probeOfALoopbackWebsocketReportsSuccessWithItsTiming() {
        val target = MockWebServer()
        target.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            // Answering the close frame with one of its own lets the probe's closing handshake
            // finish.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }
        }))
        target.start()
        // The timer brackets the whole probe, so the reported cost_time must lie between 0 and the
        // measured wall time.
        val started = System.currentTimeMillis()
        val report = probe(target.hostName, target.port)
        val elapsed = System.currentTimeMillis() - started

        // The probe connects on path /websocket, the same path the url field reports.
        assertEquals("/websocket", target.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertEquals("connect success!", report.getString("event"))
        assertEquals("websocket", report.getString("task"))
        val result = report.getJSONObject("result")
        assertEquals(0, result.getInt("code"))
        assertEquals("ws://${target.hostName}:${target.port}/websocket", result.getString("url"))
        val cost = result.getLong("cost_time")
        assertTrue("cost_time $cost of $elapsed ms", cost in 0..elapsed)
        target.shutdown()
    }

    private fun loopbackWebsocket() = MockWebServer().apply {
        enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }
        }))
        start()
    }

    @Test
    fun probeStartedThroughTheRunnerReportsAndIsCompleted() {
        DartSide()
        val target = loopbackWebsocket()
        sink.enqueue(MockResponse())
        val params = JSONObject().put("hostname", target.hostName).put("port", target.port)
        YXArtemis.startTask("websocket", 30, params, sink.url("/report").toString(), "device")

        // Here the runner schedules the task itself, and the test allows up to 20 s for the
        // report.
        val report = JSONObject(sink.takeRequest(20, TimeUnit.SECONDS)!!.body.readUtf8())
        assertEquals("connect success!", report.getString("event"))
        assertEquals(0, report.getJSONObject("result").getInt("code"))
        // The report can arrive before completion is logged, so the test polls Robolectric's
        // captured "Artemis" logs for up to 10 s.
        val end = System.currentTimeMillis() + 10000
        while (ShadowLog.getLogsForTag("Artemis").none { it.msg == "completeTask websocket code 0" }) {
            assertTrue("completeTask not reached", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        target.shutdown()
    }

    @Test
    fun refusedConnectionReportsItsErrorCode() {
        val loopback = InetAddress.getLoopbackAddress()
        // Binds a free loopback port and closes it at once, so nothing listens there when the
        // probe connects and the connection is refused.
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        val report = probe(loopback.hostName, port)

        // A refused connection is reported as the task_failed event, with the failure code and a
        // message that mentions onFailure.
        assertEquals("task_failed", report.getString("event"))
        val result = report.getJSONObject("result")
        assertEquals(-108, result.getInt("code"))
        assertTrue(result.getString("message"), result.getString("message").contains("onFailure"))
    }
}
