/*
 * Server model filled either from a push packet or from a JSON object keyed by the same tag
 * numbers as strings. Both parsers read the same tags: 1 id, 3 to 6 name, icon, custom and owner,
 * 7 member count, 8 and 9 invite and apply modes, 10 valid, 11 and 12 create and update times, 13
 * and 14 channel and category counts, 15 search type, 16 search enable, 17 reorder weight. Missing
 * optional tags leave the field defaults, except valid, which then becomes true. The setters let
 * callers change editable fields after parsing.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.enums.QChatApplyJoinMode;
import com.netease.nimlib.sdk.qchat.enums.QChatInviteMode;
import com.netease.nimlib.sdk.qchat.model.QChatServer;

import org.json.JSONObject;

public class QChatServerImpl implements QChatServer {
    /**
     * 服务器ID
     */
    private long serverId;

    /**
     * 服务器名称
     */
    private String name;

    /**
     * 服务器头像
     */
    private String icon;

    /**
     * 自定义数据
     */
    private String custom;

    /**
     * 拥有者账号
     */
    private String owner;

    /**
     * 服务器成员数
     */
    private int memberNumber;

    /**
     * 邀请加入模式
     */
    private QChatInviteMode inviteMode = QChatInviteMode.AGREE_NEED;

    /**
     * 申请加入模式
     */
    private QChatApplyJoinMode applyMode = QChatApplyJoinMode.AGREE_NEED_NOT;

    /**
     * 是否有效
     */
    private boolean valid;

    /**
     * 是否可搜索
     */
    private boolean searchEnable = true;

    /**
     * 服务器创建时间
     */
    private long createTime;

    /**
     * 服务器最近更新时间
     */
    private long updateTime;

    public QChatServerImpl() {
    }

    /**
     * Returns null for a null packet. Only tags 10, 15, 16 and 17 are guarded by has(): absent,
     * valid and searchEnable become true while searchType and reorderWeight stay null.
     */
    public static QChatServerImpl fromPacket(final PushPacket packet) {
        if (packet == null) {
            return null;
        }
        QChatServerImpl server = new QChatServerImpl();
        server.serverId = packet.getLong(1);
        server.name = packet.getString(3);
        server.icon = packet.getString(4);
        server.custom = packet.getString(5);
        server.owner = packet.getString(6);
        server.memberNumber = packet.getInteger(7);
        server.inviteMode = QChatInviteMode.typeOfValue(packet.getInteger(8));
        server.applyMode = QChatApplyJoinMode.typeOfValue(packet.getInteger(9));
        if (packet.has(10)) {
            // Any nonzero value counts as valid, so 1 or 2 give true and only 0 gives false.
            server.valid = packet.getInteger(10) != 0;
        } else {
            server.valid = true;
        }
        server.createTime = packet.getLong(11);
        server.updateTime = packet.getLong(12);
        server.channelNum = packet.getInteger(13);
        server.channelCategoryNum = packet.getInteger(14);
        // 服务器搜索
        if (packet.has(15)) {
            server.searchType = packet.getInteger(15);
        }
        if (packet.has(16)) {
            server.searchEnable = packet.getInteger(16) != 0;
        } else {
            server.searchEnable = true;
        }
        // 重排权重,未下发时为null
        if (packet.has(17)) {
            server.reorderWeight = packet.getLong(17);
        }
        return server;
    }

    /**
     * Each field is read with getString and parsed in its own try block, so a missing key or bad
     * number skips only that field and keeps its default. A null jsonObject makes every block
     * fail, giving a default server with valid true rather than null as fromPacket returns.
     */
    public static QChatServerImpl fromJson(JSONObject jsonObject) {
        QChatServerImpl server = new QChatServerImpl();
        try {
            server.serverId = Long.parseLong(jsonObject.getString(String.valueOf(1)));
        } catch (Exception ignored){}
        try {
            server.name = jsonObject.getString(String.valueOf(3));
        } catch (Exception ignored){}
        try {
            server.icon = jsonObject.getString(String.valueOf(4));
        } catch (Exception ignored){}
        try {
            server.custom = jsonObject.getString(String.valueOf(5));
        } catch (Exception ignored){}
        try {
            server.owner = jsonObject.getString(String.valueOf(6));
        } catch (Exception ignored){}
        try {
            server.memberNumber = Integer.parseInt(jsonObject.getString(String.valueOf(7)));
        } catch (Exception ignored){}
        try {
            server.inviteMode = QChatInviteMode.typeOfValue(Integer.parseInt(jsonObject.getString(String.valueOf(8))));
        } catch (Exception ignored){}
        try {
            server.applyMode = QChatApplyJoinMode.typeOfValue(Integer.parseInt(jsonObject.getString(String.valueOf(9))));
        } catch (Exception ignored){}
        try {
            // Unlike the other fields, a failure here sets valid to true: a missing or non-numeric
            // tag 10 gives a valid server, and only a value parsing to 0 gives an invalid one.
            server.valid = (Integer.parseInt(jsonObject.getString(String.valueOf(10))) != 0);
        } catch (Exception ignored){
            server.valid = true;
        }
        try {
            server.createTime = Long.parseLong(jsonObject.getString(String.valueOf(11)));
        } catch (Exception ignored){}
        try {
            server.updateTime = Long.parseLong(jsonObject.getString(String.valueOf(12)));
        } catch (Exception ignored){}
        try {
            server.channelNum = Integer.parseInt(jsonObject.getString(String.valueOf(13)));
        } catch (Exception ignored){}
        try {
            server.channelCategoryNum = Integer.parseInt(jsonObject.getString(String.valueOf(14)));
        } catch (Exception ignored){}
        // 服务器搜索
        try {
            String param = jsonObject.getString(String.valueOf(15));
            // An empty value is skipped, leaving searchType null, the same result a failed parse
            // gives.
            if (StringUtils.isNotEmpty((CharSequence) param)) {
                server.searchType = Integer.parseInt(param);
            }
        } catch (Exception ignored){}

        try {
            // A missing or non-numeric tag 16 leaves the initializer value true.
            server.searchEnable = Integer.parseInt(jsonObject.getString(String.valueOf(16))) != 0;
        } catch (Exception ignored){}
        // 重排权重,未下发时为null
        try {
            server.reorderWeight = Long.parseLong(jsonObject.getString(String.valueOf(17)));
        } catch (Exception ignored){}
        return server;
    }

    private int channelNum;
    private int channelCategoryNum;
    /**
     * Boxed so null can mean no search type was sent; getSearchType returns that null unchanged.
     */
    private Integer searchType;
    private Long reorderWeight; // 重排权重,默认为 null

    @Override
    public QChatApplyJoinMode getApplyMode() {
        return applyMode;
    }

    @Override
    public int getChannelCategoryNum() {
        return channelCategoryNum;
    }

    @Override
    public int getChannelNum() {
        return channelNum;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getCustom() {
        return custom;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public QChatInviteMode getInviteMode() {
        return inviteMode;
    }

    @Override
    public int getMemberNumber() {
        return memberNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public Long getReorderWeight() {
        return reorderWeight;
    }

    @Override
    public boolean getSearchEnable() {
        return searchEnable;
    }

    @Override
    public Integer getSearchType() {
        return searchType;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setApplyMode(QChatApplyJoinMode applyMode) {
        this.applyMode = applyMode;
    }

    @Override
    public void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public void setInviteMode(QChatInviteMode inviteMode) {
        this.inviteMode = inviteMode;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSearchEnable(boolean searchEnable) {
        this.searchEnable = searchEnable;
    }

    @Override
    public void setSearchType(Integer searchType) {
        this.searchType = searchType;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "QChatServerImpl{" +
               "serverId=" + serverId +
               ", name='" + name + '\'' +
               ", icon='" + icon + '\'' +
               ", custom='" + custom + '\'' +
               ", owner='" + owner + '\'' +
               ", memberNumber=" + memberNumber +
               ", inviteMode=" + inviteMode +
               ", applyMode=" + applyMode +
               ", valid=" + valid +
               ", createTime=" + createTime +
               ", updateTime=" + updateTime +
               ", channelNum=" + channelNum +
               ", channelCategoryNum=" + channelCategoryNum +
               ", searchType=" + searchType +
               ", searchEnable=" + searchEnable +
               ", reorderWeight=" + reorderWeight +
               '}';
    }
}
