/*
 * An AI account as the server lists it: its profile, model type and model config.
 */
package com.netease.nimlib.ai.model;

import com.netease.nimlib.sdk.ai.config.NIMAIModelConfig;
import com.netease.nimlib.sdk.ai.enums.NIMAIModelType;
import com.netease.nimlib.sdk.ai.model.NIMAIUser;

/**
 * Filled field by field through its setters; each one stores its argument as given, with no check,
 * so any field can be null or left at its default.
 */
public class AIUser implements NIMAIUser {

    private String accountId;
    private String name;
    private String avatar;
    private String sign;
    /**
     * Integer rather than int, so an unset gender stays null instead of reading as 0.
     */
    private Integer gender;
    private String email;
    private String birthday;
    private String mobile;
    private String serverExtension;
    private NIMAIModelType modelType;
    /**
     * Kept by reference: the setter makes no copy, so later changes to the config object show
     * here.
     */
    private NIMAIModelConfig modelConfig;
    /**
     * The primitive times stay 0 until set; their unit is whatever the caller passes.
     */
    private long createTime;
    private long updateTime;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Stored as one string; no parsing or validation happens here.
     */
    public void setServerExtension(String serverExtension) {
        this.serverExtension = serverExtension;
    }

    public void setModelType(NIMAIModelType modelType) {
        this.modelType = modelType;
    }

    public void setModelConfig(NIMAIModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
