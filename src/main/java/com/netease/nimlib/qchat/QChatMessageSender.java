/*
 * Sends QChat messages, uploading a file attachment first when it has no URL yet. sendMessage and
 * sendMessageAsync mark the message as sending and call uploadAttachmentIfNeeded. When an upload
 * starts, its success callback stores the URL and calls sendMessageImmediately; otherwise the send
 * request is dispatched at once. Before uploading, a missing extension is guessed and a missing
 * MD5 is computed, which also copies the file to an MD5-named cache path. The upload task is
 * registered in StreamCache under the message UUID. A failure or cancel marks the message failed,
 * notifies observers, updates QChatMessageCache and answers the context.
 */
package com.netease.nimlib.qchat;

import android.text.TextUtils;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.FileMd5;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.argcheck.storage.PathResolver;
import com.netease.nimlib.argcheck.storage.PathType;
import com.netease.nimlib.biz.option.RequestOption;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.media.cache.ImageCache;
import com.netease.nimlib.net.transfer.upload.UploadCallback;
import com.netease.nimlib.net.transfer.upload.UploadManager;
import com.netease.nimlib.qchat.cache.QChatMessageCache;
import com.netease.nimlib.qchat.protocol.request.QChatSendRequest;
import com.netease.nimlib.qchat.core.QChatSession;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;
import com.netease.nimlib.sdk.qchat.param.QChatSendMessageParam;
import com.netease.nimlib.sdk.util.UriUtils;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.task.RequestContext;

import java.io.File;

public class QChatMessageSender {

    /***************************************************************************
     * 消息发送
     ***************************************************************************/

    /**
     * 在发送一条消息时上传附件
     */
    public static void sendMessage(QChatSendMessageParam param, final RequestContext context) {
        // This differs from sendMessageAsync only in building the message from the param object.
        final QChatMessage message = param.toQChatMessage();
        message.setStatus(MsgStatusEnum.sending);

        if (uploadAttachmentIfNeeded(message, context)) {
            // 附件上传分支，在上传完成后会触发实际的消息发送
            return;
        }

        // 附件已上传完成，直接发送消息
        enqueueSendTask(message, context);
    }

    /**
     * This skips both the sending status and the upload check, so the message must already hold
     * any attachment URL; the upload success path relies on this.
     */
    public static void sendMessageImmediately(QChatMessage message, final RequestContext context) {
        enqueueSendTask(message, context);
    }

    /**
     * The caller's context travels on the QChatSendRequest, which submitTask dispatches.
     */
    private static void enqueueSendTask(QChatMessage message, RequestContext context) {
        BaseRequest request = new QChatSendRequest(message);
        request.setContext(context);
        submitTask(request);
    }

    // 有未上传的文件附件时发起上传并返回true，否则返回false
    private static boolean uploadAttachmentIfNeeded(final QChatMessage message, final RequestContext context) {
        MsgAttachment msgAttachment = message.getAttachment();
        if (!(msgAttachment instanceof FileAttachment)) {
            return false;
        }
        FileAttachment attachment = (FileAttachment) msgAttachment;
        // 已经上传，无需进行处理
        if (!TextUtils.isEmpty(attachment.getUrl())) {
            return false;
        }
        // The attach status is set here without an observer notification, before extension and MD5
        // work.
        message.setAttachStatus(AttachStatusEnum.transferring);
        // guessExtension only knows image and video types; other attachments keep an empty
        // extension.
        if (TextUtils.isEmpty(attachment.getExtension())) {
            attachment.setExtension(guessExtension(attachment));
        }

        // calculateMd5 also repoints the attachment path to the cache copy, so the upload reads
        // that copy.
        if (TextUtils.isEmpty(attachment.getMd5())) {
            calculateMd5(message);
        }

        uploadFile(message, context);
        return true;
    }

