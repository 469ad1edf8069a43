/*
 * Handles a pushed super-team talk packet. It converts the packet to messages, saves those the
 * ignore check keeps, and applies the team and member changes carried by notification messages to
 * local storage. It then reports, refreshes session and conversation state, and sends team-removal
 * events. handleEvent drives the flow: for each notification it calls handleMemberChanged and then
 * handleTeamInfoChange, whose kick, dismiss and leave handlers append (team, type) pairs to a list
 * that handleEvent turns into events afterwards. The helpers read rows through SuperTeamDBHelper,
 * change them, and write back through TeamUpdateHelper with the tag from getSuperTeamTag.
 */
package com.netease.nimlib.superteam.notify;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.team.TeamTalkEvent;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.handler.dispatch.MessageHandlerDispatcher;
import com.netease.nimlib.biz.request.superteam.SuperMemberListRequest;
import com.netease.nimlib.biz.request.team.BaseRequest;
import com.netease.nimlib.database.DatabaseManager;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageCacheManager;
import com.netease.nimlib.session.MessageConverter2;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.session.dispatch.SessionDispatcher;
import com.netease.nimlib.superteam.SuperTeam;
import com.netease.nimlib.superteam.SuperTeamDBHelper;
import com.netease.nimlib.superteam.SuperTeamManager;
import com.netease.nimlib.superteam.SuperTeamMember;
import com.netease.nimlib.superteam.event.SuperTeamTalkEvent;
import com.netease.nimlib.superteam.observer.SuperTeamServiceObserver;
import com.netease.nimlib.team.TeamInfoParser;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.conversation.util.ConversationOnlineSync;
import com.netease.nimlib.v2.notify.ConversationNotifier;
import com.netease.nimlib.v2.notifier.ConversationTeamNotifier;
import com.netease.nimlib.v2.team.TeamUpdateHelper;
import com.netease.nimlib.v2.team.convert.V2TeamConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 超大群综合通知解析器
 */
public class TeamNotifyHandler extends BaseHandler {

    /**
     * Supplies the tag passed to every TeamUpdateHelper and SuperTeamManager call in this handler,
     * so all writes from here carry the same tag as the super-team observer.
     */
    public String getSuperTeamTag() {
        return SuperTeamServiceObserver.TAG;
    }

