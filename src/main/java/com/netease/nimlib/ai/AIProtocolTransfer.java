/*
 * Converts AI data between JSON strings, PushPacket tag maps and SDK model objects. jsonToRagList
 * and ragListToJson map RAG info lists to and from a JSON array. packetToModelInfo builds an AI
 * user from a packet and parses its model configuration from an embedded JSON string.
 * toProxyCallPacket builds the outgoing proxy call packet and uses the three ToJson helpers to
 * turn its content, message list and config params into string tags. Those JSON helpers log their
 * failures and return null instead of throwing.
 */
package com.netease.nimlib.ai;

import android.text.TextUtils;

import com.netease.nimlib.ai.model.AIUser;
import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.ai.config.NIMAIModelConfig;
import com.netease.nimlib.sdk.ai.config.NIMProxyAICallAntispamConfig;
import com.netease.nimlib.sdk.ai.enums.NIMAIModelType;
import com.netease.nimlib.sdk.ai.model.NIMAIRAGInfo;
import com.netease.nimlib.sdk.ai.params.NIMAIModelCallContent;
import com.netease.nimlib.sdk.ai.params.NIMAIModelCallMessage;
import com.netease.nimlib.sdk.ai.params.NIMAIModelConfigParams;
import com.netease.nimlib.sdk.ai.params.NIMProxyAIModelCallParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIProtocolTransfer {
    /**
     * Returns null for null or empty input and for any parse failure, while an empty JSON array
     * gives an empty list. Every element must be an object; otherwise getJSONObject throws and the
     * whole result is null, not a partial list.
     */
    public static List<NIMAIRAGInfo> jsonToRagList(String str) {
        ArrayList arrayList = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            ArrayList ragList = new ArrayList(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String name = jSONObject.optString("name");
                String icon = jSONObject.optString("icon");
                String title = jSONObject.optString("title");
                String description = jSONObject.optString("desc");
                // The description comes from "desc" and falls back to "description" when desc is
                // missing or empty, so both spellings parse: {"description":"x"} yields x.
                if (TextUtils.isEmpty(description)) {
                    description = jSONObject.optString("description");
                }
                // A missing or non-numeric time becomes 0 through optLong.
                long optLong = jSONObject.optLong("time");
                String url = jSONObject.optString("url");
                ragList.add(new NIMAIRAGInfo(name, icon, title, description, optLong, url));
            }
            return ragList;
        } catch (Throwable th) {
            Logger2.e("AIProtocolTransfer", "fromJson: parse json failed, json=" + str, th);
            return arrayList;
        }
    }

    /**
     * Returns null for a null or empty list, so an empty list comes back as null rather than "[]".
     * The key "desc" is written because jsonToRagList reads it first. A null field is left out,
     * since org.json drops a key put with null, and parsing it back gives an empty string.
     */
    public static String ragListToJson(List<NIMAIRAGInfo> list) {
        if (list != null && !list.isEmpty()) {
            try {
                JSONArray jSONArray = new JSONArray();
                // A null element throws inside the loop; the exception is caught as a Throwable
                // and the whole result is null.
                for (NIMAIRAGInfo nIMAIRAGInfo : list) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("name", nIMAIRAGInfo.getName());
                    jSONObject.put("icon", nIMAIRAGInfo.getIcon());
                    jSONObject.put("title", nIMAIRAGInfo.getTitle());
                    jSONObject.put("desc", nIMAIRAGInfo.getDescription());
                    jSONObject.put("time", nIMAIRAGInfo.getTime());
                    jSONObject.put("url", nIMAIRAGInfo.getUrl());
                    jSONArray.put(jSONObject);
                }
                return jSONArray.toString();
            } catch (Throwable th) {
                Logger2.e("AIProtocolTransfer", "toJsonOfRAGList error", th);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null only for a null packet. Otherwise a user is always built from the tags read
     * below.
     */
    public static AIUser packetToModelInfo(PushPacket pushPacket) {
        NIMAIModelConfig nIMAIModelConfig = null;
        if (pushPacket == null) {
            return null;
        }
        AIUser user = new AIUser();

        user.setAccountId(pushPacket.getString(1));
        user.setName(pushPacket.getString(3));
        user.setAvatar(pushPacket.getString(4));
        user.setSign(pushPacket.getString(5));
        user.setGender(Integer.valueOf(pushPacket.getInt(6)));
        user.setEmail(pushPacket.getString(7));
        user.setBirthday(pushPacket.getString(8));
        user.setMobile(pushPacket.getString(9));
        user.setServerExtension(pushPacket.getString(10));
        user.setModelType(NIMAIModelType.typeOfValue(pushPacket.getInt(11)));

        // Tag 12 holds the model configuration as a JSON string. When it is empty, the user's
        // config stays null.
        String modelConfig = pushPacket.getString(12);
        if (!TextUtils.isEmpty(modelConfig)) {
            try {
                JSONObject jSONObject = new JSONObject(modelConfig);
                nIMAIModelConfig = new NIMAIModelConfig();
                nIMAIModelConfig.setModel(jSONObject.optString("model"));
                nIMAIModelConfig.setPrompt(jSONObject.optString("prompt"));
                // The numeric options are set only when their keys exist, so absent keys don't
                // overwrite the config with the optInt and optDouble fallbacks of 0 and NaN.
                if (jSONObject.has("max_tokens")) {
                    nIMAIModelConfig.setMaxTokens(jSONObject.optInt("max_tokens"));
                }
                if (jSONObject.has("top_p")) {
                    nIMAIModelConfig.setTopP(jSONObject.optDouble("top_p"));
                }
                if (jSONObject.has("temperature")) {
                    nIMAIModelConfig.setTemperature(jSONObject.optDouble("temperature"));
                }
                // The has check is needed because getString throws on a missing key. The string
                // value is then split into keys by parseStringList.
                if (jSONObject.has("prompt_keys")) {
                    List<String> promptKeys = JsonHelper.parseStringList(jSONObject.getString("prompt_keys"));
                    if (promptKeys != null) {
                        nIMAIModelConfig.setPromptKeys(promptKeys);
                    }
                    nIMAIModelConfig.setPromptKeys(promptKeys);
                }
            } catch (Exception e) {
                Logger2.e("AIProtocolTransfer", "fromPropertyToAiUser: parse modelConfig failed, modelConfig=" + modelConfig, e);
            }
        }
        user.setModelConfig(nIMAIModelConfig);
        user.setCreateTime(pushPacket.getLong(15));
        user.setUpdateTime(pushPacket.getLong(16));
        return user;
    }
    /**
     * A null params object yields an empty packet, not null, so callers always receive a packet.
     */
    public static PushPacket toProxyCallPacket(NIMProxyAIModelCallParams nIMProxyAIModelCallParams) {
        PushPacket pushPacket = new PushPacket();
        if (nIMProxyAIModelCallParams == null) {
            return pushPacket;
        }
        pushPacket.putString(1, nIMProxyAIModelCallParams.getAccountId());
        pushPacket.putString(3, nIMProxyAIModelCallParams.getRequestId());
        pushPacket.putString(4, contentToJson(nIMProxyAIModelCallParams.getContent()));
        // Tag numbers don't follow field order: the message list uses tag 2 and the content uses
        // tag 4.
        pushPacket.putString(2, messageListToJson(nIMProxyAIModelCallParams.getMessages()));
        pushPacket.putString(5, nIMProxyAIModelCallParams.getPromptVariables());
        pushPacket.putString(6, configParamsToJson(nIMProxyAIModelCallParams.getModelConfigParams()));
        // Tags 7 and 8 are written only when an antispam config is present. Without one, both tags
        // are left out rather than filled with defaults.
        NIMProxyAICallAntispamConfig antispamConfig = nIMProxyAIModelCallParams.getAntispamConfig();
        if (antispamConfig != null) {
            pushPacket.putString(7, antispamConfig.getAntispamBusinessId());
            pushPacket.putInt(8, antispamConfig.isAntispamEnabled() ? 1 : 0);
        }
        // Booleans go into the packet as ints, 1 for true and 0 for false.
        pushPacket.putInt(9, nIMProxyAIModelCallParams.isAIStream() ? 1 : 0);

        return pushPacket;
    }

    /**
     * Builds an object with msg and type. Returns null for null content or for a JSON error.
     */
    public static String contentToJson(NIMAIModelCallContent nIMAIModelCallContent) {
        if (nIMAIModelCallContent == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("msg", nIMAIModelCallContent.getMsg());
            jSONObject.put("type", nIMAIModelCallContent.getType());
            return jSONObject.toString();
        } catch (JSONException e) {
            Logger2.e("AIProtocolTransfer", "toJson NIMAIModelCallContent error", e);
            return null;
        }
    }

    /**
     * Returns null for a null or empty list, not "[]". A message without a role gets no role key;
     * when a role is set, its getValue result is written.
     */
    public static String messageListToJson(List<NIMAIModelCallMessage> list) {
        if (list != null && !list.isEmpty()) {
            try {
                JSONArray jSONArray = new JSONArray();
                for (NIMAIModelCallMessage nIMAIModelCallMessage : list) {
                    JSONObject jSONObject = new JSONObject();
                    if (nIMAIModelCallMessage.getRole() != null) {
                        jSONObject.put("role", nIMAIModelCallMessage.getRole().getValue());
                    }
                    jSONObject.put("msg", nIMAIModelCallMessage.getMsg());
                    jSONObject.put("type", nIMAIModelCallMessage.getType());
                    jSONArray.put(jSONObject);
                }
                return jSONArray.toString();
            } catch (JSONException e) {
                Logger2.e("AIProtocolTransfer", "toJson NIMAIModelCallMessage list error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * All four keys are written each time, unlike packetToModelInfo, which reads them only if
     * present. A NaN or infinite number makes put throw, and the caught JSONException turns the
     * whole result into null.
     */
    public static String configParamsToJson(NIMAIModelConfigParams nIMAIModelConfigParams) {
        if (nIMAIModelConfigParams == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("prompt", nIMAIModelConfigParams.getPrompt());
            jSONObject.put("max_tokens", nIMAIModelConfigParams.getMaxTokens());
            jSONObject.put("top_p", nIMAIModelConfigParams.getTopP());
            jSONObject.put("temperature", nIMAIModelConfigParams.getTemperature());
            return jSONObject.toString();
        } catch (JSONException e) {
            Logger2.e("NIMAIModelConfigParams", "toJson error", e);
            return null;
        }
    }
}
