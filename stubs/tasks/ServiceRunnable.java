// Stand-in for a merged runnable compiled into the SDK (renamed tasks.ServiceRunnable): the kind
// picks the body. The message migration service posts kind 3 (run an export with its option) and
// kind 2 (run an import of its file), each with the request and callbacks of the call.
package tasks;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMExportMessageOption;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.base.MessageMigrationService;

import java.io.File;

public final class ServiceRunnable implements Runnable {
    private final MessageMigrationService service;
    private final Object arg;
    private final RequestContext context;
    private final V2NIMSuccessCallback success;
    private final V2NIMFailureCallback failure;
    private final V2NIMProgressCallback progress;
    private final int kind;

    public ServiceRunnable(MessageMigrationService service, Object arg, RequestContext context, V2NIMSuccessCallback success,
                           V2NIMFailureCallback failure, V2NIMProgressCallback progress, int kind) {
        this.service = service;
        this.arg = arg;
        this.context = context;
        this.success = success;
        this.failure = failure;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            MessageMigrationService.startExport(service, (V2NIMExportMessageOption) arg, context, success, failure, progress);
        } else {
            MessageMigrationService.startImport(service, (File) arg, context, success, failure, progress);
        }
    }
}