    /**
     * Processes one event from start to finish. The packet list starts with a single packet, but
     * every later step works on lists, and the cache step may replace that list.
     */
    @Override
    public void handleEvent(final BaseEvent event) {
        // Events that are not team events, or that fail the base-class check, are dropped before
        // any caching, so no cache task is created for them.
        if (!event.isTeamEvent() || !checkEvent(event, "SuperTeamTalkNotifyHandler")) {
            return;
        }

        final PacketHeader header = event.getHeader();
        // Without a header, the sequence number handed to the report calls is 0.
        final long seqNo = header != null ? header.getSeqNo() : 0;
        final int source = event.getSource();
        // Taken with the monotonic clock and handed to every report call below, so all reports
        // measure from the same moment.
        final long handleStart = SystemClock.elapsedRealtime();

        final List<PushPacket> originPackets = new ArrayList<>();
        TeamTalkEvent superTeamTalkEvent = (SuperTeamTalkEvent) event;
        originPackets.add(superTeamTalkEvent.getPacket());

        // 缓存包
        MessageCacheManager cacheManager = null;
        MessageCacheManager.CacheResult cacheResult = null;
        List<PushPacket> packets = originPackets;
        // When the packets are cacheable, the cache result replaces the packet list. From then on
        // the result must be closed with buildUpdates, dispatch and cancelSessionTask on every
        // exit path, which the flag and the finally block below guarantee.
        if (MessageCacheManager.isCacheable(packets)) {
            cacheManager = MessageCacheManager.getInstance();
            cacheResult = cacheManager.cachePackets(packets, true);
            packets = cacheResult.getMessages();
        }

        if (!packets.isEmpty()) {
            // Set just before the normal cached dispatch, so the finally block does not build,
            // dispatch and cancel a second time.
            boolean updatedAfterCache = false;
            try {
                ArrayList<IMMessageImpl> messages = new ArrayList<>();
                ArrayList<PushPacket> msgPackets = new ArrayList<>();
                // messages and msgPackets are filled together and stay index-aligned, so message i
                // came from packet i. Both later index loops depend on this; packets that fail to
                // convert are left out of both lists.
                for (PushPacket packet : packets) {
                    IMMessageImpl message = MessageConverter2.convert(packet, false, getCurrentAccount());
                    if (message == null) {
                        Logger2.warn("SuperTeamTalkNotifyHandler toMessage null");
                        continue;
                    }
                    message.setMessageSource(1);
                    messages.add(message);
                    msgPackets.add(packet);
                }

                // Returning here still runs the finally block, which closes any cache result with
                // the plain buildUpdates overload.
                if (messages.isEmpty()) {
                    return;
                }

                // The ignore check runs over every converted message. Only ignoreResult.messages
                // is saved and later reported as new; the ignored part is reported separately
                // further down.
                MessageIgnoreChecker.Result ignoreResult =
                        MessageIgnoreChecker.check(messages, MessageIgnoreChecker.collectIds(messages));
                MsgDBHelper.saveMessages(ignoreResult.messages);
                // Marks the whole packet list as handled, including packets whose conversion
                // failed.
                MessageIgnoreChecker.markPacketsHandled(packets);

                // team info notification and others
                List<Pair<SuperTeam, NotificationType>> notifications = new ArrayList<>();
                // Loops over every converted message, not only the saved ones, so team and member
                // changes from a notification are applied even when the message itself was
                // ignored.
                for (int i = 0; i < messages.size(); i++) {
                    IMMessageImpl message = messages.get(i);
                    PushPacket packet = msgPackets.get(i);
                    if (message.getMsgType() == MsgTypeEnum.notification) {
                        // Notification packets go through processOnlineSync; all other packets go
                        // through dispatchOnlineSync.
                        ConversationOnlineSync.processOnlineSync(header, packet);
                        Logger2.debug(
                                "SuperTeamTalkNotifyHandler",
                                "notification message, process team info and user info start,uuid = " + message.getUuid());
                        MessageIgnoreChecker.checkMessage(message);

                        // For the same message, member-table changes run before team-level
                        // changes. The boolean that handleTeamInfoChange returns is not used here;
                        // only the pairs it adds to notifications matter.
                        handleMemberChanged(message);

                        handleTeamInfoChange(message, notifications);

                        Logger2.debug("SuperTeamTalkNotifyHandler",
                                "notification message, process team info and user info end,uuid = " + message.getUuid());
                    } else {
                        ConversationOnlineSync.dispatchOnlineSync(header, packet);
                    }
                }

                // Report saved messages
                if (ignoreResult.hasNewMessages()) {
                    // Taken from the full packet list, including packets that did not convert.
                    final String firstContent = extractFirstContent(packets);
                    for (IMMessageImpl msg : ignoreResult.messages) {
                        ReportManager.getInstance().reportMessage(msg, seqNo, source, handleStart, getCurrentAccount());
                    }

                    // build sessionInfo, notify UI sync
                    SessionInfo sessionInfo = MessageConverter2.buildSession(
                            ignoreResult.messages, firstContent);
                    EventDispatcher.dispatchSessionInfo(sessionInfo);
                    // A conversation update needs a non-null session and the conversation feature
                    // turned on. The latest message is read back from the database, so it already
                    // includes the messages saved above.
                    if (sessionInfo != null && SdkConfig.isConversationEnabled()) {
                        IMMessageImpl latestMessage = MsgDBHelper.queryLatestSessionUpdateMessage(
                                sessionInfo.getContactId(), sessionInfo.getSessionType().getValue());
                        ConversationUpdate conversationUpdate = ConversationCache.getInstance().buildUpdate(sessionInfo, latestMessage);
                        if (conversationUpdate != null) {
                            // A new session is announced as created; an existing one is sent as a
                            // one-item updated list.
                            if (sessionInfo.isNewSession()) {
                                ConversationNotifier.notifyCreated(conversationUpdate);
                            } else {
                                ConversationNotifier.notifyUpdated(Collections.singletonList(conversationUpdate));
                            }
                        }
                    }
                }

                // Report ignored batch
                if (ignoreResult.hasIgnored()) {
                    // Ignored messages are reported as one batch with the same sequence number and
                    // start time, then handed to removeIgnored.
                    ReportManager.getInstance().reportAll(ignoreResult.ignored, seqNo, source, handleStart);
                    MessageIgnoreChecker.removeIgnored(ignoreResult.ignored);
                }

                // V2 team event notification
                if (notifications.size() > 0) {
                    // Every pair gets notifyTeamRemove, whatever its type; the V2 conversation
                    // events below follow only when conversations are enabled. Pairs are added
                    // only by a dismiss, a kick that includes the current account, or the current
                    // account leaving.
                    for (Pair<SuperTeam, NotificationType> pair : notifications) {
                        SuperTeamServiceObserver.notifyTeamRemove(pair.first);
                        if (!SdkConfig.isConversationEnabled()) {
                            continue;
                        }

                        if (pair.second == NotificationType.SUPER_TEAM_DISMISS) {
                            ConversationTeamNotifier.notifyTeamDismiss(V2TeamConverter.convert(pair.first));
                        } else if (pair.second == NotificationType.SUPER_TEAM_LEAVE) {
                            // Leave and kick share notifyTeamMemberChange; leave passes false here
                            // and kick passes true on the next branch.
                            ConversationTeamNotifier.notifyTeamMemberChange(V2TeamConverter.convert(pair.first), false);
                        } else if (pair.second == NotificationType.SUPER_TEAM_KICK) {
                            ConversationTeamNotifier.notifyTeamMemberChange(V2TeamConverter.convert(pair.first), true);
                        }
                    }
                }

                // Handle cache updates for messages that were not ignored
                if (cacheResult != null) {
                    // An identity-based set, so lookups compare object references and not any
                    // equals override on IMMessageImpl. Despite its name, it holds the saved
                    // messages from ignoreResult.messages.
                    Set<IMMessageImpl> ignoredSet = Collections.newSetFromMap(new IdentityHashMap<IMMessageImpl, Boolean>());
                    ignoredSet.addAll(ignoreResult.messages);

                    HashSet<String> processedIds = new HashSet<>();
                    ArrayList<PushPacket> remainingPackets = new ArrayList<>();
                    // Collects the uuid and source packet of each saved message. For example,
                    // three messages with the second one ignored give two ids and the first and
                    // third packets.
                    for (int i = 0; i < messages.size(); i++) {
                        if (ignoredSet.contains(messages.get(i))) {
                            IMMessageImpl msg = messages.get(i);
                            processedIds.add(msg.getUuid());
                            remainingPackets.add(msgPackets.get(i));
                        }
                    }
                    // The flag is set before dispatch, so the finally block run by this return
                    // sees it as true and does nothing, even if dispatch or the cancel throws.
                    List<MessageCacheManager.Update> updates = cacheManager.buildUpdates(cacheResult, processedIds, remainingPackets);
                    updatedAfterCache = true;
                    MessageHandlerDispatcher.dispatch(updates);
                    cancelSessionTask(cacheResult);
                    return;
                }
            } finally {
                // Reached with the flag unset when no message converted or when an exception
                // escaped before the cached dispatch; updates are then built from the cache result
                // alone, without processed ids.
                if (cacheResult != null && !updatedAfterCache) {
                    List<MessageCacheManager.Update> updates = cacheManager.buildUpdates(cacheResult);
                    MessageHandlerDispatcher.dispatch(updates);
                    cancelSessionTask(cacheResult);
                }
            }
        } else if (cacheResult != null) {
            // The cache kept no packets, so there is nothing to dispatch, but the cache task is
            // still cancelled.
            cancelSessionTask(cacheResult);
        }
    }

