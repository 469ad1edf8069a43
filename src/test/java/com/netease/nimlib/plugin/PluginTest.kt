/*
 * Checks how plugins are wired into the SDK. AppStartup.setUp registers the Plugin entry, and
 * PluginManager finds it. A ProbePlugin started by hand records its lifecycle calls and the text
 * from a packet that Server sends. Its packet handler is reached through ResponseRegistry, and its
 * service is reached through NIMClient's proxy. Server.restore() runs after each test.
 */
package com.netease.nimlib.plugin

import android.content.Context
import app.bridge3.AppStartup
import com.netease.nimlib.biz.ResponseRegistry
import com.netease.nimlib.biz.Server
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.handler.ResponseHandler
import com.netease.nimlib.biz.response.Response
import com.netease.nimlib.highavailablenext.plugin.Plugin
import com.netease.nimlib.push.packet.PacketHeader
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.task.ServiceRemoteBase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginTest {

    @After
    fun end() = Server.restore()

    @Test
    fun theSdksStartStartsItsPluginEntry() {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
        assertTrue(PluginManager.getInstance().getPlugin(Plugin::class.java) is Plugin)
    }

    @Test
    fun aStartedPluginsHandlerIsReachedThroughTheRegistryAndItsServiceThroughTheProxy() {
        val server = Server()
        // Registered before the plugin starts, so the incoming (99, 1) packet is decoded as
        // ProbeResponse, the class whose handler the plugin supplies.
        ResponseRegistry.getInstance().register(99, 1, ProbeResponse::class.java, null)
        val plugin = ProbePlugin()
        PluginManager.getInstance().start(plugin, RuntimeEnvironment.getApplication())
        // Field 1 carries "hello", which the plugin's handler reads with getString(1).
        server.send(99, 1, packet(1 to "hello"))
        // preInit comes before init, and both come before the handled packet.
        assertEquals(listOf("preInit", "init", "hello"), plugin.seen)
        // The proxy for the interface dispatches to ProbeService, which appends "!".
        assertEquals("hi!", NIMClient.getService(V2NIMProbeService::class.java).echo("hi"))
    }

    class ProbeResponse(header: PacketHeader, body: PushPacket) : Response(header, body)

    interface V2NIMProbeService {
        fun echo(text: String): String
    }

    class ProbeService : ServiceRemoteBase(), V2NIMProbeService {
        override fun echo(text: String) = "$text!"
    }

    @PluginEntry
    class ProbePlugin : IPlugin {
        val seen = mutableListOf<String>()
        override fun onPreInit(context: Context) { seen += "preInit" }
        override fun onInit(context: Context) { seen += "init" }
        override fun onLogin(context: Context, autoLogin: Boolean, removeOhterToken: Boolean) {}
        override fun onLogout(context: Context) {}
        override fun parser(msgType: Int, jsonObject: JSONObject): MsgAttachment? = null
        /**
         * Keyed by response class; the handler appends field 1 of each ProbeResponse packet to
         * seen.
         */
        override fun responseHandlers(): Map<Class<out Response>, ResponseHandler> = mapOf(
            ProbeResponse::class.java to object : ResponseHandler() {
                override fun handleResponse(event: Response) {
                    seen += event.packet.getString(1)
                }
            })
        /**
         * Maps the public interface to the class that NIMClient.getService proxies for it.
         */
        override fun services(): Map<Class<*>, Class<out ServiceRemoteBase>> =
            mapOf(V2NIMProbeService::class.java to ProbeService::class.java)
    }
}
