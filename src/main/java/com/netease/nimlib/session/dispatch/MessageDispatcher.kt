/*
 * A single class implements several callback and converter interfaces, and each call is routed by
 * a switch on the integer kind fixed at construction, so one instance acts as one small function.
 * Transform converts legacy IM messages, V2 messages and types, conversations, push packets and
 * user info through mapper classes. Apply unwraps wrappers, records and timestamp pairs, and
 * accept either reads a class or shuts down an executor. onMessage answers camera queries by
 * sending one list through a reply callback. A kind not listed in a method reaches that method's
 * else branch, which casts the argument and throws ClassCastException if the type does not match.
 */
package com.netease.nimlib.session.dispatch

import collect.CollectionOps
import collect.IterableOps

import camerainfo.ImplementationProvider

import records.Record

import android.util.Log

import channel.ReplyCallback

import camera.CameraHandle

import com.netease.nimlib.avsignalling.handler.HandlerUtils
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.model.IMMessageFilter
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMLocalConversation
import com.netease.nimlib.sdk.v2.message.V2NIMMessage
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MessageIgnoreChecker
import com.netease.nimlib.superteam.SuperTeamMapper
import com.netease.nimlib.user.UserInfo
import com.netease.nimlib.util.CollectionUtil
import com.netease.nimlib.v2.base.MessageMigrationService
import com.netease.nimlib.v2.convert.V2MessageConverter
import com.netease.nimlib.v2.convert.V2MessageTypeMapper
import com.netease.nimlib.v2.message.convert.MessageConverterV2
import com.netease.yunxin.artemis.Artemis.YXArtemis
import com.netease.yunxin.artemis.Artemis.YXArtemisRunTaskCallback

import functional.Mapper

import consumer.ValueConsumer

import time.TimestampHolder

import io.flutter.view.j_2

import java.util.concurrent.ExecutorService

import arch.Converter

import helpers.CloseHelper
import helpers.RecordSource

import messaging.MessageHandler

import bridge.TypedState
import bridge.StateType
import bridge.BridgeError

import tasks.Task

import wrappers.Wrapper

import lists.ListWrapper

