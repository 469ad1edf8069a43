/*
 * What a local user search looks for: the keyword, and which of the name, the account id and the
 * mobile it is matched against (the name by default).
 */
package com.netease.nimlib.sdk.v2.user.option;

public class V2NIMUserSearchOption {

    private String keyword;
    private boolean searchName = true;
    private boolean searchAccountId;
    private boolean searchMobile;

    public V2NIMUserSearchOption() {
    }

    public V2NIMUserSearchOption(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isSearchName() {
        return searchName;
    }

    public void setSearchName(boolean searchName) {
        this.searchName = searchName;
    }

    public boolean isSearchAccountId() {
        return searchAccountId;
    }

    public void setSearchAccountId(boolean searchAccountId) {
        this.searchAccountId = searchAccountId;
    }

    public boolean isSearchMobile() {
        return searchMobile;
    }

    public void setSearchMobile(boolean searchMobile) {
        this.searchMobile = searchMobile;
    }

    @Override
    public String toString() {
        return "V2NIMUserSearchOption{keyword='" + keyword + "', searchName=" + searchName
                + ", searchAccountId=" + searchAccountId + ", searchMobile=" + searchMobile + "}";
    }
}