    private static void uploadFile(final QChatMessage message, final RequestContext context) {
        final FileAttachment attachment = (FileAttachment) message.getAttachment();
        UploadManager uploadManager = UploadManager.getInstance();
        final String uuid = message.getUuid();
        // The task returned by upload is registered in StreamCache under the UUID once this call
        // returns.
        UploadManager.UploadTask task = uploadManager.upload(attachment, context, new UploadCallback<RequestContext>() {

            // Set when a progress call reports byteSent equal to byteTotal, for example 1000 of
            // 1000. onSuccess then skips its own 100% report, so observers get the final progress
            // only once.
            private boolean complete;

            @Override
            public void onProgress(RequestContext tag, long byteSent, long byteTotal) {
                if (byteSent == byteTotal) {
                    complete = true;
                }
                QChatObserverNotifier.observeAttachmentProgress(uuid, byteSent, byteTotal);
            }

            @Override
            public void onSuccess(RequestContext tag, String url) {
                if (!complete) {
                    QChatObserverNotifier.observeAttachmentProgress(uuid, attachment.getSize(), attachment.getSize());
                }
                // The URL is stored before resending so the QChatSendRequest built next carries
                // it.
                attachment.setUrl(url);
                message.setAttachment(attachment);
                message.setAttachStatus(AttachStatusEnum.transferred);
                sendMessageImmediately(message, context);
            }

            @Override
            public void onFail(RequestContext tag, int responseCode, HAvailableFCSErrorCode fcsException, String errorMessage, Throwable error) {
                // Failure clears both StreamCache entries, marks the message fail with server
                // status -1 and attach status fail, publishes and caches it, and answers 7 when a
                // context exists.
                StreamCache.getInstance().removeTransfer(uuid);
                StreamCache.getInstance().removeCache(uuid);
                message.setStatus(MsgStatusEnum.fail);
                message.setServerStatus(-1);
                message.setAttachStatus(AttachStatusEnum.fail);
                QChatObserverNotifier.observeMessageStatusChange(message);
                QChatMessageCache.update(message);
                if (tag != null) {
                    tag.createResponse(7).send();
                }
            }

            @Override
            public void onCancel(RequestContext tag) {
                // Cancel mirrors failure except that the attach status is cancel and the response
                // code is 400.
                StreamCache.getInstance().removeTransfer(uuid);
                StreamCache.getInstance().removeCache(uuid);
                message.setStatus(MsgStatusEnum.fail);
                message.setServerStatus(-1);
                message.setAttachStatus(AttachStatusEnum.cancel);
                QChatObserverNotifier.observeMessageStatusChange(message);
                QChatMessageCache.update(message);
                if (tag != null) {
                    tag.createResponse(400).send();
                }
            }
        });
        StreamCache.getInstance().putTask(uuid, task);
    }


    /**
     * 发送消息，有附件时先上传附件
     */
    public static void sendMessageAsync(QChatMessage message, RequestContext context) {
        // presend
        message.setStatus(MsgStatusEnum.sending);
        if (uploadAttachmentIfNeeded(message, context)) {
            // 附件上传分支，在上传完成后会触发实际的消息发送
            return;
        }
        enqueueSendTask(message, context);
    }

    /**
     * Every send is dispatched under the fixed session id "Default_QChat_Id" with default options.
     */
    private static void submitTask(BaseRequest request) {
        QChatLegacyCore.getActiveCore().dispatch(new QChatSession("Default_QChat_Id", request, RequestOption.DEFAULT));
    }

    /**
     * 计算附件MD5，并将文件复制到以MD5命名的缓存路径
     */
    public static void calculateMd5(QChatMessage message) {
        // A null attachment is logged and leaves the message untouched.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment == null) {
            Logger2.d("QChatMessageSender", "calculateMd5 FileAttachment == null");
            return;
        }
        String fileExtension = attachment.getExtension();
        String fileMD5 = null;

        // A Uri takes precedence over a path. When neither is set, the MD5 stays null and the
        // cache path is built from null.
        if (attachment.getUri() != null) {
            fileMD5 = FileMd5.getMd5FromUri(SdkConfig.getContext(), attachment.getUri());
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = UriUtils.getFileExtensionFromUri(SdkConfig.getContext(), attachment.getUri());
            }
        } else if (!TextUtils.isEmpty(attachment.getPath())) {
            fileMD5 = FileMd5.getMd5FromPath(attachment.getPath());
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = StringUtils.getFileExtension(attachment.getPath());
            }
        }
        attachment.setMd5(fileMD5);
        // The cache folder type follows the attachment class, defaulting to file.
        PathType pathType = PathType.TYPE_FILE;
        if (attachment instanceof AudioAttachment) {
            pathType = PathType.TYPE_AUDIO;
        } else if (attachment instanceof ImageAttachment) {
            pathType = PathType.TYPE_IMAGE;
        } else if (attachment instanceof VideoAttachment) {
            pathType = PathType.TYPE_VIDEO;
        }
        // The cache path is the MD5 resolved for the type plus "." and the extension. For example,
        // an image with MD5 "abc" and extension "png" becomes resolve("abc", TYPE_IMAGE) + ".png".
        String md5CachePath = PathResolver.resolve(fileMD5, pathType) + "." + fileExtension;
        boolean hasCacheFile = ImageCache.exists(md5CachePath);
        // The size is re-read only when a new copy is written. An existing cache file keeps the
        // attachment's earlier size, but the path is switched to the cache path in both cases.
        if (!hasCacheFile) {
            if (attachment.getUri() != null) {
                ImageCache.saveUri(SdkConfig.getContext(), attachment.getUri(), md5CachePath);
            } else if (!TextUtils.isEmpty(attachment.getPath())) {
                ImageCache.copyFile(attachment.getPath(), md5CachePath);
            }
            File file = new File(md5CachePath);
            attachment.setSize(file.length());
        }
        attachment.setPath(md5CachePath);
    }

    /**
     * 根据附件类型推测文件后缀
     */
    public static String guessExtension(FileAttachment attachment) {
        // Every type other than image and video gets an empty string.
        String extension = "";
        if (attachment instanceof ImageAttachment) {
            extension = "jpg";
        } else if (attachment instanceof VideoAttachment) {
            extension = "mp4";
        }
        return extension;
    }
}