    /**
     * Only a positive task id is passed to CorruptionStore.cancelTask; an id of 0 or below is left
     * alone.
     */
    private static void cancelSessionTask(MessageCacheManager.CacheResult result) {
        long taskId = result.getTaskId();
        if (taskId > 0) {
            CorruptionStore.cancelTask(taskId);
        }
    }

    /**
     * Returns field 6 of the first packet where that field is non-empty. If no packet has one, the
     * result is the last packet's value (null or empty); for an empty list it is null.
     */
    public String extractFirstContent(List<PushPacket> packets) {
        String res = null;
        for (PushPacket packet : packets) {
            // 从自己的包里拿
            res = packet.getFieldValue(6);
            if (!TextUtils.isEmpty(res)) {
                break;
            }
        }

        return res;
    }

    /**
     * Forwards a member removal to TeamUpdateHelper with the super-team tag; handleMemberChanged
     * passes the sender as account and the attachment targets as flag.
     */
    public void notifyMemberUpdate(String tid, String account, ArrayList<String> flag) {
        TeamUpdateHelper.updateMembersRemoved(tid, account, flag, getSuperTeamTag(), true);
    }

    /**
     * Applies a notification's effect to member rows. The attachment classes are tested in the
     * order written and the first match wins, and each matching branch first moves the team's
     * member time tag to the message time. Any other attachment is only logged.
     */
    public void handleMemberChanged(IMMessageImpl message) {
        final String tid = message.getSessionId();
        final long ts = message.getTime();
        if (message.getAttachment() instanceof LeaveTeamAttachment) {
            Logger2.debug("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach = LeaveTeamAttachment");
            SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
            TeamUpdateHelper.updateMemberLeave(tid, message.getFromAccount(), getSuperTeamTag(), true);
        } else if (message.getAttachment() instanceof MuteMemberAttachment) {
            Logger2.debug("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach = MuteMemberAttachment");
            MuteMemberAttachment muteMember = (MuteMemberAttachment) message.getAttachment();
            SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
            TeamUpdateHelper.updateMuteMembers(tid, muteMember.getTargets(), muteMember.isMute(), getSuperTeamTag(), true);
        } else if (message.getAttachment() instanceof MemberChangeAttachment) {
            // update member timetag
            SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
            MemberChangeAttachment attachment = (MemberChangeAttachment) message.getAttachment();
            Logger2.debug("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attachment type = " + attachment.getType());
            // 按 NotificationType 的 ordinal 分支
            switch (attachment.getType().ordinal()) {
                // Because the cases are ordinals, inserting or reordering constants in the
                // NotificationType enum changes which branch runs for a given type.
                case 41:
                    // 离开
                    notifyMemberUpdate(tid, message.getFromAccount(), attachment.getTargets());
                    break;
                case 40:
                // Both cases add every target as a member, with the message sender recorded as
                // inviter.
                case 49: {
                    // 邀请
                    handleMembersJoin(tid, ts, attachment, message.getFromAccount());
                }
                break;
                case 45: {
                    // The sender's row is demoted to Normal and the first target's row is promoted
                    // to Owner. Either one is skipped when it has no stored row, and both are
                    // written in one updateMembers call.
                    ArrayList<SuperTeamMember> members = new ArrayList<>();
                    SuperTeamMember oldOwner = SuperTeamDBHelper.queryTeamMember(tid, message.getFromAccount());
                    if (oldOwner != null) {
                        oldOwner.setType(TeamMemberType.Normal);
                        members.add(oldOwner);
                    }

                    SuperTeamMember newOwner = SuperTeamDBHelper.queryTeamMember(tid, attachment.getTargets().get(0));
                    if (newOwner != null) {
                        newOwner.setType(TeamMemberType.Owner);
                        members.add(newOwner);
                    }
                    TeamUpdateHelper.updateMembers(members, getSuperTeamTag(), false, true);
                }
                break;
                // Targets become Manager here and Normal in the next case; both go through
                // updateMemberTypes.
                case 46: {
                    updateMemberTypes(tid, attachment.getTargets(), TeamMemberType.Manager);
                }
                break;
                case 47: {
                    updateMemberTypes(tid, attachment.getTargets(), TeamMemberType.Normal);
                }
                break;
                // Here the sender is the joining account, and the first target, if there is one,
                // becomes its inviter. With a null or empty target list the inviter is null.
                case 50: {
                    ArrayList<String> accounts = attachment.getTargets();
                    String who = accounts != null && accounts.size() > 0 ? accounts.get(0) : null;
                    joinMember(tid, ts, message.getFromAccount(), who);
                }
                break;
                default:
                    break;
            }
        } else {
            Logger2.debug("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach is not instanceof MemberChangeAttachment");
        }
    }

