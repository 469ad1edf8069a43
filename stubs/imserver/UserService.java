// Stand-in for the IM server's user service (service 3), on the loopback ImServer: it keeps the
// users' profiles (tagged as the SDK reads them: 1 the account, 3 the name, 4 the avatar ... 9 the
// mobile) and each account's block list, and answers from what it is sent: the profiles asked for
// (command 7, those it holds, after the answer's body), a block or unblock (command 10, 404 for an
// account it doesn't hold) and the caller's own profile update (command 20, 403 for another
// account's). Changes are answered with a time tag at tag 1.
package imserver;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserService implements ImServer.Service {

    public static final byte SID = 3;

    private final Map<String, PushPacket> profiles = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();

    /** names: account -> name, the profiles the server starts with. */
    public UserService(Map<String, String> names) {
        for (Map.Entry<String, String> each : names.entrySet()) {
            profiles.put(each.getKey(), new PushPacket().put(1, each.getKey()).put(3, each.getValue()));
        }
    }

    /** The profile the server keeps of the account (null when none). */
    public PushPacket profile(String account) {
        return profiles.get(account);
    }

    /** The accounts the account has blocked. */
    public Set<String> blockList(String account) {
        return blocked.computeIfAbsent(account, k -> ConcurrentHashMap.newKeySet());
    }

    @Override
    public int answer(String account, PacketHeader request, PushPacket body, PushPacket out) {
        return answer(account, request, body, out, new java.util.ArrayList<>());
    }

    @Override
    public int answer(String account, PacketHeader request, PushPacket body, PushPacket out, List<PushPacket> list) {
        switch (request.getCommandId()) {
            case 7:
                for (String asked : body.getString(1).split(",")) {
                    PushPacket profile = profiles.get(asked);
                    if (profile != null) {
                        list.add(profile);
                    }
                }
                return 200;
            case 10:
                String other = body.getString(1);
                if (!profiles.containsKey(other)) {
                    return 404;
                }
                if (body.getInt(2) == 1) {
                    blockList(account).add(other);
                } else {
                    blockList(account).remove(other);
                }
                out.put(1, System.currentTimeMillis());
                return 200;
            case 20:
                if (!account.equals(body.getString(1))) {
                    return 403;
                }
                profiles.computeIfAbsent(account, k -> new PushPacket().put(1, account)).putAll(body);
                out.put(1, System.currentTimeMillis());
                return 200;
            default:
                return 404;
        }
    }
}
