/*
 * Backs dynamic proxies of service interfaces: each call becomes a RequestContext carrying
 * arguments, method, sync flag and group id, which is handed to RequestDispatcher.dispatch. Any
 * success, failure or progress callback parameter makes the call async. Without one, a method
 * declared directly on one of the interfaces in isV2ServiceMethod stays sync. Any other method is
 * sync only if its return type is non-void and cannot hold a ProxyMarker. Sync results pass
 * through DefaultValues before being returned.
 */
package com.netease.nimlib.task;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationGroupService;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationService;
import com.netease.nimlib.sdk.v2.conversation.V2NIMLocalConversationService;
import com.netease.nimlib.sdk.v2.friend.V2NIMFriendService;
import com.netease.nimlib.sdk.v2.message.V2NIMMessageService;
import com.netease.nimlib.sdk.v2.setting.V2NIMSettingService;
import com.netease.nimlib.sdk.v2.statistics.V2NIMStatisticsService;
import com.netease.nimlib.sdk.v2.team.V2NIMTeamService;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicService;
import com.netease.nimlib.sdk.v2.user.V2NIMUserService;
import com.netease.nimlib.sdk.v2.utility.V2NIMUtilityService;
import com.netease.nimlib.v2.request.CallbackRequestContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * V2 服务动态代理处理器
 * 拦截接口方法调用，构造请求上下文并交给 RequestDispatcher 分发。
 */
class V2ServiceProxyHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] method_args) throws Throwable {
        // -------- 1. 判断返回值是否为 void 类型 --------
        boolean isVoidReturn = method.getReturnType().equals(void.class)
                || method.getReturnType().equals(Void.class);

        // -------- 2. 判断是否同步调用 --------
        // 非 void 且返回类型无法承接 ProxyMarker 时，按同步方式返回结果
        boolean isSyncReturnType = !isVoidReturn
                && !method.getReturnType().isAssignableFrom(ProxyMarker.class);
        // Starts true and changes only below, so a V2 service method without callbacks stays sync
        // even when it returns void.
        boolean isSync = true;

        // -------- 3. 提取回调参数 --------
        Class<?>[] parameterTypes = method.getParameterTypes();
        boolean hasCallback = false;
        int successIndex = -1;
        int failureIndex = -1;
        int progressIndex = -1;

        // Each parameter is tested against the three callback types in turn; if two parameters
        // match the same type, the later index wins.
        for (int i = 0; i < parameterTypes.length; i++) {
            if (V2NIMSuccessCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                successIndex = i;
            } else if (V2NIMFailureCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                failureIndex = i;
            } else if (V2NIMProgressCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                progressIndex = i;
            }
        }

        if (hasCallback) {
            // 带回调的方法按异步处理
            isVoidReturn = false;
            // With isVoidReturn cleared above, a callback method is never treated as void, even
            // when its declared return type is void.
            isSync = false;
        } else if (!isV2ServiceMethod(method)) {
            // V2 服务接口方法始终同步返回，其余方法由返回类型决定
            isSync = isSyncReturnType;
        }

        // -------- 5. 读取方法注解中的分组值 --------
        int groupId = 0;
        // Only async requests read the RequestGroup annotation; sync calls and unannotated methods
        // keep group 0.
        if (!isSync) {
            com.netease.nimlib.annotation.RequestGroup groupAnnotation =
                    method.getAnnotation(com.netease.nimlib.annotation.RequestGroup.class);
            if (groupAnnotation != null) {
                groupId = groupAnnotation.value();
            }
        }

        // -------- 6. 构造请求上下文 --------
        RequestContext request_context;
        if (hasCallback) {
            // 使用带回调的请求上下文
            CallbackRequestContext src = new CallbackRequestContext<>();
            request_context = src;
            if (successIndex != -1) {
                // The arguments at the found indexes are cast and stored as passed, null included.
                src.setSuccessCallback((V2NIMSuccessCallback) method_args[successIndex]);
            }
            if (failureIndex != -1) {
                src.setFailureCallback((V2NIMFailureCallback) method_args[failureIndex]);
            }
            if (progressIndex != -1) {
                src.setProgressCallback((V2NIMProgressCallback) method_args[progressIndex]);
            }
        } else {
            request_context = new RequestContext();
        }

        // prepare() runs only after args, method, sync flag and group id are set, and
        // setVoidReturn is applied to the context it returns.
        request_context.setArgs(method_args)
                .setMethod(method)
                .setSync(isSync)
                .setGroupId(groupId)
                .prepare().setVoidReturn(isVoidReturn);

        // -------- 7. 分发请求 --------
        Object dispatcherResult = RequestDispatcher.dispatch(request_context);

        if (isSync) {
            // 同步调用：结果为 null 时以基本类型默认值返回
            Class<?> returnType = method.getReturnType();
            // A proxy throws NullPointerException when its handler returns null for a primitive
            // return type, so a null result for such a method becomes 0, false or '\0' instead.
            return DefaultValues.withDefault(returnType, dispatcherResult);
        } else {
            // Async calls return the dispatcher's value untouched; for void methods the proxy
            // discards it.
            return dispatcherResult;
        }
    }

    public V2ServiceProxyHandler() {}

    /**
     * 判断方法是否声明在 V2 服务接口上
     */
    private static boolean isV2ServiceMethod(Method method) {
        if (method == null) {
            return false;
        }
        Class<?> declaringClass = method.getDeclaringClass();
        // The declaring class is matched exactly, so a method declared on a subinterface of these
        // twelve interfaces does not count.
        return declaringClass.equals(V2NIMLoginService.class)
                || declaringClass.equals(V2NIMConversationService.class)
                || declaringClass.equals(V2NIMConversationGroupService.class)
                || declaringClass.equals(V2NIMTeamService.class)
                || declaringClass.equals(V2NIMSettingService.class)
                || declaringClass.equals(V2NIMLocalConversationService.class)
                || declaringClass.equals(V2NIMMessageService.class)
                || declaringClass.equals(V2NIMUserService.class)
                || declaringClass.equals(V2NIMFriendService.class)
                || declaringClass.equals(V2NIMStatisticsService.class)
                || declaringClass.equals(V2NIMTopicService.class)
                || declaringClass.equals(V2NIMUtilityService.class);
    }

    // ============================================================
    // 默认值工具类
    // ============================================================

    /**
     * 结果为 null 时，为基本类型返回值提供默认值
     */
    public static class DefaultValues {

        /**
         * Keys are primitive class objects, so a wrapper return type such as Integer still
         * receives null.
         */
        private static final Map<Class, Object> TYPE_DEFAULTS = new HashMap<>(7);

        static {
            TYPE_DEFAULTS.put(int.class, 0);
            TYPE_DEFAULTS.put(long.class, 0L);
            TYPE_DEFAULTS.put(boolean.class, false);
            TYPE_DEFAULTS.put(byte.class, (byte) 0);
            TYPE_DEFAULTS.put(float.class, 0.0F);
            TYPE_DEFAULTS.put(double.class, 0.0);
            TYPE_DEFAULTS.put(char.class, '\0');
        }

        public static Object withDefault(Class c, Object o) {
            return resolveDefault(c, o);
        }

        private static Object resolveDefault(Class c, Object o) {
            // A non-null result is returned unchanged whatever its type; only a null for a listed
            // primitive is replaced.
            if (o == null && TYPE_DEFAULTS.containsKey(c)) {
                o = TYPE_DEFAULTS.get(c);
            }
            return o;
        }
    }
}