    /**
     * Applies team-level effects and fills notifications. It returns true only for a dismiss or a
     * kick that includes the current account; every other type, and a missing attachment, return
     * false.
     */
    public boolean handleTeamInfoChange(IMMessageImpl message, List<Pair<SuperTeam, NotificationType>> notifications) {
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        if (attachment == null) {
            Logger2.debug("SuperTeamTalkNotifyHandler", "handleTeamInfoChange, attachment == null");
            return false;
        }

        Logger2.debug("SuperTeamTalkNotifyHandler", "handleTeamInfoChange, attachment type = " + attachment.getType());
        switch (attachment.getType()) {
            case SUPER_TEAM_INVITE:
                // do not break
            case SUPER_TEAM_APPLY_PASS: {
                MemberChangeAttachment mac = (MemberChangeAttachment) message.getAttachment();
                // 自己被加入到群时 插入群信息
                boolean isSelfJoin = mac.getTargets() != null && mac.getTargets().contains(getCurrentAccount());
                saveTeamInfo(message, isSelfJoin);
            }
            break;
            case SUPER_TEAM_UPDATE_T_INFO: {
                handleTeamInfoUpdate(message);
            }
            break;
            case SUPER_TEAM_KICK: {
                // handleKick's own result is returned, so a kick that removes only other members
                // gives false.
                return handleKick(message, notifications);
            }
            case SUPER_TEAM_DISMISS: {
                handleDismiss(message, notifications);
                return true;
            }
            case SUPER_TEAM_LEAVE: {
                handleLeave(message, notifications);
            }
            break;
            case SUPER_TEAM_CHANGE_OWNER: {
                handleOwnerChange(message);
            }
            break;
            case SUPER_TEAM_INVITE_ACCEPT: {
                handleMemberJoin(message);
            }
            break;
            default:
                break;
        }

        return false;
    }

