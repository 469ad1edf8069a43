// Stand-ins for the SDK's Flutter plugin services (com.netease.nimflutter.services.FLT*Service):
// a()/b() make the service, as the plugin's lazy service table (app.factory.ServiceFactory) asks.
package com.netease.nimflutter.services

class FLTPassThroughService { companion object { @JvmStatic fun a() = FLTPassThroughService() } }
class FLTQChatChannelService { companion object { @JvmStatic fun a() = FLTQChatChannelService() } }
class FLTQChatMessageService { companion object { @JvmStatic fun a() = FLTQChatMessageService() } }
class FLTQChatPushService { companion object { @JvmStatic fun b() = FLTQChatPushService() } }
class FLTQChatRoleService { companion object { @JvmStatic fun a() = FLTQChatRoleService() } }
class FLTQChatServerService { companion object { @JvmStatic fun a() = FLTQChatServerService() } }
class FLTQChatService { companion object { @JvmStatic fun a() = FLTQChatService() } }
class FLTSettingsService { companion object { @JvmStatic fun a() = FLTSettingsService() } }
class FLTSignallingService { companion object { @JvmStatic fun a() = FLTSignallingService() } }
class FLTStorageService { companion object { @JvmStatic fun a() = FLTStorageService() } }
class FLTSubscriptionService { companion object { @JvmStatic fun b() = FLTSubscriptionService() } }
class FLTTeamService { companion object { @JvmStatic fun a() = FLTTeamService() } }

// The event-subscribe callbacks: a turns the SDK's list of events into Dart's reply, here the list
// as it is.
class `FLTEventSubscribeService$querySubscribeEvent$1` { companion object { @JvmStatic fun a(events: List<*>): Any = events } }
class `FLTEventSubscribeService$registerEventSubscribe$1` { companion object { @JvmStatic fun a(events: List<*>): Any = events } }
