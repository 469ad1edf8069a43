/*
 * Gives the extension a login carries to the server.
 */
package com.netease.nimlib.sdk.v2.auth;

public interface V2NIMLoginExtensionProvider {

    String getLoginExtension(String accountId);
}