    /**
     * If the current account is among the targets, the team is marked invalid and its session
     * refreshed. The stored count is cut by the number of targets and written with the last flag
     * false, and a KICK pair is queued. It returns true even when no team row exists.
     */
    public boolean handleKick(IMMessageImpl message, List<Pair<SuperTeam, NotificationType>> notifications) {
        final String tid = message.getSessionId();
        MemberChangeAttachment attachChange = (MemberChangeAttachment) message.getAttachment();
        ArrayList<String> targets = attachChange.getTargets();
        // The loop returns on the first match, so the shared update below runs only when the
        // current account is not a target. That update cuts the count the same way, for example
        // from 100 to 97 for three targets, and writes with the flag true.
        for (String each : targets) {
            if (each.equals(getCurrentAccount())) {
                // 被踢了
                SuperTeamManager.setTeamValid(tid, false);
                SessionDispatcher.getInstance().updateSession(tid, SessionTypeEnum.SUPER_TEAM);
                SuperTeam team = SuperTeamDBHelper.querySuperTeam(tid);
                if (team != null) {
                    team.setMemberCount(team.getMemberCount() - attachChange.getTargets().size());
                    team.setUpdateTime(message.getTime());
                    TeamUpdateHelper.updateTeamInfo(team, getSuperTeamTag(), false);
                    if (notifications != null) {
                        notifications.add(new Pair<>(team, NotificationType.SUPER_TEAM_KICK));
                    }
                }
                return true;
            }
        }

        SuperTeam team = SuperTeamDBHelper.querySuperTeam(tid);
        if (team != null) {
            team.setMemberCount(team.getMemberCount() - attachChange.getTargets().size());
            team.setUpdateTime(message.getTime());
            TeamUpdateHelper.updateTeamInfo(team, getSuperTeamTag(), true);
        }

        return false;
    }

