/*
 * Exports stored message history to a text file, and imports messages back from such a file. The
 * work runs on a handler thread obtained from HandlerManager. The public entry methods check mode,
 * login and arguments on the caller's thread, capture the request context, set the migrating and
 * cancelled flags and post a ServiceRunnable; the work then comes back through startExport or
 * startImport. The file has a header line built by IndexInfo, followed by one serialized message
 * per line, and is written and read in batches of 100. Both directions share the cancelled flag
 * and finish by replying through the captured request context, which also clears migrating.
 */
package com.netease.nimlib.v2.base;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.argcheck.storage.PathResolver;
import com.netease.nimlib.argcheck.storage.PathType;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.migration.MessageSerializer;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.utility.V2NIMUtilityService;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMExportMessageOption;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMImportMessageOption;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.dispatch.MessageDispatcher;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.concurrent.handler.HandlerManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import tasks.ServiceRunnable;

/**
 * 历史消息迁移服务实现类
 * 负责处理消息的导出和导入
 */
public class MessageMigrationService extends V2ServiceBase implements V2NIMUtilityService {

    /**
     * Only one export or import may run at a time. The flag is set on the calling thread before
     * the task is posted. notifySuccess, notifyExportSuccess and notifyFailure clear it.
     */
    private volatile boolean migrating = false;
    /**
     * Polled by the running task between pages or lines. It is reset to false only when a new
     * export or import is accepted, so a cancel issued while nothing runs is forgotten by the next
     * start.
     */
    private volatile boolean cancelled = false;
    /**
     * Created lazily by ensureHandler on first use and reused for every later task.
     */
    private Handler handler;

    // 需要导出的消息类型
    private static final int[] messageTypes = {0, 1, 2, 3, 6, 100};

    /**
     * Plain upcast: the same object is returned, only typed as IMMessage.
     */
    private static IMMessage asMessage(IMMessageImpl impl) {
        return impl;
    }

    public static IMMessage toMessage(IMMessageImpl impl) {
        return asMessage(impl);
    }

    /**
     * Takes effect at the running task's next cancel check. That task then replies with CANCELLED.
     * The migrating flag is released by that reply.
     */
    @Override
    public void cancelMigrateMessages() {
        // Only the flag is set here; no reply is sent for this call.
        cancelled = true;
        Logger2.d("V2NIMUtilityService", "cancelMigrateMessages called");
    }

    @Override
    public void exportMessagesToPath(V2NIMExportMessageOption option,
                                     V2NIMSuccessCallback<String> successCallback,
                                     V2NIMFailureCallback failureCallback,
                                     V2NIMProgressCallback progressCallback) {
        // Checks run in this order: mode and login, then a null option, then a task already
        // running. Each failing check returns without posting and leaves both flags as they were.
        // An empty path is allowed here, because exportMessages picks a default file for it.
        if (!checkV2ModeAndLogin("exportMessagesToPath")) {
            return;
        }

        if (option == null) {
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "option is null");
            return;
        }

