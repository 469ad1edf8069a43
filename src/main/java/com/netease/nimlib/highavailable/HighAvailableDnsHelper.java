/*
 * Gets the HighAvailableTool from the plugin's HighAvailableManager and makes the caller wait for
 * it. If the manager is already initialized, the tool comes back at once. Otherwise the method
 * starts the manager's init and blocks the calling thread for at most 3000 ms on a latch that the
 * init callback releases. Each failure path logs and returns null: no manager, timeout, init
 * error, interruption or a tool that is still absent.
 */
package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.log.file.core.Logger2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class HighAvailableDnsHelper {
    public static HighAvailableTool getToolSync() {
        HighAvailableManager manager = com.netease.nimlib.plugin.PluginManager.getInstance()
                .getHighAvailablePlugin().getHighAvailableManager();
        if (manager == null) {
            Logger2.e("HighAvailableDnsHelper", "getToolSync manager is null");
            return null;
        }
        if (manager.isInitialized()) {
            HighAvailableTool tool = manager.getTool();
            if (tool == null) {
                Logger2.e("HighAvailableDnsHelper", "getToolSync tool is null when manager initialized");
                return null;
            }
            return tool;
        }

        // Wait for the manager's asynchronous init to finish
        CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread, so its error reaches the waiting thread through
        // this reference; the countDown in finally releases the waiter even if the check throws.
        AtomicReference<Throwable> initError = new AtomicReference<>(null);
        try {
            manager.init(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    try {
                        if (manager.getTool() == null) {
                            initError.set(new IllegalStateException("HighAvailableTool is null after init"));
                        }
                    } catch (Throwable e2) {
                        initError.set(e2);
                    } finally {
                        latch.countDown();
                    }
                }
            });
            // A false result means 3000 ms passed without the callback; if the callback runs
            // later, its outcome is never read.
            if (!latch.await(3000L, TimeUnit.MILLISECONDS)) {
                Logger2.e("HighAvailableDnsHelper", "getToolSync timeout");
                return null;
            }
            if (initError.get() != null) {
                Logger2.e("HighAvailableDnsHelper", "getToolSync init failed", initError.get());
                return null;
            }
            // The tool is read again here because the callback only checked it for null and did
            // not hand it over.
            HighAvailableTool tool = manager.getTool();
            if (tool == null) {
                Logger2.e("HighAvailableDnsHelper", "getToolSync tool is still null");
                return null;
            }
            return tool;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that code higher up the caller's stack still sees
            // the interruption.
            Thread.currentThread().interrupt();
            Logger2.e("HighAvailableDnsHelper", "getToolSync interrupted", e);
            return null;
        } catch (Throwable e) {
            Logger2.e("HighAvailableDnsHelper", "getToolSync exception", e);
            return null;
        }
    }
}