    /**
     * The team is marked invalid and its session refreshed before the row is read again, so the
     * pair carries the row as stored after setTeamValid. Nothing happens when the team is not in
     * the database.
     */
    public void handleDismiss(IMMessageImpl message, List<Pair<SuperTeam, NotificationType>> notifications) {
        SuperTeam dismissTeam = SuperTeamDBHelper.querySuperTeam(message.getSessionId());
        if (dismissTeam != null) {
            SuperTeamManager.setTeamValid(dismissTeam.getId(), false);
            SessionDispatcher.getInstance().updateSession(message.getSessionId(), SessionTypeEnum.SUPER_TEAM);
            SuperTeam team = SuperTeamDBHelper.querySuperTeam(dismissTeam.getId());
            if (notifications != null) {
                notifications.add(new Pair<>(team, NotificationType.SUPER_TEAM_DISMISS));
            }
        }
    }

    /**
     * 有人退出 包括自己 这条通知自己也会受到
     */
    public void handleLeave(IMMessageImpl message, List<Pair<SuperTeam, NotificationType>> notifications) {
        // Team data parsed from the notification is preferred and used as-is. Only the database
        // fallback decrements the member count by one, for example from 50 to 49.
        SuperTeam team = parseTeamFromNotify(message, null);
        final String tid = message.getSessionId();
        if (team == null) {
            // 直接更新 member count
            team = SuperTeamDBHelper.querySuperTeam(tid);
            if (team != null) {
                team.setMemberCount(team.getMemberCount() - 1);
                team.setUpdateTime(message.getTime());
            }
        }

        if (team != null) {
            // When the current account left, the handler updates the team tag, refreshes the
            // session, marks the team invalid and re-reads the row for the LEAVE pair. When
            // another member left, it only writes the team row and refreshes the session.
            if (message.getFromAccount().equals(getCurrentAccount())) {
                // 自己离开了群
                SuperTeamManager.updateTeamTag(team, getSuperTeamTag());
                SessionDispatcher.getInstance().updateSession(tid, SessionTypeEnum.SUPER_TEAM);
                SuperTeamManager.setTeamValid(team.getId(), false);
                SuperTeam updateTeam = SuperTeamDBHelper.querySuperTeam(team.getId());
                if (notifications != null) {
                    notifications.add(new Pair<>(updateTeam, NotificationType.SUPER_TEAM_LEAVE));
                }
            } else {
                TeamUpdateHelper.updateTeamInfo(team, getSuperTeamTag(), true);
                SessionDispatcher.getInstance().updateSession(tid, SessionTypeEnum.SUPER_TEAM);
            }
        }
    }

