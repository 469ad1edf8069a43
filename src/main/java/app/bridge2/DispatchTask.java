/*
 * Runs one of many unrelated one-shot jobs, picked by mode, so that one Runnable type can be
 * handed to handlers, executors and threads. What target and argument hold depends entirely on
 * mode; each case casts them, so a mismatch fails with ClassCastException only when run. Modes 0
 * to 5 hand results to MainActivity helpers, 6 and 7 end a transcode session, 8 updates listener
 * state, 9 and 10 watch connectivity, 11 to 14 release wake and Wi-Fi locks, 15 to 19 and 24
 * forward notifications, and 20 to 26 wire render surfaces. Modes 27 onward deliver task and load
 * results, and modes 11 and 13 start new DispatchTasks with modes 12 and 14.
 */
package app.bridge2;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.Surface;

import app.bridge.CallbackTask;
import app.bridge.InputSurfaceRequest;
import app.bridge.SurfaceOutputEvent;

import app.dispatch.handlers.MultiRoleHandler;
import app.dispatch.handlers.WifiLockHolder;

import app.ns.MainActivity;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMP2PMessageMuteMode;

import consumer.EventConsumer;

import dual.DualGlRenderer;
import dual.DualInputSurfaceRelease;
import dual.DualSurfaceRenderer;

import errors.LoadError;

import executor.ThreadExecutor;

import gl.GlUtils;

import listener.SurfaceCloseListener;

import loader.LoadRequest;
import loader.LoadScheduler;
import loader.LoadTask;

import io.flutter.plugin.common.MethodChannel;

import outcome.TaskOutcome;

import playback.DisplayInfoCallback;
import playback.ListenerState;
import playback.LockReleaseScheduler;
import playback.LooperHandler;
import playback.NetworkMonitor;
import playback.StateUpdateTask;

import receiver.DispatchReceiver;

import render.GlRenderer;
import render.InputSurfaceRelease;
import render.OutputSurface;
import render.RenderListener;
import render.SurfaceRenderer;

import state.StateUpdater;

