/*
 * Converts AI model call requests into tagged push packets and parses the server's packets back
 * into result and info objects. Nested structures such as content, messages, model config and RAG
 * lists travel as JSON strings, and the helpers here convert them in each direction. Every JSON
 * helper returns null when its input is null or empty, or when conversion throws the exception it
 * catches, which is logged first. Callers can therefore treat null as absent.
 */
package com.netease.nimlib.v2.ai;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.ai.config.V2NIMAIModelConfig;
import com.netease.nimlib.sdk.v2.ai.config.V2NIMProxyAICallAntispamConfig;
import com.netease.nimlib.sdk.v2.ai.model.V2NIMAIRAGInfo;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelCallContent;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelCallMessage;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelConfigParams;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMProxyAIModelCallParams;
import com.netease.nimlib.v2.ai.model.AiModelCallInfo;
import com.netease.nimlib.v2.ai.model.AiModelCallResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push协议转换类
 */
public class AiProtocolTransfer {

    /**
     * Null params yield an empty packet rather than null. The nested values below come from the
     * JSON helpers and may be null.
     */
    public static PushPacket toPacket(V2NIMProxyAIModelCallParams params) {
        PushPacket packet = new PushPacket();
        if (params == null) {
            return packet;
        }

        packet.put(1, params.getAccountId());
        packet.put(3, params.getRequestId());
        packet.put(4, contentToJson(params.getContent()));
        packet.put(2, messagesToJson(params.getMessages()));
        packet.put(5, params.getPromptVariables());
        packet.put(6, modelConfigParamsToJson(params.getModelConfigParams()));
        V2NIMProxyAICallAntispamConfig antispamConfig = params.getAntispamConfig();
        // Tags 7 and 8 are written only when a config exists. Booleans go out as 1 or 0, as tag 9
        // does too.
        if (antispamConfig != null) {
            packet.put(7, antispamConfig.getAntispamBusinessId());
            packet.put(8, antispamConfig.isAntispamEnabled() ? 1 : 0);
        }
        packet.put(9, params.isAIStream() ? 1 : 0);

        return packet;
    }

    /**
     * Tag 2 is read back as the server cost time. The wiki config in tag 12 stays raw JSON here,
     * unlike in parseModelCallInfo.
     */
    public static AiModelCallResult parseModelCallResult(PushPacket packet) {
        if (packet == null) {
            return null;
        }
        String accountId = packet.getString(1);
        String requestId = packet.getString(3);
        String contentJson = packet.getString(4);
        String promptVariables = packet.getString(5);
        int appDefine = packet.getInt(6);
        String antispamBusinessId = packet.getString(7);
        String antispamEnabled = packet.getString(8);
        String AiStream = packet.getString(9);
        String tenantId = packet.getString(10);
        int wikiType = packet.getInt(11);
        String wikiConfigJson = packet.getString(12);
        long serverCostTime = packet.getLong(2);
        long createTime = packet.getLong(15);
        long updateTime = packet.getLong(16);

        AiModelCallResult aiModelCallResult = new AiModelCallResult(accountId, requestId, contentJson, promptVariables, antispamBusinessId, antispamEnabled, AiStream, appDefine, tenantId, createTime, updateTime, serverCostTime, wikiType, wikiConfigJson);


        // Reasoning, token counts, finish reason and model version (tags 13, 14 and 17 to 20) are
        // not constructor arguments, so they are applied through setters after construction.
        String reasoning = packet.getString(13);
        aiModelCallResult.setReasoning(reasoning);
        int tokens = packet.getInt(14);
        aiModelCallResult.setPromptTokens(tokens);
        int completionTokens = packet.getInt(17);
        aiModelCallResult.setCompletionTokens(completionTokens);
        int totalTokens = packet.getInt(18);
        aiModelCallResult.setTotalTokens(totalTokens);
        String finishReason = packet.getString(19);
        aiModelCallResult.setFinishReason(finishReason);
        String modelVersion = packet.getString(20);
        aiModelCallResult.setModelVersion(modelVersion);

        return aiModelCallResult;
    }

