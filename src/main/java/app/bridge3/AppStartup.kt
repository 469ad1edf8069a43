/*
 * The app's start-up hook, called from MainActivity.onCreate. It starts the messaging SDK once:
 * the SDK's config (application context, default options, the app key from the manifest's
 * meta-data), the file log (Logger2.init), then it lets the V2 calls through, installs the
 * handlers, puts the V2 services behind their proxy, loads the native high-availability library
 * (which registers its FCS plugin), starts the SDK's plugin entry (its handlers and services join
 * the others), plugs the chat-room clients in (what uploads ask of a room
 * client) and starts QChat's core. Later calls, from a
 * recreated activity, find the SDK started and do nothing.
 */
package app.bridge3

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.netease.nim.highavailable.HighAvailableObject
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.biz.ResponseRegistry
import com.netease.nimlib.log.file.core.Logger2
import com.netease.nimlib.plugin.PluginManager
import com.netease.nimlib.plugin.interact.IV2ChatRoomInteract
import com.netease.nimlib.qchat.QChatLegacyCore
import com.netease.nimlib.push.PushManager
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.user.V2NIMUserService
import com.netease.nimlib.sdk.v2.utility.V2NIMUtilityService
import com.netease.nimlib.v2.base.MessageMigrationService
import com.netease.nimlib.v2.chatroom.ChatroomClientImpl
import com.netease.nimlib.v2.invocation.InvocationManager
import com.netease.nimlib.v2.invocation.ServiceProxies
import com.netease.nimlib.v2.login.LoginServiceImpl
import com.netease.nimlib.v2.user.UserServiceImpl

object AppStartup {

    private const val TAG = "AppStartup"

    /**
     * The manifest meta-data (under application) that holds the SDK's app key.
     */
    const val META_APP_KEY = "com.netease.nim.appKey"

    @Synchronized
    fun setUp(context: Context) {
        if (SdkConfig.isInitialized()) {
            return
        }
        val appContext = context.applicationContext ?: context
        val appKey = readAppKey(appContext)
        if (appKey == null) {
            Log.w(TAG, "no $META_APP_KEY meta-data in the manifest; the SDK starts without an app key")
        }
        SdkConfig.init(appContext, appKey, SDKOptions())
        Logger2.init(appContext)
        PushManager.getInstance().watch(appContext)
        InvocationManager.markInitialized()
        ResponseRegistry.install()
        ServiceProxies.init(appContext, 0)
        ServiceProxies.register(V2NIMLoginService::class.java, LoginServiceImpl.getInstance())
        ServiceProxies.register(V2NIMUtilityService::class.java, MessageMigrationService())
        ServiceProxies.register(V2NIMUserService::class.java, UserServiceImpl())
        HighAvailableObject.loadLibrary()
        PluginManager.getInstance().startPlugins(appContext)
        PluginManager.getInstance().register(IV2ChatRoomInteract::class.java, ChatroomClientImpl.Interact())
        QChatLegacyCore.getActiveCore().start(appContext)
    }

    /**
     * Returns null when the meta-data is missing or empty.
     */
    private fun readAppKey(context: Context): String? {
        return try {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
            metaData?.get(META_APP_KEY)?.toString()?.takeIf { it.isNotEmpty() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
