/*
 * The SDK's own entries of the registry: for each service, the command ids its handlers read and
 * the class each is read as.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.avsignalling.handler.CreateChannelResponseHandler;
import com.netease.nimlib.avsignalling.handler.MultiClientNotifySyncResponseHandler;
import com.netease.nimlib.avsignalling.handler.SignallingNotifyHandler;
import com.netease.nimlib.avsignalling.handler.SignallingSyncUnreadHandler;
import com.netease.nimlib.avsignalling.handler.SyncChannelsHandler;
import com.netease.nimlib.avsignalling.response.ChannelInfoResponse;
import com.netease.nimlib.avsignalling.response.MultiClientNotifySyncResponse;
import com.netease.nimlib.avsignalling.response.SignallingNotifyResponse;
import com.netease.nimlib.avsignalling.response.SyncChannelsResponse;
import com.netease.nimlib.avsignalling.response.SyncUnreadResponse;
import com.netease.nimlib.biz.event.friend.AddApplicationListEvent;
import com.netease.nimlib.biz.event.friend.FriendAddTypeEvent;
import com.netease.nimlib.biz.event.friend.FriendDeleteSyncEvent;
import com.netease.nimlib.biz.event.friend.FriendListEvent;
import com.netease.nimlib.biz.event.friend.FriendPacketEvent;
import com.netease.nimlib.biz.event.friend.FriendRemovedEvent;
import com.netease.nimlib.biz.event.friend.FriendSyncAddEvent;
import com.netease.nimlib.biz.event.friend.FriendUpdateSyncEvent;
import com.netease.nimlib.biz.event.message.DeleteEvent;
import com.netease.nimlib.biz.event.message.MessageListEvent;
import com.netease.nimlib.biz.event.message.ModifyMsgEvent;
import com.netease.nimlib.biz.event.message.ReceiptNotifyEvent;
import com.netease.nimlib.biz.event.message.RevokeEvent;
import com.netease.nimlib.biz.event.message.SendMessageEvent;
import com.netease.nimlib.biz.event.message.SendReceiptEvent;
import com.netease.nimlib.biz.event.notify.BaseAckEvent;
import com.netease.nimlib.biz.event.notify.EventList;
import com.netease.nimlib.biz.event.notify.MessageEvent;
import com.netease.nimlib.biz.event.notify.PacketListEvent;
import com.netease.nimlib.biz.event.notify.ResultEvent;
import com.netease.nimlib.biz.event.notify.UserStatusEvent;
import com.netease.nimlib.biz.event.topic.impl.AddTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.CreateTopicAndSendMessageResponse;
import com.netease.nimlib.biz.event.topic.impl.QueryTopicListResponse;
import com.netease.nimlib.biz.event.topic.impl.QueryTopicResponse;
import com.netease.nimlib.biz.event.topic.impl.RemoveTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.RemoveTopicResponse;
import com.netease.nimlib.biz.event.topic.impl.UpdateTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.UpdateTopicResponse;
import com.netease.nimlib.biz.handler.ai.AINotifyHandler;
import com.netease.nimlib.biz.handler.team.MessageHistoryHandler;
import com.netease.nimlib.biz.handler.team.TeamCommandHandler;
import com.netease.nimlib.biz.handler.team.TeamMemberQueryHandler;
import com.netease.nimlib.biz.friend.response.FriendResponseHandler;
import com.netease.nimlib.biz.friend.response.SyncFriendResponseHandler;
import com.netease.nimlib.biz.handler.user.FriendUserHandler;
import com.netease.nimlib.biz.handler.user.RobotSyncHandler;
import com.netease.nimlib.biz.handler.user.UpdateUserInfoHandler;
import com.netease.nimlib.biz.handler.user.UserSyncHandler;
import com.netease.nimlib.biz.message.handler.MessageListHandler;
import com.netease.nimlib.biz.message.handler.MessageReceiptHandler;
import com.netease.nimlib.biz.message.handler.ModifyMsgNotifyHandler;
import com.netease.nimlib.biz.message.handler.SendMessageResponseHandler;
import com.netease.nimlib.biz.message.handler.TalkResponseHandler;
import com.netease.nimlib.biz.message.handler.ValueResponseHandler;
import com.netease.nimlib.biz.notify.NotifyEventHandler;
import com.netease.nimlib.biz.request.ai.AIServiceIds;
import com.netease.nimlib.biz.response.ai.AINotify;
import com.netease.nimlib.biz.response.ext.AddCollectResponse;
import com.netease.nimlib.biz.response.ext.AddMsgPinResponse;
import com.netease.nimlib.biz.response.ext.MsgPinAddedNotify;
import com.netease.nimlib.biz.response.ext.MsgPinRemovedNotify;
import com.netease.nimlib.biz.response.ext.MsgPinResponseHandler;
import com.netease.nimlib.biz.response.ext.MsgPinUpdatedNotify;
import com.netease.nimlib.biz.response.ext.QuicConnector;
import com.netease.nimlib.biz.response.ext.RemoveMsgPinResponse;
import com.netease.nimlib.biz.response.ext.SyncMsgPinResponse;
import com.netease.nimlib.biz.response.ext.UpdateMsgPinResponse;
import com.netease.nimlib.biz.response.ext.CollectResponseHandler;
import com.netease.nimlib.biz.response.ext.QueryCollectResponse;
import com.netease.nimlib.biz.response.ext.RemoveCollectResponse;
import com.netease.nimlib.biz.response.ext.UpdateCollectResponse;
import com.netease.nimlib.biz.response.message.TalkResponse;
import com.netease.nimlib.biz.response.message.ValueResponse;
import com.netease.nimlib.biz.response.team.MessageListResponse;
import com.netease.nimlib.biz.response.team.TeamMemberResponse;
import com.netease.nimlib.biz.response.session.SessionAckPacket;
import com.netease.nimlib.biz.response.sync.SessionSyncResponse;
import com.netease.nimlib.biz.response.sync.UserInfoUpdatePush;
import com.netease.nimlib.biz.response.team.TeamSetResponse;
import com.netease.nimlib.biz.response.user.FriendAddResponse;
import com.netease.nimlib.biz.response.user.FriendDeleteResponse;
import com.netease.nimlib.biz.response.user.RobotListResponse;
import com.netease.nimlib.biz.response.user.UserInfoUpdateResponse;
import com.netease.nimlib.biz.response.user.UserListPush;
import com.netease.nimlib.biz.response.user.UserListResponse;
import com.netease.nimlib.biz.response.user.UserMuteResponse;
import com.netease.nimlib.biz.response.user.UserSetResponse;
import com.netease.nimlib.biz.response.user.UserSyncResponse;
import com.netease.nimlib.biz.response.user.UpdateUserInfoResponse;
import com.netease.nimlib.biz.response.user.UserTimeTagResponse;
import com.netease.nimlib.biz.response.user.UserUpdateResponse;
import com.netease.nimlib.superteam.event.SuperTeamTalkEvent;
import com.netease.nimlib.superteam.notify.TeamNotifyHandler;
import com.netease.nimlib.v2.protocol.handler.ConversationSyncHandler;
import com.netease.nimlib.v2.protocol.notify.ConversationSyncNotify;

final class ResponseTable {

    static final int SID_USER = 3;
    static final int SID_SYNC = 4;
    static final int SID_MESSAGE = 7;
    static final int SID_TEAM = 8;
    static final int SID_EVENT = 14;
    static final int SID_SIGNALLING = 15;
    static final int SID_FRIEND = 12;
    static final int SID_MSG_PIN = 23;
    static final int SID_TOPIC = 38;
    static final int SID_SUPER_TEAM = 21;
    static final int SID_CONVERSATION = 28;

    private ResponseTable() {
    }

    static void registerAll(ResponseRegistry r) {
        // users: the robot list answer; the account's syncs and the changes made on its other
        // clients (100 and up)
        r.register(SID_USER, 16, RobotListResponse.class, new RobotSyncHandler());
        // users: the answers to this client's friend add (3) and delete (5), profiles asked for
        // (7), relation fields (10), session marked synced (13) and user config (15)
        FriendUserHandler friendUser = new FriendUserHandler();
        for (int cmd : new int[]{3, 5, 13}) {
            r.register(SID_USER, cmd, UserUpdateResponse.class, friendUser);
        }
        r.register(SID_USER, 7, UserListPush.class, friendUser);
        r.register(SID_USER, 10, UserTimeTagResponse.class, friendUser);
        r.register(SID_USER, 15, UserSetResponse.class, friendUser);
        // users: the answer to this account's own profile updated
        r.register(SID_USER, 20, UpdateUserInfoResponse.class, new UpdateUserInfoHandler());
        // friends: the answers to add, delete and update (1-3); the syncs of friends (5) and
        // their profiles (6); the changes on the account's other clients and the other side's
        // (101 added, 102 deleted, 103 updated, 107 applications, 108 removed, 109 add type)
        FriendResponseHandler friend = new FriendResponseHandler();
        for (int cmd = 1; cmd <= 3; cmd++) {
            r.register(SID_FRIEND, cmd, FriendPacketEvent.class, friend);
        }
        SyncFriendResponseHandler friendSync = new SyncFriendResponseHandler();
        r.register(SID_FRIEND, 5, FriendListEvent.class, friendSync);
        r.register(SID_FRIEND, 6, FriendListEvent.class, friendSync);
        r.register(SID_FRIEND, 101, FriendSyncAddEvent.class, friendSync);
        r.register(SID_FRIEND, 102, FriendDeleteSyncEvent.class, friendSync);
        r.register(SID_FRIEND, 103, FriendUpdateSyncEvent.class, friendSync);
        r.register(SID_FRIEND, 107, AddApplicationListEvent.class, friendSync);
        r.register(SID_FRIEND, 108, FriendRemovedEvent.class, friendSync);
        r.register(SID_FRIEND, 109, FriendAddTypeEvent.class, friendSync);
        UserSyncHandler userSync = new UserSyncHandler();
        r.register(SID_SYNC, 7, SessionSyncResponse.class, userSync);
        r.register(SID_SYNC, 8, UserListResponse.class, userSync);
        r.register(SID_SYNC, 13, UserInfoUpdatePush.class, userSync);
        r.register(SID_SYNC, 103, FriendAddResponse.class, userSync);
        r.register(SID_SYNC, 105, FriendDeleteResponse.class, userSync);
        r.register(SID_SYNC, 109, UserSyncResponse.class, userSync);
        r.register(SID_SYNC, 110, UserMuteResponse.class, userSync);
        r.register(SID_SYNC, 115, UserInfoUpdateResponse.class, userSync);
        // messages: 1 the answer to a message sent, 32 the answer to a message edit sent, 33 a
        // message edited elsewhere (or an AI stream's end) pushed
        r.register(SID_MESSAGE, 1, TalkResponse.class, new TalkResponseHandler());
        r.register(SID_MESSAGE, 32, SendMessageEvent.class, new SendMessageResponseHandler());
        r.register(SID_MESSAGE, 33, ModifyMsgEvent.class, new ModifyMsgNotifyHandler());
        r.register(SID_MESSAGE, 9, MessageListEvent.class, new MessageListHandler());
        r.register(SID_MESSAGE, 25, ValueResponse.class, new ValueResponseHandler());
        // collected items: 26 added, 27 removed, 28 updated, 29 a page
        CollectResponseHandler collect = new CollectResponseHandler();
        r.register(SID_MESSAGE, 26, AddCollectResponse.class, collect);
        r.register(SID_MESSAGE, 27, RemoveCollectResponse.class, collect);
        r.register(SID_MESSAGE, 28, UpdateCollectResponse.class, collect);
        r.register(SID_MESSAGE, 29, QueryCollectResponse.class, collect);
        // message pins: the answers to add, update, remove (15-17) and sync (21); the pushes of
        // pins added, updated, removed (18-20, and 115-117 from the account's other clients)
        MsgPinResponseHandler pins = new MsgPinResponseHandler();
        r.register(SID_MSG_PIN, 15, AddMsgPinResponse.class, pins);
        r.register(SID_MSG_PIN, 16, UpdateMsgPinResponse.class, pins);
        r.register(SID_MSG_PIN, 17, RemoveMsgPinResponse.class, pins);
        r.register(SID_MSG_PIN, 21, SyncMsgPinResponse.class, pins);
        for (int cmd : new int[]{18, 115}) {
            r.register(SID_MSG_PIN, cmd, MsgPinAddedNotify.class, pins);
        }
        for (int cmd : new int[]{19, 116}) {
            r.register(SID_MSG_PIN, cmd, MsgPinUpdatedNotify.class, pins);
        }
        for (int cmd : new int[]{20, 117}) {
            r.register(SID_MSG_PIN, cmd, MsgPinRemovedNotify.class, pins);
        }
        // super teams: a message of the team pushed (3), its notifications of the team's changes
        // among them
        r.register(SID_SUPER_TEAM, 3, SuperTeamTalkEvent.class, new TeamNotifyHandler());
        // topics: the answers to create with a first message (1), remove (2), update (3), query
        // (4) and list (5); the pushes of topics added, removed and updated elsewhere (101-103)
        QuicConnector topics = new QuicConnector();
        r.register(SID_TOPIC, 1, CreateTopicAndSendMessageResponse.class, topics);
        r.register(SID_TOPIC, 2, RemoveTopicResponse.class, topics);
        r.register(SID_TOPIC, 3, UpdateTopicResponse.class, topics);
        r.register(SID_TOPIC, 4, QueryTopicResponse.class, topics);
        r.register(SID_TOPIC, 5, QueryTopicListResponse.class, topics);
        r.register(SID_TOPIC, 101, AddTopicNotify.class, topics);
        r.register(SID_TOPIC, 102, RemoveTopicNotify.class, topics);
        r.register(SID_TOPIC, 103, UpdateTopicNotify.class, topics);
        // the answer to a session ack goes to its request's callback (SessionAckHandler)
        r.register(SID_MESSAGE, 30, SessionAckPacket.class, null);
        // P2P read receipts: 11 the answer to one sent, 12 one pushed, 13 and 15 the syncs
        MessageReceiptHandler receipts = new MessageReceiptHandler();
        r.register(SID_MESSAGE, 11, SendReceiptEvent.class, receipts);
        r.register(SID_MESSAGE, 12, ReceiptNotifyEvent.class, receipts);
        r.register(SID_MESSAGE, 13, RevokeEvent.class, receipts);
        r.register(SID_MESSAGE, 15, DeleteEvent.class, receipts);
        // V2 conversations: the sync notify (21), pushed or made from a message's online sync
        r.register(SID_CONVERSATION, 21, ConversationSyncNotify.class, new ConversationSyncHandler());
        // teams
        TeamCommandHandler teamCommand = new TeamCommandHandler();
        for (int cmd = 1; cmd <= 7; cmd++) {
            r.register(SID_TEAM, cmd, TeamSetResponse.class, teamCommand);
        }
        r.register(SID_TEAM, 14, TeamMemberResponse.class, new TeamMemberQueryHandler());
        r.register(SID_TEAM, 23, MessageListResponse.class, new MessageHistoryHandler());
        // event subscription: 1 publish, 2 a status pushed, 3 and 4 unsubscribe, 5 done, 6 and 7
        // subscribe and query, 9 statuses pushed together
        NotifyEventHandler notify = new NotifyEventHandler();
        r.register(SID_EVENT, 1, ResultEvent.class, notify);
        r.register(SID_EVENT, 2, UserStatusEvent.class, notify);
        r.register(SID_EVENT, 3, MessageEvent.class, notify);
        r.register(SID_EVENT, 4, MessageEvent.class, notify);
        r.register(SID_EVENT, 5, BaseAckEvent.class, notify);
        r.register(SID_EVENT, 6, EventList.class, notify);
        r.register(SID_EVENT, 7, EventList.class, notify);
        r.register(SID_EVENT, 9, PacketListEvent.class, notify);
        // AI: the answers' pushes (the calls' own answers go to their callbacks)
        AINotifyHandler ai = new AINotifyHandler();
        r.register(AIServiceIds.SERVICE_ID, AIServiceIds.CALL_RESULT, AINotify.class, ai);
        r.register(AIServiceIds.SERVICE_ID, AIServiceIds.STREAM_CHUNK, AINotify.class, ai);
        // signalling: channel answers (1 create, 2 delay, 3 close, 4 join, 16 and 17 join kept
        // in the cache only), then the pushes and syncs; 11 is the unread ack this client sends
        CreateChannelResponseHandler channel = new CreateChannelResponseHandler();
        for (int cmd : new int[]{1, 2, 3, 4, 16, 17}) {
            r.register(SID_SIGNALLING, cmd, ChannelInfoResponse.class, channel);
        }
        r.register(SID_SIGNALLING, 20, SignallingNotifyResponse.class, new SignallingNotifyHandler());
        r.register(SID_SIGNALLING, 21, MultiClientNotifySyncResponse.class, new MultiClientNotifySyncResponseHandler());
        r.register(SID_SIGNALLING, 22, SyncUnreadResponse.class, new SignallingSyncUnreadHandler());
        r.register(SID_SIGNALLING, 23, SyncChannelsResponse.class, new SyncChannelsHandler());
    }
}
