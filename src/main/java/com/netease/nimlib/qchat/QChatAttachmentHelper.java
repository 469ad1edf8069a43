/*
 * Downloads message attachments, either the whole file or an image or video thumbnail, and keeps
 * the message's attach status, StreamCache transfer state and observers in step. Incoming messages
 * and explicit download calls both end in downloadAttachmentWithCallback. It skips files already
 * on disk. Otherwise it starts a download through HighAvailableManager when mix store is enabled,
 * or else through DownloadManager, first fetching a temporary token when the URL or scene key
 * needs one. The listener maps each outcome to an attach status and an optional result code. On
 * finish, fail, cancel or expire it feeds any token in the request URL back as a cached
 * TokenRequest.
 */
package com.netease.nimlib.qchat;

import app.bridge.StringUtils;

import util.BuilderUtil;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.fcs.HighAvailableManager;
import com.netease.nimlib.biz.request.nos.TokenRequest;
import com.netease.nimlib.biz.request.nos.UrlRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.nos.TokenEvent;
import com.netease.nimlib.friend.IndexedFunction;
import com.netease.nimlib.net.transfer.download.DownloadListener;
import com.netease.nimlib.net.transfer.download.DownloadManager;
import com.netease.nimlib.net.transfer.download.DownloadRequest;
import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.qchat.core.QChatSession;
import com.netease.nimlib.report.MessageReceiveReporter;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

import java.util.ArrayList;
import java.util.List;

public class QChatAttachmentHelper {

    /**
     * The default callback forwards to QChatObserverNotifier and drops the status argument,
     * because notifyAttachStatus has already stored it on the message.
     */
    public static class AttachmentCallback {

        public void notifyStatusChanged(QChatMessage message, AttachStatusEnum status) {
            QChatObserverNotifier.observeMessageStatusChange(message);
        }

        public void notifyProgress(QChatMessage message, long transferred, long total) {
            QChatObserverNotifier.observeAttachmentProgress(message.getUuid(), transferred, total);
        }
    }

    /**
     * Returns the same instance when it is a QChatMessage; a null input fails the instanceof test
     * and yields null.
     */
    public static QChatMessage convertToQChatMessage(QChatMessageImpl message) {
        QChatMessage result = null;
        if (message instanceof QChatMessage) {
            result = message;
        }
        return result;
    }

    public static void reportResultCode(RequestContext context, int resultCode) {
        sendResultCode(context, resultCode);
    }

    /**
     * A null context means no caller is waiting for an answer, as with preloads, so nothing is
     * sent.
     */
    private static void sendResultCode(RequestContext context, int resultCode) {
        if (context != null) {
            context.createResponse(resultCode).send();
        }
    }

    /**
     * Reads the "token" query parameter from the request's current URL. A parse failure is printed
     * and ignored, so only the token update is skipped. An empty URL or empty token dispatches
     * nothing.
     */
    private static void extractTokenFromUrl(DownloadRequest downloadRequest) {
        String downloadUrl = downloadRequest.getUrl();
        String token = null;
        if (!TextUtils.isEmpty(downloadUrl)) {
            Uri uri = Uri.parse(downloadUrl);
            try {
                token = uri.getQueryParameter("token");
            } catch (Throwable e) {
                // 参数解析失败时忽略
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(token)) {
                QChatLegacyCore.getActiveCore().dispatchCached(new TokenRequest(token));
            }
        }
    }

    public static void processTokenRequest(DownloadRequest request) {
        //提取请求中的临时token，更新缓存
        extractTokenFromUrl(request);
    }

    /**
     * The status is stored before StreamCache and observers are touched, so listeners read the new
     * value. Only transferring starts a stream transfer; every other status stops it.
     */
    public static void notifyAttachStatus(AttachmentCallback callback, QChatMessage imMsg, AttachStatusEnum status) {
        imMsg.setAttachStatus(status);
        if (status == AttachStatusEnum.transferring) {
            StreamCache.getInstance().startTransfer(imMsg.getUuid());
        } else {
            StreamCache.getInstance().stopTransfer(imMsg.getUuid());
        }
        callback.notifyStatusChanged(imMsg, status);
    }

    /**
     * 收到消息后预下载附件、通知观察者并缓存消息
     */
    public static void onMessagesReceived(List<QChatMessageImpl> messages, String source) {
        // Attachment downloads are queued before observers are told about the messages.
        preloadAttachments(messages);
        QChatObserverNotifier.observeReceiveMessage(CollectionUtils.transform(messages, new IndexedFunction(25)));
        // Converted copies are collected for the reporter in the same pass that caches each
        // original message; the reporter also gets the original list size.
        ArrayList receivedItems = new ArrayList<>(messages.size());
        for (QChatMessageImpl message : messages) {
            receivedItems.add(QChatMessageConverter.convert(message));
            QChatCacheManager.getInstance().cacheMessage(message);
        }
        MessageReceiveReporter.report(receivedItems, source, messages.size(), true);
    }

