/*
 * Decides how much of a URL or log text reaches the logs. maskUrl Base64-encodes the URL and swaps
 * its letter case only when the given config asks to hide download URLs. maskUrlForLog passes text
 * through unchanged only when console logging is on in the initialized SDK options; otherwise it
 * hands the text to UrlMasker.
 */
package com.netease.nimlib.log.debug;

import android.util.Base64;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.argcheck.UrlMasker;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.misc.model.LogDesensitizationConfig;

import java.nio.charset.StandardCharsets;

/**
 * 日志脱敏工具：
 * - 按配置对下载地址进行编码
 * - 控制台日志未开启时对日志内容打码
 */
public class LogDesensitizer {


	/**
	 * URL 打码
	 */
	public static String maskUrl(String url, LogDesensitizationConfig config) {
		// A null config counts as not hiding, so the URL comes back unchanged.
		if (config != null && config.isHideDownloadUrl()) {
			return encodeUrl(url);
		} else {
			return url;
		}
	}

	/**
	 * Logcat URL 打码
	 */
	public static String maskUrlForLog(CharSequence url) {
		boolean consoleLogEnabled = isSdkConsoleLogEnabled();
		if (consoleLogEnabled) {
			return String.valueOf(url);
		} else {
			return UrlMasker.mask(url);
		}
	}

	/**
	 * 简单的字符串编码：Base64 编码后反转字母大小写，其他字符保留
	 */
	public static String encodeUrl(String str) {
		// Null or empty input is returned as is and skips encoding.
		if (StringUtils.isEmpty((CharSequence) str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		try {
			// 基础编码
			String baseEncoding = Base64.encodeToString(
					str.getBytes(StandardCharsets.UTF_8),
					Base64.DEFAULT
			);

			char[] chars = baseEncoding.toCharArray();

			// 大小写反转
			for (char c : chars) {
				// Case is swapped by shifting 32 in ASCII. For example, "a" encodes to "YQ==" and
				// then becomes "yq==". Padding and the line break that Base64.DEFAULT appends are
				// kept.
				if (c >= 'A' && c <= 'Z') {
					// 大写字母 -> 小写字母
					sb.append((char) (c + 32));
				} else if (c >= 'a' && c <= 'z') {
					// 小写字母 -> 大写字母
					sb.append((char) (c - 32));
				} else {
					// 其他字符保留
					sb.append(c);
				}
			}
		} catch (Throwable t) {
			// On failure, the result is whatever was appended so far, which may be empty.
			Logger2.e("LogDesensitizationConfigHelper", "encodeString Exception", t);
		}
		return sb.toString();
	}

	/**
	 * 控制台日志是否启用
	 */
	public static boolean isConsoleLogEnabled(SDKOptions options) {
		if (options != null) {
			return options.consoleLogEnabled;
		}
		return false;
	}

	/**
	 * SDK 控制台日志是否启用
	 */
	public static boolean isSdkConsoleLogEnabled() {
		// Reports false before the SDK is initialized, so callers mask by default.
		if (SdkConfig.isInitialized()) {
			return SdkConfig.getOptions().consoleLogEnabled;
		}
		return false;
	}
}
