/*
 * The fields of this account's own profile to update; a field left null is not changed.
 */
package com.netease.nimlib.sdk.v2.user.params;

/**
 * A mutable holder built with the no-argument constructor and filled through setters; nothing
 * checks formats or lengths, and setting a field back to null returns it to the not-changed state.
 */
public class V2NIMUserUpdateParams {

    private String name;
    private String avatar;
    private String sign;
    /**
     * An Integer rather than an int so that it can be null, the not-changed state; which int
     * values are allowed is not defined in this class.
     */
    private Integer gender;
    private String email;
    /**
     * Kept as a free String; no date format is parsed or enforced here.
     */
    private String birthday;
    private String mobile;
    private String serverExtension;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getServerExtension() {
        return serverExtension;
    }

    public void setServerExtension(String serverExtension) {
        this.serverExtension = serverExtension;
    }
}