    /**
     * 消息incoming时后台预下载
     */
    public static void preloadAttachments(List<QChatMessageImpl> messages) {
        preloadAttachmentsWithCallback(messages, new AttachmentCallback());
    }

    /**
     * 下载附件，thumbnail为true时下载图片和视频消息的缩略图
     */
    public static DownloadRequest downloadAttachment(QChatMessage imMsg, boolean thumbnail, RequestContext requestContext) {
        return downloadAttachmentWithCallback(imMsg, thumbnail, requestContext, new AttachmentCallback());
    }

    /**
     * Nothing is preloaded while the preloadAttach config is off. Only FileAttachment messages
     * that are neither custom nor file type qualify. Thumbnail mode is requested, but only image
     * and video honour it, so for example an audio message downloads its full file. A null context
     * means no result codes are sent.
     */
    public static void preloadAttachmentsWithCallback(List<QChatMessageImpl> messages, AttachmentCallback callback) {
        for (QChatMessage message : messages) {
            MsgAttachment attachment = message.getAttachment();
            if (!SdkConfig.getConfig().preloadAttach) {
                continue;
            }
            if (!(attachment instanceof FileAttachment)) {
                continue;
            }
            if (message.getMsgType() == MsgTypeEnum.custom) {
                // 不预下自定义消息中的附件
                continue;
            }
            if (message.getMsgType() == MsgTypeEnum.file) {
                // 不预下文件消息中的附件
                continue;
            }
            downloadAttachmentWithCallback(message, true, null, callback);
        }
    }

    public static DownloadRequest downloadAttachmentWithCallback(QChatMessage imMsg, boolean thumbnail, RequestContext requestContext, AttachmentCallback callback) {
        // A missing URL answers 414, leaves the attach status unchanged and returns null.
        FileAttachment attachment = (FileAttachment) imMsg.getAttachment();
        String originUrl = attachment.getUrl();
        if (TextUtils.isEmpty(originUrl)) {
            sendResultCode(requestContext, 414);
            return null;
        }
        String path = null;
        // The thumbnail path is used only when thumbnail is true and the type is image or video.
        // In that case the URL is also passed through MessageIgnoreChecker.resolveUrl; all other
        // cases save to the full-file path with the original URL.
        if (!thumbnail || !(imMsg.getMsgType() == MsgTypeEnum.image || imMsg.getMsgType() == MsgTypeEnum.video)) {
            path = attachment.getPathForSave();
        } else {
            path = attachment.getThumbPathForSave();
            originUrl = MessageIgnoreChecker.resolveUrl(attachment, originUrl);
        }
        // 已经下载完成的附件，不再下载
        if (BuilderUtil.exists(path)) {
            // 为已下载完成的附件通知状态变更
            if (imMsg.getAttachStatus() != AttachStatusEnum.transferred) {
                // A file found on disk always answers 200 and returns null. Observers hear of it
                // only if the status was not already transferred.
                notifyAttachStatus(callback, imMsg, AttachStatusEnum.transferred);
                sendResultCode(requestContext, 200);
            } else {
                sendResultCode(requestContext, 200);
            }
            return null;
        }

        // 提交下载请求
        notifyAttachStatus(callback, imMsg, AttachStatusEnum.transferring);
        // The status is switched to transferring before any request exists, so a failure reported
        // later moves it on to fail.
        return startDownloadTask(imMsg, thumbnail, requestContext, callback, attachment, originUrl, path);
    }