import transcode.Transcoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run. Any value outside 0 to 28, including negatives, falls to the
     * default, which treats target as a LoadScheduler.
     */
    public final int mode;
    /**
     * First operand: the Result to answer or the object acted on. Its type is fixed by mode.
     */
    public final Object target;
    public final Object argument;
    public DispatchTask(int mode, Object target, Object argument){
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    public final void run() {
        int selected = this.mode;
        switch (selected) {
            case 0:
                // Modes 0 to 3 cast target to MethodChannel.Result and differ only in the payload
                // type: a list, bytes, a map or a string.
                MainActivity.replyPhotoList((MethodChannel.Result) this.target, (ArrayList) this.argument);
                break;
            case 1:
                MainActivity.replyBytes((MethodChannel.Result) this.target, (byte[]) this.argument);
                break;
            case 2:
                MainActivity.replySuccessMap((MethodChannel.Result) this.target, (HashMap) this.argument);
                break;
            case 3:
                MainActivity.replySuccessString((MethodChannel.Result) this.target, (String) this.argument);
                break;
            // Modes 4 and 5 take a MainActivity as target instead of a MethodChannel.Result.
            case 4:
                MainActivity.deliverPicked(((MainActivity) this.target), (Map) this.argument);
                break;
            case 5:
                MainActivity.deliverPickError(((MainActivity) this.target), (Exception) this.argument);
                break;
            // Ends the session with code "transcode" and a fixed user message. The detail is the
            // text describeError builds from the exception in argument.
            case 6:
                ((VideoTranscodeSession) this.target).finish("transcode", "视频处理失败，请换一条视频再发", VideoTranscodeSession.describeError((Exception) this.argument));
                break;
            case 7:
                // Here target is the Transcoder and argument is the session, the reverse of mode
                // 6. The transcoder is cancelled before the session is finished with "timeout".
                VideoTranscodeSession session = (VideoTranscodeSession) this.argument;
                ((Transcoder) this.target).cancel();
                session.finish("timeout", "视频处理超时，请换一条视频再发", "timeout");
                break;
            case 8:
                // Applies the StateUpdater to the current state and stores the result before any
                // posting, so the new state is kept even when nothing is posted.
                ListenerState listenerState = (ListenerState) this.target;
                Object updated = listenerState.state;
                updated = ((StateUpdater) this.argument).transform(updated);
                listenerState.state = updated;
                StateUpdateTask updateTask = new StateUpdateTask(listenerState, updated, 1);
                // Posts the mode 1 update task only while the callback handler's looper thread is
                // alive. If that thread has ended, no task is posted, though the stored state has
                // already changed.
                if (((LooperHandler) listenerState.callbackHandler).handler.getLooper().getThread().isAlive()) {
                    ((LooperHandler) listenerState.callbackHandler).post(updateTask);
                    break;
                } else {
                    break;
                }
            case 9:
                NetworkMonitor monitor = (NetworkMonitor) this.target;
                Context context = (Context) this.argument;
                // Each run of mode 9 registers a new mode 1 DispatchReceiver for connectivity
                // changes. This case does not unregister one.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(new DispatchReceiver(monitor, 1), filter);
                break;
            case 10:
                // Target is a receiver like the one mode 9 registers, and its owner is the
                // NetworkMonitor to notify.
                DispatchReceiver receiver = (DispatchReceiver) this.target;
                Context receiverContext = (Context) this.argument;
                NetworkMonitor networkMonitor = (NetworkMonitor) receiver.owner;
                ConnectivityManager connectivityManager = (ConnectivityManager) receiverContext.getSystemService("connectivity");
                // Stays 0 when the ConnectivityManager is null or reading the active network
                // throws SecurityException.
                int networkType = 0;
                // Maps the active connection to a network type code.
                detect:
                {
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo;
                        try {
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException securityException) {
                            break detect;
                        }
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            int type = activeNetworkInfo.getType();
                            // Types 0, 4 and 5 skip this block and are classified by subtype
                            // below. Other types map directly: 1 gives 2, 6 gives 5, 9 gives 7,
                            // and anything else gives 8.
                            if (type != 0) {
                                if (type == 1) {
                                    networkType = 2;
                                    break detect;
                                }
                                if (type != 4 && type != 5) {
                                    if (type != 6) {
                                        if (type != 9) {
                                            networkType = 8;
                                            break detect;
                                        }
                                        networkType = 7;
                                        break detect;
                                    }
                                    networkType = 5;
                                    break detect;
                                }
                            }
                            // Subtypes 1 or 2 give 3, 13 gives 5, 18 gives 2, and the other listed
                            // values give 4. Unlisted subtypes give 6. Subtype 20 gives 9 only on
                            // API 29 or newer and otherwise leaves 0. For example, type 0 with
                            // subtype 13 ends at 5.
                            switch (activeNetworkInfo.getSubtype()) {
                                case 1:
                                case 2:
                                    networkType = 3;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    networkType = 4;
                                    break;
                                case 13:
                                    networkType = 5;
                                    break;
                                case 18:
                                    networkType = 2;
                                    break;
                                case 20:
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        networkType = 9;
                                    }
                                    break;
                                default:
                                    networkType = 6;
                                    break;
                            }
                        } else {
                            // A missing active network, or one that is not connected, gives 1.
                            networkType = 1;
                        }
                    }
                }

                // On API 31 and newer a result of 5 is not reported here directly. Instead a
                // display-info callback is registered on the monitor's executor and then
                // unregistered.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) receiverContext.getSystemService("phone");
                        // getClass() throws NullPointerException when the phone service is null.
                        // The RuntimeException handler catches it, so that case, like any other
                        // runtime failure, reports 5 directly.
                        telephonyManager.getClass();
                        DisplayInfoCallback displayCallback = new DisplayInfoCallback(networkMonitor);
                        telephonyManager.registerTelephonyCallback(networkMonitor.executor, displayCallback);
                        telephonyManager.unregisterTelephonyCallback(displayCallback);
                    } catch (RuntimeException runtimeException) {
                        networkMonitor.updateNetworkType(5);
                    }
                } else {
                    // Every other result, including 0 and 1, is reported exactly as computed.
                    networkMonitor.updateNetworkType(networkType);
                }
                break;
            case 11:
                LockReleaseScheduler wakeScheduler = (LockReleaseScheduler) this.target;
                AtomicBoolean wakeFlag = (AtomicBoolean) this.argument;
                MultiRoleHandler wakeHandler = (MultiRoleHandler) wakeScheduler.manager;
                // getClass() makes a null manager fail here, on the calling thread, before any
                // thread is started. A false flag does nothing.
                wakeHandler.getClass();
                if (wakeFlag.get()) {
                    DispatchTask wakeRelease = new DispatchTask(12, wakeHandler, wakeFlag);
                    // The release runs as mode 12 on its own named thread, with the same handler
                    // and flag.
                    new Thread(wakeRelease,"ExoPlayer:WakeLockManager").start();
                }
                break;
            case 12:
                MultiRoleHandler lockHandler = (MultiRoleHandler) this.target;
                AtomicBoolean wakeReleaseFlag = (AtomicBoolean) this.argument;
                // The flag is read again while holding the handler's monitor, so a flag cleared
                // after the thread started prevents the release. A null wake lock is skipped.
                synchronized (lockHandler) {
                    if (wakeReleaseFlag.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) lockHandler.secondary;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                break;
            case 13:
                LockReleaseScheduler wifiScheduler = (LockReleaseScheduler) this.target;
                AtomicBoolean wifiFlag = (AtomicBoolean) this.argument;
                WifiLockHolder wifiHolder = (WifiLockHolder) wifiScheduler.manager;
                // Same pattern as mode 11, for the Wi-Fi lock. A null holder fails here, a false
                // flag does nothing, and otherwise mode 14 runs on a new named thread.
                wifiHolder.getClass();
                if (wifiFlag.get()) {
                    DispatchTask wifiRelease = new DispatchTask(14, wifiHolder, wifiFlag);
                    new Thread(wifiRelease,"ExoPlayer:WifiLockManager").start();
                }
                break;
            case 14:
                WifiLockHolder lockHolder = (WifiLockHolder) this.target;
                AtomicBoolean wifiReleaseFlag = (AtomicBoolean) this.argument;
                // Mirrors mode 12: the flag is rechecked under the holder's monitor, and the lock
                // is released only if the flag is still set and the lock is not null.
                synchronized (lockHolder) {
                    if (wifiReleaseFlag.get()) {
                        WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) lockHolder.lock;
                        if (wifiLock != null) {
                            wifiLock.release();
                        }
                    }
                }
                break;
            case 15:
                // Modes 15 to 19 pass a raw copy-on-write set plus one event payload to the
                // matching static dispatcher. Iterating such a set walks a snapshot, so listeners
                // may change meanwhile.
                com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter.dispatchKicked((CopyOnWriteArraySet) this.target, (V2NIMChatroomKickedInfo) this.argument);
                break;
            case 16:
                com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter.dispatchInfoUpdated((CopyOnWriteArraySet) this.target, (V2NIMChatroomInfo) this.argument);
                break;
            case 17:
                com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter.dispatchExited((CopyOnWriteArraySet) this.target, (V2NIMError) this.argument);
                break;
            case 18:
                com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter.dispatchSendMessage((CopyOnWriteArraySet) this.target,(V2NIMChatroomMessage) this.argument);
                break;
            case 19:
                com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter.dispatchMemberExit((CopyOnWriteArraySet)this.target,(String) this.argument);
                break;
            case 20:
                SurfaceRenderer listenerRenderer = (SurfaceRenderer) this.target;
                RenderListener renderListener = (RenderListener) this.argument;
                listenerRenderer.listeners.add(renderListener);
                break;
            case 21:
                SurfaceRenderer outputRenderer = (SurfaceRenderer) this.target;
                OutputSurface outputSurface = (OutputSurface) this.argument;
                // Asks the output for its Surface on the renderer's executor, with a mode 1 close
                // listener that holds both renderer and output. The Surface is then registered
                // with the GL renderer and recorded against its output in outputSurfaces.
                Surface outputTarget = outputSurface.getSurface(outputRenderer.executor, new SurfaceCloseListener(1, outputRenderer, outputSurface));
                outputRenderer.glRenderer.registerOutputSurface(outputTarget);
                outputRenderer.outputSurfaces.put(outputSurface, outputTarget);
                break;
            case 22:
                SurfaceRenderer inputRenderer = (SurfaceRenderer) this.target;
                InputSurfaceRequest request = (InputSurfaceRequest) this.argument;
                // The input count is raised before the two GlUtils checks, so it has already
                // changed if either check throws.
                inputRenderer.inputSurfaceCount = inputRenderer.inputSurfaceCount + 1;
                GlRenderer glRenderer = inputRenderer.glRenderer;
                GlUtils.checkState(glRenderer.initState, true);
                GlUtils.checkGlThread(glRenderer.glThread);
                SurfaceTexture inputTexture = new SurfaceTexture(glRenderer.textureId);
                Size resolution = request.resolution;
                inputTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                Surface inputSurface = new Surface(inputTexture);
                ThreadExecutor requestExecutor = inputRenderer.executor;
                // Adds the cancellation listener, a mode 6 CallbackTask, before the surface is
                // provided; both use the renderer's executor. The release callback receives the
                // texture and surface together.
                request.addCancellationListener(requestExecutor, new CallbackTask(6, inputRenderer, request));
                request.provideSurface(inputSurface, requestExecutor, new InputSurfaceRelease(inputRenderer, request, inputTexture, inputSurface));
                // Set last, after the request has the surface. Frame callbacks arrive on the
                // renderer's handler.
                inputTexture.setOnFrameAvailableListener(inputRenderer, inputRenderer.handler);
                break;
            case 23:
                OutputSurface eventSurface = (OutputSurface) this.target;
                AtomicReference consumerRef = (AtomicReference) this.argument;
                // The consumer is read from the reference at run time, so the value stored last is
                // the one called.
                EventConsumer eventConsumer = (EventConsumer) consumerRef.get();
                SurfaceOutputEvent outputEvent = new SurfaceOutputEvent(eventSurface);
                eventConsumer.accept(outputEvent);
                break;
            case 24:
                // Here target is a String, passed with the new mute mode to the settings
                // notification helper.
                com.netease.nimlib.v2.n.SettingNotificationCenter.notifyP2PMessageMuteModeChanged((String) this.target,(V2NIMP2PMessageMuteMode) this.argument);
                break;
            case 25:
                DualSurfaceRenderer dualRenderer = (DualSurfaceRenderer) this.target;
                InputSurfaceRequest dualRequest = (InputSurfaceRequest) this.argument;
                // Same setup as mode 22, except the texture id comes from the request's isPrimary
                // flag and no cancellation listener is added.
                dualRenderer.inputSurfaceCount = dualRenderer.inputSurfaceCount + 1;
                DualGlRenderer dualGlRenderer = dualRenderer.glRenderer;
                boolean primary = dualRequest.isPrimary;
                Size dualResolution = dualRequest.resolution;
                GlUtils.checkState(dualGlRenderer.initState, true);
                GlUtils.checkGlThread(dualGlRenderer.glThread);
                int textureId;
                if (primary) {
                    textureId = dualGlRenderer.primaryTextureId;
                } else {
                    textureId = dualGlRenderer.secondaryTextureId;
                }

                SurfaceTexture dualTexture = new SurfaceTexture(textureId);
                dualTexture.setDefaultBufferSize(dualResolution.getWidth(), dualResolution.getHeight());
                Surface dualSurface = new Surface(dualTexture);
                dualRequest.provideSurface(dualSurface, dualRenderer.executor, new DualInputSurfaceRelease(dualRenderer, dualTexture, dualSurface));
                // The texture is stored in the primary or secondary slot. This case sets a
                // frame-available listener only on the secondary texture.
                if (primary) {
                    dualRenderer.primaryTexture = dualTexture;
                } else {
                    dualRenderer.secondaryTexture = dualTexture;
                    dualTexture.setOnFrameAvailableListener(dualRenderer, dualRenderer.handler);
                }
                break;
            case 26:
                DualSurfaceRenderer outputDualRenderer = (DualSurfaceRenderer) this.target;
                OutputSurface dualOutput = (OutputSurface) this.argument;
                // Same as mode 21, but with a mode 2 close listener for the dual renderer.
                Surface dualOutputSurface = dualOutput.getSurface(outputDualRenderer.executor, new SurfaceCloseListener(2, outputDualRenderer, dualOutput));
                outputDualRenderer.glRenderer.registerOutputSurface(dualOutputSurface);
                outputDualRenderer.outputSurfaces.put(dualOutput, dualOutputSurface);
                break;
            case 27:
                ((R5.m_2) this.target).C((TaskOutcome) this.argument);
                break;
            case 28:
                LoadTask loadTask = (LoadTask) this.target;
                Exception loadFailure = (Exception) this.argument;
                // Wraps the failure with LoadError.create, passing the fixed constant
                // -9223372036854775807 as its first argument, and reports the result to the task's
                // callback.
                loadTask.callback.onLoadError(LoadError.create(-9223372036854775807L, loadFailure));
                break;
            default:
                // Any mode other than 0 to 28 lands here and reports the request item's key as
                // finished to the scheduler's listener.
                LoadScheduler loadScheduler = (LoadScheduler) this.target;
                LoadRequest loadRequest = (LoadRequest) this.argument;
                loadScheduler.listener.onLoadFinished(loadRequest.item.key);
        }

    }
}