    /**
     * 成员加入处理
     * 1. 可能自己加入
     * 2. 可能是别人加入
     */
    public void handleMemberJoin(IMMessageImpl message) {
        // When someone else joins, the stored count goes up by one, for example from 20 to 21, and
        // the row is written; the lookup uses the database's current account. When the sender is
        // the current account, the whole team info is inserted from the notification.
        if (!message.getFromAccount().equals(getCurrentAccount())) {
            SuperTeam team = SuperTeamDBHelper.queryTeam(message.getSessionId(), DatabaseManager.getCurrentAccount());
            if (team != null) {
                team.setMemberCount(team.getMemberCount() + 1);
                team.setUpdateTime(message.getTime());
                TeamUpdateHelper.updateTeamInfo(team, getSuperTeamTag(), true);
            }
        } else {
            // 自己加入到群
            saveTeamInfo(message, true);
        }
    }

    public void handleOwnerChange(IMMessageImpl message) {
        // Without parseable team data, the database row gets the first target as owner, the
        // message time and status 1. Either way, the row is written only when the message has an
        // attachment.
        SuperTeam changeTeam = parseTeamFromNotify(message, null);
        if (changeTeam == null) {
            changeTeam = SuperTeamDBHelper.querySuperTeam(message.getSessionId());
            if (changeTeam != null && message.getAttachment() != null) {
                changeTeam.setOwner(((MemberChangeAttachment) message.getAttachment()).getTargets().get(0));
                changeTeam.setUpdateTime(message.getTime());
                changeTeam.setStatus(1);
            }
        }

        if (changeTeam != null && message.getAttachment() != null) {
            TeamUpdateHelper.updateTeamInfo(changeTeam, getSuperTeamTag(), true);
        }
    }