/** Each instance acts as one function, chosen by [kind]. */
class MessageDispatcher(@JvmField val kind: Int) : CollectionUtil.Transformer, IMMessageFilter,
    YXArtemisRunTaskCallback, Mapper, j_2, ValueConsumer, Converter, MessageHandler {

    /**
     * Kind 20 reads the target's class and discards the result; every other kind casts to
     * ExecutorService and shuts it down.
     */
    override fun accept(obj: Any?) {
        when (kind) {
            20 -> (obj as CloseHelper).target.javaClass
            else -> (obj as ExecutorService).shutdown()
        }
    }

    override fun apply(obj: Any?): Any? {
        return when (kind) {
            16 -> CollectionOps.wrap((obj as Wrapper).value)
            18 -> {
                val runTask = obj as Task
                runTask.javaClass.simpleName
            }
            // Kind 19 maps each snapshot item through a new kind-21 instance, which takes each
            // Record's content, then collects the mapped results.
            19 -> CollectionOps.collect(IterableOps.map((obj as RecordSource).getSnapshot().items, MessageDispatcher(21)))
            21 -> (obj as Record).content
            // Kind 22 returns null without casting, so any input, including null, is accepted.
            22 -> null
            24 -> {
                val timestampHolder = obj as TimestampHolder
                timestampHolder.first
            }
            else -> {
                val timestampHolder2 = obj as TimestampHolder
                timestampHolder2.second
            }
        }
    }

    override fun onMessage(obj: Any?, reply: ReplyCallback) {
        when (kind) {
            27 -> {
                // The first element is read outside the try, so an empty list or a wrong type
                // throws here and no reply is sent.
                val list = obj as List<*>
                val camera = list[0] as CameraHandle
                // Catching Throwable makes sure one reply goes out. A success is wrapped by
                // ListWrapper, a BridgeError becomes a three-element list of code, message and
                // details, and any other error becomes its class name, its string form, and its
                // cause text joined with the stack trace.
                val wrapped = try {
                    ListWrapper.wrap(camera.getCameraInfo())
                } catch (th2: Throwable) {
                    if (th2 is BridgeError) {
                        listOf(th2.code, th2.errorMessage, th2.details)
                    } else {
                        listOf(th2.javaClass.simpleName, th2.toString(), HandlerUtils.joinWithThrowable("Cause: ", ", Stacktrace: ", Log.getStackTraceString(th2), th2.cause))
                    }
                }
                reply.reply(wrapped)
            }
            28 -> {
                val list2 = obj as List<*>
                val implementationProvider = list2[0] as ImplementationProvider
                val wrapped = try {
                    // The camera state is tagged CAMERA_STATE so the receiver can tell it apart
                    // from the zoom state sent in the default branch.
                    ListWrapper.wrap(TypedState(implementationProvider.getCameraState(), StateType.CAMERA_STATE))
                } catch (th3: Throwable) {
                    if (th3 is BridgeError) {
                        listOf(th3.code, th3.errorMessage, th3.details)
                    } else {
                        listOf(th3.javaClass.simpleName, th3.toString(), HandlerUtils.joinWithThrowable("Cause: ", ", Stacktrace: ", Log.getStackTraceString(th3), th3.cause))
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                val list3 = obj as List<*>
                val implementationProvider2 = list3[0] as ImplementationProvider
                val wrapped = try {
                    // Every kind other than 27 and 28 lands here and answers with the zoom state
                    // tagged ZOOM_STATE.
                    ListWrapper.wrap(TypedState(implementationProvider2.getZoomState(), StateType.ZOOM_STATE))
                } catch (th4: Throwable) {
                    if (th4 is BridgeError) {
                        listOf(th4.code, th4.errorMessage, th4.details)
                    } else {
                        listOf(th4.javaClass.simpleName, th4.toString(), HandlerUtils.joinWithThrowable("Cause: ", ", Stacktrace: ", Log.getStackTraceString(th4), th4.cause))
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * The task id is passed through whatever the kind.
     */
    override fun onCompleted(str: String?) {
        YXArtemis.completeTask(str)
    }

    /**
     * The decision is delegated whatever the kind.
     */
    override fun shouldIgnore(message: IMMessage?): Boolean {
        return MessageIgnoreChecker.shouldIgnore(message)
    }

    override fun transform(obj: Any?): Any? {
        return when (kind) {
            // Kinds 0 and 1 convert a message to a key and a key back through MessageMapper.
            0 -> MessageMapper.toMessageKey(obj as IMMessage)
            1 -> MessageMapper.fromKey(obj as String)
            3 -> MessageMapper.toMessageDetail(obj as IMMessage)
            4 -> MessageMapper.toMessageInfo(obj as IMMessage)
            5 -> SuperTeamMapper.fromPacket(obj as PushPacket)
            6 -> (obj as V2NIMConversation).conversationId
            7 -> (obj as V2NIMLocalConversation).conversationId
            // Kinds 8 to 10 map between legacy messages and V2 message types in both directions.
            8 -> V2MessageTypeMapper.fromIMMessage(obj as IMMessage)
            9 -> V2MessageTypeMapper.toLegacyType(obj as V2NIMMessageType)
            10 -> V2MessageTypeMapper.toTypeValue(obj as V2NIMMessageType)
            11 -> MessageConverterV2.convert(obj as IMMessageImpl)
            12 -> V2MessageConverter.fromV2Message(obj as V2NIMMessage)
            13 -> MessageMigrationService.toMessage(obj as IMMessageImpl)
            else -> (obj as UserInfo).toV2User()
        }
    }

    // The first argument is ignored.
    constructor(obj: Any?, kind: Int) : this(kind)
}