    private static DownloadRequest startDownloadTask(QChatMessage imMsg, boolean thumbnail, RequestContext requestContext, AttachmentCallback callback, FileAttachment attachment, String originUrl, String path) {
        DownloadListener downloadListener = new DownloadListener() {

            // Starts from the attachment's stated size and is replaced by the length reported in
            // onGetLength, so progress and the final 100% use the server length when one arrives.
            private long total = attachment.getSize();

            @Override
            public void onStart(DownloadRequest request) {
            }

            @Override
            public void onGetLength(DownloadRequest request, long contentLength) {
                this.total = contentLength;
            }

            @Override
            public void onProgress(DownloadRequest request, long transferred) {
                callback.notifyProgress(imMsg, transferred, total);
            }

            @Override
            public void onFail(DownloadRequest request, String message) {
                // Outcomes map as follows: failure gives fail and 500, cancel gives fail with no
                // response, and expiry gives fail and 4. Every outcome except progress also
                // refreshes the cached token from the request URL.
                notifyAttachStatus(callback, imMsg, AttachStatusEnum.fail);
                reportResultCode(requestContext, 500);
                processTokenRequest(request);
            }

            @Override
            public void onOK(DownloadRequest request) {
                callback.notifyProgress(imMsg, total, total);
                notifyAttachStatus(callback, imMsg, AttachStatusEnum.transferred);
                reportResultCode(requestContext, 200);
                //提取请求中的临时token，更新缓存
                processTokenRequest(request);
            }

            @Override
            public void onCancel(DownloadRequest request) {
                notifyAttachStatus(callback, imMsg, AttachStatusEnum.fail);
                processTokenRequest(request);
            }

            @Override
            public void onExpire(DownloadRequest request, String message) {
                notifyAttachStatus(callback, imMsg, AttachStatusEnum.fail);
                reportResultCode(requestContext, 4);
                //提取请求中的临时token，更新缓存
                processTokenRequest(request);
            }
        };
        // 发起下载请求
        if (HighAvailableManager.isMixStoreEnabled()) {
            //使用FCS下载资源
            DownloadRequest result = null;
            // A configured size of zero or less falls back to half the shorter screen side, used
            // as a square. For example, a 1080 by 2340 display gives 540 by 540. Only the
            // mix-store branch uses these values.
            int width = SdkConfig.getConfig().thumbnailSize;
            int height = width;

            if (width <= 0) {
                DisplayMetrics dm = SdkConfig.getContext().getApplicationContext().getResources().getDisplayMetrics();
                width = Math.min(dm.widthPixels, dm.heightPixels);
                width = width / 2;
                height = width;
            }
            // Image and video thumbnails use separate calls; everything else, including
            // non-thumbnail requests, downloads the whole file. Whatever the manager returns is
            // passed straight back.
            if (thumbnail && attachment instanceof ImageAttachment) {
                result = HighAvailableManager.getManager().downloadThumbnail(originUrl, path, width, height, downloadListener);
            } else if (thumbnail && attachment instanceof VideoAttachment) {
                result = HighAvailableManager.getManager().downloadVideoThumbnail(originUrl, path, width, height, downloadListener);
            } else {
                result = HighAvailableManager.getManager().download(originUrl, path, downloadListener);
            }
            return result;
        }
        // The request is built before any token fetch so the object returned to the caller is the
        // same one later submitted with the updated URL.
        final DownloadRequest request = new DownloadRequest(originUrl, path, downloadListener);
        boolean nosToken = MessageIgnoreChecker.isIgnored(originUrl);
        // A temporary token is fetched first when MessageIgnoreChecker flags the URL or the scene
        // key starts with "nim_security". Otherwise the download is submitted at once.
        if (nosToken || (attachment.getNosTokenSceneKey() != null && attachment.getNosTokenSceneKey().startsWith("nim_security"))) {
            // 需要临时token下载的请求，先发起临时token的请求，获得临时token之后才可以发起下载。
            QChatSession request2 = new QChatSession(new UrlRequest(originUrl)) {
                @Override
                public void handleEvent(BaseEvent event) {
                    super.handleEvent(event);
                    // On success the token is joined with "&token=" when the URL already has a
                    // "?", and with "?token=" otherwise. An empty token submits the original URL
                    // unchanged.
                    if (event.isSuccess() && (event instanceof TokenEvent)) {
                        String token = ((TokenEvent) event).getToken();
                        String downloadUrl = originUrl;
                        if (!TextUtils.isEmpty(token)) {
                            if (originUrl.contains("?")) {
                                downloadUrl = StringUtils.appendQuery(downloadUrl, "&token=", token);
                            } else {
                                downloadUrl = StringUtils.appendQuery(downloadUrl, "?token=", token);
                            }
                        }
                        request.setUrl(downloadUrl);
                        DownloadManager.getInstance().submit(request);
                    } else {
                        // When the token fetch fails or yields another event type, the download is
                        // never submitted; the message gets fail and the context gets 4.
                        notifyAttachStatus(callback, imMsg, AttachStatusEnum.fail);
                        reportResultCode(requestContext, 4);
                    }
                }
            };
            // The returned request may not be submitted yet; submission happens only inside
            // handleEvent above.
            QChatLegacyCore.getActiveCore().dispatch(request2);
        } else {
            DownloadManager.getInstance().submit(request);
        }
        return request;
    }
}