    public void handleTeamInfoUpdate(IMMessageImpl message) {
        // Reads data.tinfo from the raw attachment JSON and updates the team by session id. A
        // missing key or bad JSON is logged and the update is skipped.
        String json = message.getAttachStr(false);
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            JSONObject tinfo = data.getJSONObject("tinfo");
            TeamUpdateHelper.updateTeamInfoById(message.getSessionId(), SuperTeamManager.parseTeamJson(tinfo), getSuperTeamTag(), true);
        } catch (Exception e) {
            Logger2.debug("team", "update team info by notify error: " + e.getMessage());
        }
    }

    /**
     * Null accounts do nothing. Accounts with no stored member row are skipped, yet updateMembers
     * is still called, possibly with an empty list.
     */
    private void updateMemberTypes(String tid, List<String> accounts, TeamMemberType type) {
        if (accounts == null) {
            return;
        }

        ArrayList<SuperTeamMember> updatedMembers = new ArrayList<>(accounts.size());
        for (String account : accounts) {
            SuperTeamMember member = SuperTeamDBHelper.queryTeamMember(tid, account);
            if (member != null) {
                member.setType(type);
                updatedMembers.add(member);
            }
        }

        TeamUpdateHelper.updateMembers(updatedMembers, getSuperTeamTag(), false, true);
    }

    /**
     * A stored member still in the team is written unchanged. A missing member is created, and one
     * no longer in the team is re-initialised, both with join and update time ts.
     */
    private void joinMember(String tid, long ts, String account, String inviter) {
        ArrayList<SuperTeamMember> inMembers = new ArrayList<>();
        SuperTeamMember member = SuperTeamDBHelper.queryTeamMember(tid, account);
        if (member == null) {
            member = createTeamMember(tid, ts, account, inviter);
        } else {
            if (!member.isInTeam()) {
                member = initTeamMember(member, tid, ts, account, inviter);
            }
        }

        inMembers.add(member);
        TeamUpdateHelper.updateMembersWithTime(inMembers, getSuperTeamTag(), ts);
    }

    /**
     * Looks up all targets in one database query keyed by account, then builds one member per
     * target with the same create-or-reinitialise rule as joinMember. The written list follows the
     * order of targets.
     */
    private void handleMembersJoin(String tid, long ts, MemberChangeAttachment attachment, String invitor) {
        ArrayList<SuperTeamMember> members = new ArrayList<>();
        ArrayList<String> targets = attachment.getTargets();
        Map<String, SuperTeamMember> memberMap = new HashMap<>();
        List<SuperTeamMember> dbMembers = SuperTeamDBHelper.queryMemberByIds(tid, targets);
        for (SuperTeamMember each : dbMembers) {
            memberMap.put(each.getAccount(), each);
        }

        for (String account : targets) {
            SuperTeamMember member = memberMap.get(account);
            if (member == null) {
                member = createTeamMember(tid, ts, account, invitor);
            } else {
                if (!member.isInTeam()) {
                    member = initTeamMember(member, tid, ts, account, invitor);
                }
            }

            members.add(member);
        }

        TeamUpdateHelper.updateMembersWithTime(members, getSuperTeamTag(), ts);
    }

    /**
     * Starts a blank member with only the team and account set, then lets initTeamMember fill in
     * the rest.
     */
    public SuperTeamMember createTeamMember(String teamId, long ts, String account, String invitor) {
        SuperTeamMember member = new SuperTeamMember();
        member.setTeamId(teamId);
        member.setAccount(account);
        return initTeamMember(member, teamId, ts, account, invitor);
    }

    /**
     * Mutates and returns the given member. For the current account, the time tag is reset to 0
     * and a member-list request is sent for the team, with the time tag stored for that team's
     * member list, so the self-join case starts one member sync.
     */
    public SuperTeamMember initTeamMember(SuperTeamMember member, String teamId, long ts, String account, String invitor) {
        member.setType(TeamMemberType.Normal);
        member.setStatus(1);
        member.setJoinTime(ts);
        member.setUpdateTime(ts);
        member.setInviter(invitor);
        // 设置默认的拉取时间 自己加入群的场景 拉取一次群成员
        if (account.equals(getCurrentAccount())) {
            member.setTimeTag(0L);
            Logger2.debug("SuperTeamTalkNotifyHandler", "add self to team, start GetSuperMemberListRequest,account = " + account);
            BaseRequest request = new SuperMemberListRequest();
            request.setTeamId(teamId);
            request.setTimeTag(CorruptionStore.getMemberListTag(teamId));
            BizManager.getInstance().send(request);
        }
        return member;
    }

    /**
     * Builds the team from data.tinfo through parseTeamJson and fromJson, then sets status 1 and
     * the message time. It inserts or updates depending on toInsert, then fills in conversation
     * data for that team. Any parse or write exception is logged and the remaining steps are
     * skipped.
     */
    public void saveTeamInfo(IMMessageImpl message, boolean toInsert) {
        // 从通知中解析群信息并存储
        String json = message.getAttachStr(false);
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            JSONObject tinfo = data.getJSONObject("tinfo");
            SuperTeam team = SuperTeam.fromJson(SuperTeamManager.parseTeamJson(tinfo));
            team.setStatus(1);
            team.setUpdateTime(message.getTime());
            // 保存群信息
            if (toInsert) {
                TeamUpdateHelper.insertTeamInfo(team, getSuperTeamTag(), true);
            } else {
                TeamUpdateHelper.updateTeamInfo(team, getSuperTeamTag(), true);
            }
            V2ConversationDBHelper.getInstance().completeDataBySuperTeam(team, false);
        } catch (Exception r) {
            Logger2.debug("team", "save team info by notify error: " + r.getMessage());
        }
    }

    /**
     * Returns null when the attachment JSON lacks data.tinfo or fails to parse, and the callers
     * then fall back on the database row. Both callers here pass a null tag.
     */
    private SuperTeam parseTeamFromNotify(IMMessageImpl message, String tag) {
        SuperTeam team = null;
        String json = message.getAttachStr(false);
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            JSONObject tinfo = data.getJSONObject("tinfo");
            team = SuperTeamManager.buildTeam(message.getSessionId(), TeamInfoParser.parseTeam(tinfo), tag, false);
        } catch (Exception r) {
            Logger2.debug("team", "update team info by notify error: " + r.getMessage());
        }

        return team;
    }
}
