/*
 * Adapts a native QUIC connection to the Channel interface. Writes and closes go through the
 * ChannelPipeline, while QuicConnection does the transport work. Native events reach a
 * QuicChannelSink, which runs them on the pipeline's event loop. Before acting, the sink asks this
 * channel whether a callback's connection id is still current, so events from a replaced
 * connection are dropped. A close runs through the pipeline into doClose, which closes the
 * connection and completes closeFuture. It fires channelInactive only when the connection went
 * from connected to disconnected.
 */
package com.netease.nimlib.net.quic;

import android.util.SparseArray;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.channel.EventLoop;
import com.netease.nimlib.net.channel.Transport;
import com.netease.nimlib.net.channel.core.Channel;
import com.netease.nimlib.net.channel.core.ChannelException;
import com.netease.nimlib.net.channel.core.ChannelFuture;
import com.netease.nimlib.net.channel.core.ChannelPipeline;
import com.netease.nimlib.net.channel.util.EventLoopUtils;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.quic.QuicClient;
import com.netease.nimlib.quic.QuicError;
import com.netease.nimlib.quic.SecurityConfigResolver;
import com.netease.nimlib.quic.SessionResumeCache;
import com.netease.nimlib.report.LinkMetricsReporter;
import com.netease.nimlib.report.QuicPathReporter;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public class QuicChannel implements Channel {
    final QuicConnection connection;
    final String serverAddress;   // 用于上报统计：构造时从 LinkAddress 取出，供 provideMetricsContext 使用
    final AppStateProvider appStateProvider;
    final ChannelFuture closeFuture;
    final ChannelPipeline pipeline;
    private final QuicPathReporter reporter;
    final LinkMetricsReporter statistics;

    public QuicChannel(EventLoop quicChannelConfig, ConnectionEventListener connectionEventListener, LinkAddress linkAddress, SecurityConfigResolver securityConfigResolver, SessionResumeCache cache) {
        // Uses a new QuicClient and the shared reporter instances.
        this(quicChannelConfig, connectionEventListener, linkAddress, securityConfigResolver, cache, new QuicClient(), QuicPathReporter.getInstance(), LinkMetricsReporter.getInstance());
    }

    public QuicChannel(EventLoop quicChannelConfig, ConnectionEventListener connectionEventListener, LinkAddress linkAddress, SecurityConfigResolver securityConfigResolver, SessionResumeCache cache, QuicClient quicClient, QuicPathReporter quicPathReporter, LinkMetricsReporter linkMetricsReporter) {
        // QuicHostBridge supplies both the background state and, through its resolve method,
        // security config.
        this(quicChannelConfig, connectionEventListener, linkAddress, securityConfigResolver, cache, quicClient, quicPathReporter, linkMetricsReporter, new QuicHostBridge());
    }

    public QuicChannel(EventLoop quicChannelConfig, ConnectionEventListener connectionEventListener, LinkAddress linkAddress, SecurityConfigResolver securityConfigResolver, SessionResumeCache cache, QuicClient quicClient, QuicPathReporter quicPathReporter, LinkMetricsReporter linkMetricsReporter, AppStateProvider appStateProvider) {
        this.reporter = quicPathReporter;
        this.statistics = linkMetricsReporter;
        // 缓存服务器地址，供统计上下文复用。
        this.serverAddress = linkAddress == null ? null : linkAddress.getAddress();
        this.appStateProvider = appStateProvider;
        this.pipeline = new ChannelPipeline(this, quicChannelConfig);
        // The sink and the connection receive this channel while it is still being constructed.
        // The sink reads serverAddress, appStateProvider, pipeline and statistics from it only
        // later, when callbacks arrive. The same resume cache is given to both.
        this.connection = new QuicConnection(this, new QuicChannelSink(this, connectionEventListener, quicPathReporter, cache), quicClient, linkAddress, securityConfigResolver, cache);
        this.closeFuture = new ChannelFuture(this);
    }

    private static boolean queryAppInBackground() {
        return PushManager.getInstance().isAppInBackground();
    }

    public static boolean isAppInBackground() {
        return queryAppInBackground();
    }

    @Override
    public void connect(SparseArray<Object> options, long timePoint) throws Exception {
        // No pipeline event is fired here. channelActive is fired later, when the native onOpen
        // reaches handleOpen with a matching id.
        getConnection().initialize(options, timePoint);
    }

    @Override
    public ChannelPipeline pipeline() {
        return this.pipeline;
    }

    @Override
    public ChannelFuture write(Object attachment) {
        return this.pipeline.write(attachment);
    }

    @Override
    public void doClose(ChannelFuture future) {
        // A repeated close returns after logging, so closeFuture is completed at most once by this
        // method.
        if (this.closeFuture.isDone()) {
            Logger2.e("QuicChannel", "doClose when closeFuture isDone " + future);
            return;
        }
        // Sampled before closing, so inactive fires only on a real connected-to-disconnected
        // change. For example, closing a connection that never opened fires nothing.
        boolean isActiveBeforeClose = connection.isConnected();
        try {
            getConnection().close();
            closeFuture.setSuccess(null);
        } catch (Throwable cause) {
            try {
                // The original cause is wrapped in a ChannelException. The finally block still
                // fires inactive if the connection dropped, then returns before the success-path
                // check below.
                closeFuture.setFailure(new ChannelException("Throwable in NioSocketChannel doClose", cause));
            } finally {
                if (isActiveBeforeClose && !this.getConnection().isConnected()) {
                    // Handed to EventLoopUtils.execute for this channel's event loop, rather than
                    // fired on the thread that called doClose.
                    EventLoopUtils.execute(eventLoop(), new Runnable() {
                        @Override
                        public void run() {
                            pipeline.fireChannelInactive();
                        }
                    });
                }
            }
            return;
        }

        // 关闭前处于连接状态、关闭后已断开时，切回 event loop 通知 inactive。
        if (isActiveBeforeClose && !this.getConnection().isConnected()) {
            EventLoopUtils.execute(eventLoop(), new Runnable() {
                @Override
                public void run() {
                    pipeline.fireChannelInactive();
                }
            });
        }

    }

    @Override
    public void beginRead() {
    }

    @Override
    public void close() {
        this.pipeline.close();
    }

    @Override
    public EventLoop eventLoop() {
        return this.pipeline.eventLoop();
    }

    @Override
    public SelectionKey selectionKey() {
        // No NIO selector is involved, so there is no key.
        return null;
    }

    @Override
    public Transport transport() {
        // The QuicConnection itself serves as the transport.
        return this.getConnection();
    }

    @Override
    public boolean isActive() {
        return this.connection.isActive();
    }

    public int getConnectionId() {
        return this.connection.getConnectionId();
    }

    /**
     * 判断回调是否来自当前连接，过滤旧连接的异步事件。
     */
    boolean isCurrentConnId(int connId) {
        boolean sameConn = this.connection.hasConnectionId(connId);
        // On a mismatch both ids are logged and false is returned. The sink's handlers then skip
        // the event, for example a late onClose for a connection that has already been replaced.
        if (!sameConn) {
            Logger2.e("QuicChannel", new StringBuilder().append("ignore stale QUIC callback, connId=").append(connId).append(", currentConnId=").append(this.connection.getConnectionId()).toString());
        }

        return sameConn;
    }

    /**
     * 返回连接级上报上下文。
     */
    public QuicPathReporter.ConnectionContext getReportContext(int connId) {
        return this.connection.getReporterToken(connId);
    }

    void failWithReason(String reason) {
        // The exception is fired before close, so handlers see the reason before the pipeline
        // starts closing.
        this.pipeline.fireExceptionCaught(new QuicChannelException(LinkAddress.LinkProtocol.QUIC, reason));
        this.close();
    }

    public QuicConnection getConnection() {
        return this.connection;
    }

    public static String describeError(QuicError error) {
        return formatError(error);
    }

    public int getStreamId(int connId){
        // Returns -1 for a stale id. Otherwise it returns whatever notifyNetworkChanged yields for
        // that connection.
        return isCurrentConnId(connId) ? this.connection.notifyNetworkChanged(connId) : -1;
    }

    void handleError(Throwable cause, boolean notify) {
        // Read-complete is fired before the exception. The channel is closed only while it is
        // active, and only if notify is set or the cause is an IOException. For example,
        // handleMessage passes false, so a non-IO failure leaves the channel open.
        this.pipeline.fireChannelReadComplete();
        this.pipeline.fireExceptionCaught(cause);
        if (this.isActive() && (notify || cause instanceof IOException)) {
            this.close();
        }

    }

    /**
     * 输出带错误码的诊断文本。
     */
    private static String formatError(QuicError error) {
        // A null error formats as "UNKNOWN(-1)". Otherwise the result is the name followed by the
        // native code in parentheses.
        return error == null ? "UNKNOWN(-1)" : error.getName() + "(" + error.getNativeCode() + ")";
    }

    void executeOnEventLoop(Runnable task) {
        // Every connection-level sink callback goes through this method. The exception is
        // onPathProbe, which calls execute itself so it can catch a rejection.
        EventLoopUtils.execute(this.eventLoop(), task);
    }

    /**
     * 提供 App 前后台状态，用于统计上报。
     */
    public interface AppStateProvider {

        boolean isAppInBackground();
    }
}
