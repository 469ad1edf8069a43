package com.netease.nimlib.sdk.v2.utility;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMExportMessageOption;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMImportMessageOption;

/**
 * The V2 utility service: moving the stored messages to a file and back. Success of an export
 * gives the file's path; progress is in percent.
 */
public interface V2NIMUtilityService {
    void exportMessagesToPath(V2NIMExportMessageOption option, V2NIMSuccessCallback<String> success,
                              V2NIMFailureCallback failure, V2NIMProgressCallback progress);

    void importMessagesFromPath(V2NIMImportMessageOption option, V2NIMSuccessCallback<Void> success,
                                V2NIMFailureCallback failure, V2NIMProgressCallback progress);

    void cancelMigrateMessages();
}
