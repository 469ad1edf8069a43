package com.netease.nimlib.biz

import app.bridge3.AppStartup
import com.netease.nimlib.AppConfig
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.push.net.NetworkConfig
import com.netease.nimlib.push.net.PacketMarshaller
import com.netease.nimlib.push.packet.PacketHeader
import com.netease.nimlib.push.packet.pack.Packet
import com.netease.nimlib.push.packet.pack.PacketUtils
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.push.packet.pack.VarIntCodec
import com.netease.nimlib.task.RequestContext
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream

/**
 * The server's side of the link for the handler tests: the SDK started, a link that keeps what the
 * SDK sends, and frames the server would send, read back by the link's own code. The link and the
 * account are the SDK's own for the whole JVM: a test that makes a Server calls [restore] in @After.
 */
class Server {

    val sent = mutableListOf<Pair<PacketHeader, PushPacket>>()

    init {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
        if (saved == null) saved = AppConfig.getAccount() to linkField.get(BizManager.getInstance()) as NetworkConfig?
        AppConfig.setAccount(ME)
        BizManager.getInstance().setLink(object : NetworkConfig(null) {
            override fun send(frame: ByteArray): Boolean {
                val raw = PacketMarshaller.unmarshal(ByteArrayInputStream(frame))!!
                val body = PushPacket()
                if (raw.body.remaining() > 0) raw.body.unpack(body)
                sent += raw.header to body
                return true
            }
        })
    }

    /** A push (serial 0), or the answer to [request] with its serial. */
    fun send(sid: Int, cid: Int, body: PushPacket = PushPacket(), list: List<PushPacket>? = null, code: Int = 200, request: BaseRequest? = null) {
        val header = PacketHeader(sid.toByte(), cid.toByte())
        if (request != null) header.setSerialId(request.header.serialId)
        header.setResCode(code)
        val packet = Packet()
        header.pack(packet)
        packet.put(body)
        if (list != null) PacketUtils.putList(packet, list)
        val content = packet.buffer
        val bytes = ByteArray(content.remaining()).also { content.get(it) }
        val frame = VarIntCodec.encodeLength(bytes.size) + bytes
        BizManager.getInstance().onReceive(PacketMarshaller.unmarshal(ByteArrayInputStream(frame)))
    }

    /** Sends [request] over the link and gives the context its answer lands in. */
    fun <T : BaseRequest> request(request: T): Answer {
        val answer = Answer()
        request.requestContext = answer
        BizManager.getInstance().send(request)
        return answer
    }

    class Answer : RequestContext() {
        var done = false
        override fun onFinish() {
            done = true
        }
    }

    companion object {
        const val ME = "me"

        private val linkField = BizManager::class.java.getDeclaredField("link").apply { isAccessible = true }
        private var saved: Pair<String?, NetworkConfig?>? = null

        /** Puts back the account and the login's link a Server replaced. */
        fun restore() {
            val (account, link) = saved ?: return
            AppConfig.setAccount(account)
            BizManager.getInstance().setLink(link)
            saved = null
        }

        fun packet(vararg fields: Pair<Int, Any?>): PushPacket {
            val p = PushPacket()
            for ((tag, value) in fields) p.put(tag, value?.toString())
            return p
        }

    }
}
