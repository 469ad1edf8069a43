// Stand-in for the IM server's AI service (service 37), on the loopback ImServer: it answers a
// proxy model call from what it is sent (the answer repeats the asked text) and pushes the answer
// to the caller, whole (command 3) or, for a streamed call, word by word as chunks (command 4)
// and then whole as the stream's end; it stops a stream when asked (command 5). A call to an AI
// account it doesn't hold is answered 404, a request id it has seen 414, a stop of a stream it
// isn't running 404.
package imserver;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AiService implements ImServer.Service {

    public static final byte SID = 37;

    private final ImServer server;
    private final Set<String> aiAccounts;
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    /** A stream waits, after pushing this many chunks, until it is stopped or released; -1 never. */
    public volatile int pauseAfter = -1;

    public AiService(ImServer server, Set<String> aiAccounts) {
        this.server = server;
        this.aiAccounts = aiAccounts;
    }

    @Override
    public int answer(String account, PacketHeader request, PushPacket body, PushPacket out) {
        switch (request.getCommandId()) {
            case 1:
                return 200;
            case 2:
                return call(account, body);
            case 5:
                Stream stream = streams.get(body.getString(2));
                if (stream == null) {
                    return 404;
                }
                stream.stop();
                return 200;
            default:
                return 404;
        }
    }

    /** Lets paused streams go on. */
    public void release() {
        pauseAfter = -1;
        for (Stream stream : streams.values()) {
            synchronized (stream) {
                stream.notifyAll();
            }
        }
    }

    private int call(String account, PushPacket body) {
        String aiAccount = body.getString(1);
        String requestId = body.getString(3);
        if (!aiAccounts.contains(aiAccount)) {
            return 404;
        }
        if (!seen.add(requestId)) {
            return 414;
        }
        String asked;
        try {
            asked = new JSONObject(body.getString(4)).optString("msg");
        } catch (JSONException e) {
            return 400;
        }
        String answer = "you asked: " + asked;
        Stream stream = new Stream(account, aiAccount, requestId, answer, body.getInt(9) == 1);
        streams.put(requestId, stream);
        Thread thread = new Thread(stream, "AiService-" + requestId);
        thread.setDaemon(true);
        thread.start();
        return 200;
    }

    private static String content(String text) {
        try {
            return new JSONObject().put("msg", text).put("type", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Stream implements Runnable {
        final String account;
        final String aiAccount;
        final String requestId;
        final String answer;
        final boolean streamed;
        volatile boolean stopped;

        Stream(String account, String aiAccount, String requestId, String answer, boolean streamed) {
            this.account = account;
            this.aiAccount = aiAccount;
            this.requestId = requestId;
            this.answer = answer;
            this.streamed = streamed;
        }

        synchronized void stop() {
            stopped = true;
            notifyAll();
        }

        @Override
        public void run() {
            try {
                if (streamed) {
                    String[] words = answer.split(" ");
                    for (int i = 0; i < words.length; i++) {
                        synchronized (this) {
                            while (!stopped && pauseAfter >= 0 && i >= pauseAfter) {
                                wait();
                            }
                        }
                        if (stopped) {
                            return;
                        }
                        String text = i == 0 ? words[i] : " " + words[i];
                        server.push(account, SID, (byte) 4, new PushPacket().put(1, aiAccount).put(3, requestId)
                                .put(4, text).put(5, i).put(6, System.currentTimeMillis()).put(7, 1));
                    }
                }
                if (!stopped) {
                    server.push(account, SID, (byte) 3, new PushPacket().put(1, aiAccount).put(3, requestId)
                            .put(4, content(answer)).put(9, streamed ? 1 : 0));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                streams.remove(requestId);
            }
        }
    }
}