        if (migrating) {
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "another migrate task is running");
            return;
        }

        // The request context is taken on the calling thread so the posted task can later reply to
        // this request.
        final RequestContext rc = getCurrent();
        // Set before posting so that a second call arriving meanwhile is rejected as MISUSE.
        migrating = true;
        cancelled = false;

        ensureHandler();
        handler.post(new ServiceRunnable(this, option, rc, successCallback, failureCallback, progressCallback, 3));
    }

    @Override
    public void importMessagesFromPath(V2NIMImportMessageOption option,
                                       V2NIMSuccessCallback<Void> successCallback,
                                       V2NIMFailureCallback failureCallback,
                                       V2NIMProgressCallback progressCallback) {
        if (!checkV2ModeAndLogin("importMessagesFromPath")) {
            return;
        }

        // Unlike export, import needs a non-empty path. The file's existence is checked here, so a
        // missing file fails at once with RESOURCE_NOT_EXIST without taking the migrating flag.
        if (option == null || TextUtils.isEmpty(option.getPath())) {
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "option or path is null");
            return;
        }

        if (migrating) {
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "another migrate task is running");
            return;
        }

        File file = new File(option.getPath());
        if (!file.exists()) {
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getCode(), "import file not exists");
            return;
        }

        final RequestContext rc = getCurrent();
        migrating = true;
        cancelled = false;

        ensureHandler();
        handler.post(new ServiceRunnable(this, file, rc, successCallback, failureCallback, progressCallback, 2));
    }

    private void runExport(
            V2NIMExportMessageOption exportOption,
            RequestContext ctx,
            V2NIMSuccessCallback sc,
            V2NIMFailureCallback fc,
            V2NIMProgressCallback pc) {
        exportMessages(exportOption, ctx, sc, fc, pc);
    }

    /**
     * Static entry that lets code outside the class run the private export on the current thread.
     */
    public static void startExport(
            MessageMigrationService service,
            V2NIMExportMessageOption exportOption,
            RequestContext ctx,
            V2NIMSuccessCallback sc,
            V2NIMFailureCallback fc,
            V2NIMProgressCallback pc) {
        service.runExport(exportOption, ctx, sc, fc, pc);
    }

    private void exportMessages(V2NIMExportMessageOption option, RequestContext rc,
                                V2NIMSuccessCallback<String> sc, V2NIMFailureCallback fc,
                                V2NIMProgressCallback pc) {
        try {
            // Counts stored messages of the exportable types whose status is success. This count
            // becomes the header total and the denominator for export progress.
            int msgCount = MsgDBHelper.countMessageByTypesAndStatus(messageTypes, MsgStatusEnum.success.getValue());

            // Nothing to export is reported as RESOURCE_NOT_EXIST, and no file is created.
            if (msgCount <= 0) {
                notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getCode(), "no messages to export");
                return;
            }

            Logger2.d("V2NIMUtilityService", "exportMessagesToPath: msgCount=" + msgCount);

            String outPath = option.getPath();
            File historyFile;
            // With no path given, the file is "historyMessage" inside the directory that
            // PathResolver returns for "nim_sdk", and that directory is created first if missing.
            if (TextUtils.isEmpty(outPath)) {
                String cacheDir = PathResolver.resolve("nim_sdk", PathType.TYPE_FILE);
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                historyFile = new File(dir, "historyMessage");
            } else {
                historyFile = new File(outPath);
            }

            // Any earlier file at the target is removed, and missing parent directories are
            // created, before writeExportFile opens the file for writing.
            if (historyFile.exists()) {
                historyFile.delete();
            }

            File parentDir = historyFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            writeExportFile(msgCount, historyFile, rc, pc);

        } catch (Exception e) {
            Logger2.e("V2NIMUtilityService", "exportMessagesToPath error", e);
            notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_WRITE_FAILED.getCode(), "export failed: " + e.getMessage());
        }
    }

    /**
     * Static counterpart of startExport for imports; the file was already checked to exist when
     * the request was accepted.
     */
    public static void startImport(
            MessageMigrationService service,
            File importFile,
            RequestContext ctx,
            V2NIMSuccessCallback sc,
            V2NIMFailureCallback fc,
            V2NIMProgressCallback pc) {
        service.runImport(importFile, ctx, sc, fc, pc);
    }

    private void importMessages(File importFile, RequestContext rc,
                                V2NIMSuccessCallback<Void> sc, V2NIMFailureCallback fc,
                                V2NIMProgressCallback pc) {
        try {
            // The list is reused for every batch, because saveBatch empties it after each save.
            ArrayList<IMMessageImpl> msgList = new ArrayList<>(100);
            // reallyCount counts lines that deserialized to a message, saveCount counts those
            // actually stored after duplicates are skipped, and totalCount holds the header's
            // figure.
            int reallyCount = 0;
            int saveCount = 0;
            int totalCount = 0;

            try (FileInputStream fis = new FileInputStream(importFile);
                 InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                 BufferedReader buffer = new BufferedReader(isr)) {

                // 读取索引信息
                String lineStr = buffer.readLine();
                // The first line must be the header written by writeExportFile. An empty or
                // invalid header fails with INVALID_PARAMETER before any message is read.
                if (TextUtils.isEmpty(lineStr)) {
                    notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "invalid file format: empty index");
                    return;
                }

                com.netease.nimlib.migration.model.IndexInfo indexInfo = new com.netease.nimlib.migration.model.IndexInfo(lineStr);
                if (indexInfo.isInvalid()) {
                    notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "invalid file format: invalid index info");
                    return;
                }

                totalCount = indexInfo.getTotalCount();
                int lastProgress = 0;

                // 读取消息
                while ((lineStr = buffer.readLine()) != null) {
                    // Checked before each line. Batches saved before the cancel stay in the
                    // database.
                    if (cancelled) {
                        notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "import cancelled");
                        return;
                    }

                    // Lines that deserialize to null are skipped and add nothing to the counts.
                    IMMessageImpl msg = MessageSerializer.deserialize(lineStr, AppConfig.getAccount());
                    if (msg != null) {
                        reallyCount++;
                        msgList.add(msg);
                    }

                    // 批量保存
                    if (msgList.size() >= 100) {
                        // Because saveBatch clears the list, a batch is saved each time exactly
                        // 100 parsed messages have gathered.
                        saveCount += saveBatch(msgList);

                        // Progress counts parsed messages, not saved ones, so skipped duplicates
                        // still advance it. Example: totalCount 1000 and reallyCount 300 give 30;
                        // with lastProgress 24, the gap 30 - 24 = 6 is above 5, so 30 is reported,
                        // while 28 would not be.
                        int progress = reallyCount * 100 / totalCount;
                        if (progress - lastProgress > 5 || progress >= 100) {
                            lastProgress = Math.min(progress, 100);
                            notifyProgress(rc, pc, lastProgress);
                        }
                    }
                }

                // 保存剩余消息
                if (!msgList.isEmpty()) {
                    saveCount += saveBatch(msgList);
                    notifyProgress(rc, pc, Math.min(reallyCount * 100 / totalCount, 100));
                }
            }

            Logger2.d("V2NIMUtilityService", "import done, totalCount=" + totalCount
                    + ", reallyCount=" + reallyCount + ", saveCount=" + saveCount);
            // Reached only after the reader is closed and no early return happened; it replies
            // with code 200 and no result.
            notifySuccess(rc);

        } catch (Exception e) {
            Logger2.e("V2NIMUtilityService", "processImport error", e);
            // Any exception, including read errors, is reported as DATABASE_WRITE_FAILED.
            notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_DATABASE_WRITE_FAILED.getCode(), "import failed: " + e.getMessage());
        }
    }

    /**
     * Writes the header, then pages through the message table 100 rows at a time and writes the
     * exportable messages of each page. It replies success with the absolute path, or failure
     * after deleting the partial file.
     */
    private void writeExportFile(int msgCount, File historyFile, RequestContext rc,
                                 V2NIMProgressCallback pc) {
        try (FileOutputStream fos = new FileOutputStream(historyFile);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(osw)) {

            // 写入索引信息
            com.netease.nimlib.migration.model.IndexInfo indexInfo = new com.netease.nimlib.migration.model.IndexInfo(msgCount);
            // The header goes first because importMessages reads the total count from the first
            // line.
            writer.write(indexInfo.toIndexLine());
            writer.newLine();

            // 分批查询和导出
            int limit = 100;
            int offset = 0;
            int totalExport = 0;
            int lastProgress = 0;
            boolean done = false;

            while (!done) {
                if (cancelled) {
                    deleteFiles(historyFile);
                    notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "export cancelled");
                    return;
                }

                // The loop stops after a page with fewer than 100 rows. Example: 250 rows give
                // pages of 100, 100 and 50, and the third page leaves done true, so the loop ends.
                done = true;
                ArrayList<IMMessage> msgList = com.netease.nimlib.argcheck.CollectionUtils.transform(
                        MsgDBHelper.queryMessageByPage(limit, offset, true),
                        new MessageDispatcher(13));

                // offset moves by the full page size whatever the filter later drops, and it moves
                // before the empty checks below. Because of this, continue never re-reads the same
                // page, and paging stays aligned with the table.
                offset += limit;
                if (msgList.size() >= limit) {
                    done = false;
                }

                if (com.netease.nimlib.argcheck.CollectionUtils.isEmpty(msgList)) {
                    continue;
                }

                // filterExportable edits msgList in place and returns it, so exportList and
                // msgList are the same list.
                ArrayList<IMMessage> exportList = filterExportable(msgList);

                if (com.netease.nimlib.argcheck.CollectionUtils.isEmpty(exportList)) {
                    continue;
                }

                writeMessages(exportList, writer);

                totalExport += exportList.size();
                // Example: msgCount 1000 and 100 messages written give 10, which exceeds
                // lastProgress 0 by more than 5 and is reported. Each later full page adds 10 and
                // is reported too.
                int progress = totalExport * 100 / msgCount;
                if (progress - lastProgress > 5 || progress >= 100) {
                    lastProgress = Math.min(progress, 100);
                    notifyProgress(rc, pc, lastProgress);
                }
            }

            // Flushed before replying so the file holds every line by the time the caller gets the
            // path.
            writer.flush();
            notifyExportSuccess(rc, historyFile.getAbsolutePath());

        } catch (Exception e) {
            Logger2.e("V2NIMUtilityService", "processExport error", e);
            // On any write or query error, the partial file is deleted before the failure reply.
            deleteFiles(historyFile);
            notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_WRITE_FAILED.getCode(), "export failed: " + e.getMessage());
        }
    }

    /**
     * Keeps only messages with status success and a type from messageTypes, and removes the others
     * from the given list. Each element is cast to IMMessageImpl, so the list must hold that type.
     */
    private ArrayList<IMMessage> filterExportable(ArrayList<IMMessage> msgList) {
        Iterator<IMMessage> it = msgList.iterator();
        while (it.hasNext()) {
            IMMessageImpl msg = (IMMessageImpl) it.next();
            int msgType = msg.getMsgType().getValue();
            MsgStatusEnum status = msg.getStatus();
            boolean isValid = (status == MsgStatusEnum.success) &&
                    (msgType == 0 || msgType == 1 || msgType == 2 || msgType == 3 ||
                            msgType == 6 || msgType == 100);
            if (!isValid) {
                it.remove();
            }
        }
        return msgList;
    }

    private void writeMessages(ArrayList<IMMessage> msgList, BufferedWriter writer) throws Exception {
        for (IMMessage msg : msgList) {
            // Messages that serialize to an empty string are left out, so the file can hold fewer
            // lines than the header count.
            String msgJson = MessageSerializer.serialize(msg, AppConfig.getAccount());
            if (!TextUtils.isEmpty(msgJson)) {
                writer.write(msgJson);
                writer.newLine();
            }
        }
    }

    /**
     * Drops messages whose UUID is already stored, saves the rest in one call and empties the list
     * for reuse, returning how many were saved. Example: a batch of 100 in which 30 already exist
     * saves 70 and returns 70.
     */
    private int saveBatch(ArrayList<IMMessageImpl> msgList) {
        Set<String> existUuids = MsgDBHelper.queryExistUuidsByMsgList(msgList);
        if (!existUuids.isEmpty()) {
            Iterator<IMMessageImpl> it = msgList.iterator();
            while (it.hasNext()) {
                IMMessageImpl msg = it.next();
                if (existUuids.contains(msg.getUuid())) {
                    it.remove();
                }
            }
        }

        int count = msgList.size();
        if (count > 0) {
            MsgDBHelper.saveMessages(msgList);
        }
        msgList.clear();
        return count;
    }

    private void notifyProgress(RequestContext rc, V2NIMProgressCallback callback, int progress) {
        // With no callback there are no progress events. Otherwise the call is handed to
        // RequestDispatcher with the request context instead of running on the worker thread.
        if (callback == null) {
            return;
        }
        RequestDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        }, rc);
    }

    private void notifySuccess(RequestContext rc) {
        migrating = false;
        rc.setResultCode(200).reply();
    }

    private void notifyExportSuccess(RequestContext rc, String outputPath) {
        migrating = false;
        rc.setResultCode(200).setResult(outputPath).reply();
    }

    private void notifyFailure(RequestContext rc, int code, String desc) {
        migrating = false;
        rc.setError(code, desc).reply();
    }

    /**
     * Skips null entries and files that are already gone; the result of delete is not checked.
     */
    private void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls fetch the handler named "MsgMigration" only
     * once.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            handler = HandlerManager.getInstance().getHandler("MsgMigration");
        }
    }

    private void runImport(File file, RequestContext rc,
                           V2NIMSuccessCallback sc, V2NIMFailureCallback fc,
                           V2NIMProgressCallback pc) {
        importFileSafely(file, rc, sc, fc, pc);
    }

    /**
     * A second catch around importMessages. Anything it lets escape is reported as
     * DATABASE_WRITE_FAILED, so the migrating flag is still released.
     */
    private void importFileSafely(File importFile, RequestContext rc,
                                  V2NIMSuccessCallback<Void> sc, V2NIMFailureCallback fc,
                                  V2NIMProgressCallback pc) {
        try {
            importMessages(importFile, rc, sc, fc, pc);
        } catch (Exception e) {
            Logger2.e("V2NIMUtilityService", "importMessagesFromPath error", e);
            notifyFailure(rc, V2NIMErrorCode.V2NIM_ERROR_CODE_DATABASE_WRITE_FAILED.getCode(),
                    "import failed: " + e.getMessage());
        }
    }
}