    /**
     * V2NIMAIModelCallContent导出为json
     */
    public static String contentToJson(V2NIMAIModelCallContent content) {
        // Null content gives null, so tag 4 of the packet receives null.
        if (content == null) {
            return null;
        }

        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("msg", content.getMsg());
            contentJson.put("type", content.getType());

            return contentJson.toString();
        } catch (JSONException e) {
            Logger2.error("V2AiProtocolTransfer", "toJson V2NIMAIModelCallContent error", e);
            return null;
        }
    }

    /**
     * V2NIMAIModelCallMessage列表导出为json
     */
    public static String messagesToJson(List<V2NIMAIModelCallMessage> messages) {
        // An empty list gives null rather than "[]". The order of the messages is kept in the
        // array.
        if (messages == null || messages.isEmpty()) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (V2NIMAIModelCallMessage messageInfo : messages) {
                JSONObject jsonObject = new JSONObject();
                // The role key is omitted when the role is null; otherwise its getValue() is
                // written.
                if (messageInfo.getRole() != null) {
                    jsonObject.put("role", messageInfo.getRole().getValue());
                }
                jsonObject.put("msg", messageInfo.getMsg());
                jsonObject.put("type", messageInfo.getType());
                jsonArray.put(jsonObject);
            }

            return jsonArray.toString();
        } catch (JSONException e) {
            Logger2.error("V2AiProtocolTransfer", "toJson V2NIMAIModelCallMessage list error", e);
            return null;
        }
    }

    /**
     * Parses the wiki config JSON. Missing model or prompt becomes the empty string, the optString
     * default. Numeric fields are set only when their key exists, so the config's own defaults
     * remain otherwise. Any exception yields null.
     */
    private static V2NIMAIModelConfig parseModelConfig(String modelConfig) {
        if (TextUtils.isEmpty(modelConfig)) {
            return null;
        }
        try {
            JSONObject js = new JSONObject(modelConfig);

            V2NIMAIModelConfig config = new V2NIMAIModelConfig();
            config.setModel(js.optString("model"));
            config.setPrompt(js.optString("prompt"));
            if (js.has("max_tokens")) {
                config.setMaxTokens(js.optInt("max_tokens"));
            }
            if (js.has("top_p")) {
                config.setTopP(js.optDouble("top_p"));
            }
            if (js.has("temperature")) {
                config.setTemperature(js.optDouble("temperature"));
            }
            if (js.has("prompt_keys")) {
                // The value is read as a string and then parsed into a list by JsonHelper.
                List<String> promptKeys = JsonHelper.parseStringList(js.getString("prompt_keys"));
                if (promptKeys != null) {
                    config.setPromptKeys(promptKeys);
                }
                config.setPromptKeys(promptKeys);
            }
            return config;
        } catch (Exception e) {
            Logger2.error("V2AiProtocolTransfer", "parseModelConfig failed, modelConfig=" + modelConfig, e);
            return null;
        }
    }

    /**
     * Writes prompt, max_tokens, top_p and temperature only; no model or prompt_keys key is
     * written.
     */
    public static String modelConfigParamsToJson(V2NIMAIModelConfigParams params) {
        if (params == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("prompt", params.getPrompt());
            jsonObject.put("max_tokens", params.getMaxTokens());
            jsonObject.put("top_p", params.getTopP());
            jsonObject.put("temperature", params.getTemperature());

            return jsonObject.toString();
        } catch (JSONException e) {
            Logger2.error("V2NIMAIModelConfigParams", "toJson error", e);
            return null;
        }
    }

    /**
     * Reads the same tags as parseModelCallResult apart from 2 and 13 to 20. The JSON in tag 12 is
     * parsed into a V2NIMAIModelConfig, which is null when the string is empty or cannot be
     * parsed.
     */
    public static AiModelCallInfo parseModelCallInfo(PushPacket packet) {
        if (packet == null) {
            return null;
        }
        String accountId = packet.getString(1);
        String requestId = packet.getString(3);
        String contentJson = packet.getString(4);
        String promptVariables = packet.getString(5);
        int appDefine = packet.getInt(6);
        String antispamBusinessId = packet.getString(7);
        String antispamEnabled = packet.getString(8);
        String AiStream = packet.getString(9);
        String tenantId = packet.getString(10);
        int wikiType = packet.getInt(11);
        String wikiConfigJson = packet.getString(12);
        long createTime = packet.getLong(15);
        long updateTime = packet.getLong(16);

        V2NIMAIModelConfig wikiConfig = parseModelConfig(wikiConfigJson);

        return new AiModelCallInfo(accountId, requestId, contentJson, promptVariables, antispamBusinessId, antispamEnabled, AiStream, appDefine,
                tenantId, createTime, updateTime, wikiType, wikiConfig);
    }

    /**
     * The description is written under the key "desc". Throwable is caught, so any failure gives
     * null.
     */
    public static String ragListToJson(List<V2NIMAIRAGInfo> ragInfos) {
        if (ragInfos == null || ragInfos.isEmpty()) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (V2NIMAIRAGInfo ragInfo : ragInfos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", ragInfo.getName());
                jsonObject.put("icon", ragInfo.getIcon());
                jsonObject.put("title", ragInfo.getTitle());
                jsonObject.put("desc", ragInfo.getDescription());
                jsonObject.put("time", ragInfo.getTime());
                jsonObject.put("url", ragInfo.getUrl());

                jsonArray.put(jsonObject);
            }

            return jsonArray.toString();
        } catch (Throwable e) {
            Logger2.error("V2AiProtocolTransfer", "toJsonOfRAGList error", e);
            return null;
        }
    }

    public static List<V2NIMAIRAGInfo> ragListFromJson(String json) {
        // A null or empty string gives null, while "[]" gives an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(json);
            List<V2NIMAIRAGInfo> result = new ArrayList<V2NIMAIRAGInfo>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.optString("name");
                String icon = jsonObject.optString("icon");
                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");
                // The fallback accepts either spelling; for example, {"description":"d"} yields
                // desc "d".
                if (TextUtils.isEmpty(desc)) {
                    desc = jsonObject.optString("description");
                }
                // A missing time becomes 0, and missing string fields become the empty string.
                long time = jsonObject.optLong("time");
                String url = jsonObject.optString("url");
                result.add(new V2NIMAIRAGInfo(name, icon, title, desc, time, url));
            }
            return result;
        } catch (Throwable e) {
            Logger2.error("V2AiProtocolTransfer", "fromJson: parse json failed, json=" + json, e);
            return null;
        }
    }
}
