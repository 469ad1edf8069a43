/*
 * A friend add application: who applied to whom, who acted on it last, the postscript, where it
 * stands and when. As the server sends it: tag 1 the applicant, 2 the recipient, 3 the operator,
 * 4 the postscript, 5 the status, 6 the time, 7 1 when read.
 */
package com.netease.nimlib.v2.friend.model;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationStatus;

/**
 * Every field is final and set once in the constructor, so an application never changes after it
 * is built.
 */
public class FriendAddApplication {

    private final String applicantAccountId;
    private final String recipientAccountId;
    private final String operatorAccountId;
    private final String postscript;
    private final V2NIMFriendAddApplicationStatus status;
    private final long timestamp;
    /**
     * True only when tag 7 is exactly 1, so a value of 0 or 2 gives false.
     */
    private final boolean read;
    /**
     * fromPacket reads no tag for this field and always leaves it null.
     */
    private final String serverExtension;
    /**
     * fromPacket always sets this to -1.
     */
    private final long recordId;

    /**
     * Stores each argument exactly as given, with no null or range checks.
     */
    public FriendAddApplication(String applicantAccountId, String recipientAccountId, String operatorAccountId,
                                String postscript, V2NIMFriendAddApplicationStatus status, long timestamp,
                                boolean read, String serverExtension, long recordId) {
        this.applicantAccountId = applicantAccountId;
        this.recipientAccountId = recipientAccountId;
        this.operatorAccountId = operatorAccountId;
        this.postscript = postscript;
        this.status = status;
        this.timestamp = timestamp;
        this.read = read;
        this.serverExtension = serverExtension;
        this.recordId = recordId;
    }

    /**
     * Passes tags 1 to 6 to the first six arguments in that order and maps tag 5 through
     * typeOfValue.
     */
    public static FriendAddApplication fromPacket(PushPacket packet) {
        return new FriendAddApplication(packet.getString(1), packet.getString(2), packet.getString(3),
                packet.getString(4), V2NIMFriendAddApplicationStatus.typeOfValue(packet.getInteger(5)),
                packet.getLong(6), packet.getInteger(7) == 1, null, -1L);
    }

    public String getApplicantAccountId() {
        return applicantAccountId;
    }

    public String getRecipientAccountId() {
        return recipientAccountId;
    }

    public String getOperatorAccountId() {
        return operatorAccountId;
    }

    public String getPostscript() {
        return postscript;
    }

    public V2NIMFriendAddApplicationStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
