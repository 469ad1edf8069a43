/*
 * A download token read from a download URL, handed to the core to keep as the latest one.
 */
package com.netease.nimlib.biz.request.nos;

public class TokenRequest {

    private final String token;

    public TokenRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
