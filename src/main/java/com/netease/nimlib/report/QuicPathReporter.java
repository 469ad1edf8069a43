/*
 * Turns QUIC connection, path-migration, probe, session-resume and certificate-verification
 * callbacks into flat key/value events that go to an injected sink. Callers first get a
 * ConnectionContext from createConnection and pass it to each report method. Each connection holds
 * at most one current MigrationSession in an atomic reference: beginMigration and probe or
 * path-state reports install one, while failed dispatches, successful path states and closes take
 * it away. Every event map starts from the same defaults in buildEvent and is then filled from the
 * connection and its current session. Public report methods catch every Throwable, so reporting
 * never throws into the caller.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.apm.event.ApmEventManager;
import com.netease.nimlib.quic.QuicError;
import com.netease.nimlib.quic.QuicPathStateInfo;
import com.netease.nimlib.quic.ResumeOutcome;
import com.netease.nimlib.quic.TrustInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class QuicPathReporter {
	private final Clock clock;
	private final EventSink sink;
	/**
	 * Numbers the diagnostic names handed out by createConnection, so they run "connection-1",
	 * "connection-2" and so on.
	 */
	private final AtomicLong connectionSeq = new AtomicLong();
	/**
	 * Supplies network_change_sequence for sessions opened by beginMigration, starting at 1;
	 * sessions made implicitly by getOrCreateMigration use 0 instead.
	 */
	private final AtomicLong migrationSeq = new AtomicLong();
	/**
	 * Shared by both ways of creating a session, so every migration_id is distinct even when an
	 * implicitly created session is discarded after losing a race.
	 */
	private final AtomicLong migrationIdSeq = new AtomicLong();

	public static QuicPathReporter getInstance() {
		return InstanceHolder.getInstance();
	}

	private QuicPathReporter() {
		this(new SystemClock(), new ApmEventSink());
	}

	public QuicPathReporter(Clock clock, EventSink sink) {
		// Both dependencies are required, and a null throws NullPointerException with the given
		// name as its message.
		this.clock = Objects.requireNonNull(clock, "clock");
		this.sink = Objects.requireNonNull(sink, "eventSink");
	}

	/**
	 * Bypasses the instance sink and writes straight to the global APM manager, passing 0L as the
	 * third argument.
	 */
	public static void reportEvent(String event, Map extra) {
		ApmEventManager.getInstance().recordEvent(event, extra, 0L);
	}

	public ConnectionContext createConnection() {
		try {
			ConnectionKey connection = new ConnectionKey("connection-" + connectionSeq.incrementAndGet());
			return new ConnectionContext(connection);
		} catch (Throwable ignored) {
			return ConnectionContext.empty();
		}
	}

	public void resetConnection(ConnectionContext context) {
		try {
			// This is null once the connection is closed, so a second reset does nothing.
			ConnectionKey connection = connectionKeyOf(context);
			if (connection != null) {
				// Locks on the key because setConnectionSequence writes sequence under the same
				// monitor.
				synchronized (connection) {
					connection.closed = true;
					connection.sequence = -1;
					// Dropping the session means later reports on this handle see no migration,
					// and connectionKeyOf now returns null for it anyway.
					connection.migration.set(null);
				}
			}
		} catch (Throwable ignored) {
		}
	}

	public void setConnectionSequence(ConnectionContext context, int sequence) {
		try {
			ConnectionKey connection = connectionKeyOf(context);
			// Only positive values are stored; zero or negative input leaves the previous value,
			// which is -1 after creation or reset.
			if (connection != null && sequence > 0) {
				synchronized (connection) {
					connection.sequence = sequence;
				}
			}
		} catch (Throwable ignored) {
		}
	}

	public MigrationContext beginMigration(ConnectionContext context) {
		try {
			long now = clock.elapsedRealtime();
			ConnectionKey connection = connectionKeyOf(context);
			// Both counters advance even when the context is empty or closed; in that case the
			// session is returned but never installed on any connection.
			MigrationSession session = new MigrationSession("migration-" + migrationIdSeq.incrementAndGet(),
					migrationSeq.incrementAndGet(), now);
			// The displaced session is kept so replaceMigration can put it back if this migration
			// is rejected or bypassed.
			MigrationSession previous = connection == null ? null : connection.migration.getAndSet(session);
			return new MigrationContext(connection, session, previous);
		} catch (Throwable ignored) {
			return MigrationContext.empty();
		}
	}

	public void reportMigrationDispatch(MigrationContext context, String path, boolean eligible, boolean dispatched,
			String decision, int nativeCode) {
		try {
			long now = clock.elapsedRealtime();
			ConnectionKey connection = connectionOfMigration(context);
			MigrationSession session = migrationOf(context);
			// A bypassed or rejected dispatch undoes beginMigration, but the event below still
			// reports the session from the context, not the restored one.
			if (!eligible || !dispatched) {
				replaceMigration(context);
			}
			Map<String, Object> extra = buildEvent(connection, session, path,
					!eligible ? "bypass" : dispatched ? "accepted" : "rejected", now);
			extra.put("eligible", eligible);
			extra.put("dispatch_reason", sanitizeToken(decision));
			extra.put("native_error_code", nativeCode);
			emit("quic_path_migration_dispatch", extra);
		} catch (Throwable ignored) {
		}
	}

	public void reportNativeResume(ConnectionContext context, int resumeOutcome) {
		try {
			ResumeOutcome outcome = ResumeOutcome.fromValue(resumeOutcome);
			String result;
			String resumeReason;
			switch (outcome) {
				case RESUMED_OK:
					result = "resumed";
					resumeReason = "native_resumed";
					break;
				case RESUMED_FAIL:
					result = "fallback";
					resumeReason = "native_fallback";
					break;
				case SUCCESS:
					result = "full_handshake";
					resumeReason = "native_success";
					break;
				case FAIL:
					result = "handshake_failed";
					resumeReason = "native_failure";
					break;
				default:
					result = "unknown";
					resumeReason = "native_unknown";
					break;
			}
			// Passes false for includeMigration, so resume events from native code always carry
			// the default migration fields.
			reportSessionResume(connectionKeyOf(context), result, resumeReason, false);
		} catch (Throwable ignored) {
		}
	}

	public void reportPathState(ConnectionContext context, QuicPathStateInfo stateInfo, boolean confirmed, String reason) {
		try {
			long now = clock.elapsedRealtime();
			// An unconfirmed state is reported without a connection or session, so the event has
			// connection_diagnostic_id "unavailable" and result "skipped".
			ConnectionKey connection = confirmed ? connectionKeyOf(context) : null;
			MigrationSession session = confirmed && connection != null ? getOrCreateMigration(connection, now) : null;
			String result = "skipped";
			if (confirmed && stateInfo != null) {
				if (session != null) {
					synchronized (session) {
						session.pathState = stateInfo.getState();
						session.reason = stateInfo.getReason();
						session.probeCount = stateInfo.getProbeCount();
						session.timeoutMs = stateInfo.getTimeoutMs();
						// firstSeen is written only for the first probing state, so later probing
						// reports do not move the start time used by duration_ms.
						if (stateInfo.getState() == 1 && session.firstSeen < 0) {
							session.firstSeen = now;
						}
					}
				}
				result = stateInfo.getState() == 0 ? "success"
						: stateInfo.getState() == 2 ? "failure" : stateInfo.getState() == 1 ? "started" : "observed";
			}
			Map<String, Object> extra = buildEvent(connection, session, "QUIC", result, now);
			extra.put("observation_reason", sanitizeToken(reason));
			// This runs after buildEvent, so the raw stateInfo values overwrite the
			// session-derived path fields, even for an unconfirmed report.
			if (stateInfo != null) {
				putPathFields(extra, stateInfo.getState(), stateInfo.getReason(), stateInfo.getProbeCount(),
						stateInfo.getTimeoutMs());
			}
			emit("quic_path_state", extra);
			// An active state ends the migration after its event is emitted; compareAndSet leaves
			// alone any newer session installed in the meantime.
			if (confirmed && stateInfo != null && stateInfo.getState() == 0 && connection != null && session != null) {
				connection.migration.compareAndSet(session, null);
			}
		} catch (Throwable ignored) {
		}
	}

	public void reportPathMigrationClose(ConnectionContext context, QuicError error, String source) {
		try {
			long now = clock.elapsedRealtime();
			ConnectionKey connection = connectionKeyOf(context);
			MigrationSession session = currentMigrationOf(connection);
			boolean isTimeout = error != null && error.isPathMigrationTimeout();
			Map<String, Object> extra = buildEvent(connection, session, "QUIC",
					isTimeout ? "path_timeout" : "closed", now);
			extra.put("close_source", sanitizeToken(source));
			// A missing error is reported as -1, replacing the 0 written by buildEvent.
			extra.put("native_error_code", error == null ? -1 : error.getNativeCode());
			extra.put("path_migration_timeout", isTimeout);
			emit("quic_path_migration_close", extra);
			if (connection != null && session != null) {
				connection.migration.compareAndSet(session, null);
			}
		} catch (Throwable ignored) {
		}
	}

	public void reportSecurityResult(ConnectionContext context, TrustInfo trustInfo, boolean trusted, String failureClass) {
		reportSecurityVerify(context, trustInfo, trusted ? "success" : "failure", failureClass);
	}

	public void reportSecuritySkipped(ConnectionContext context, TrustInfo trustInfo, String reason) {
		reportSecurityVerify(context, trustInfo, "skipped", reason);
	}

	public void reportSecurityFailure(TrustInfo trustInfo, String failureClass) {
		// Without a context the event carries connection_diagnostic_id "unavailable".
		reportSecurityVerify(ConnectionContext.empty(), trustInfo, "failure", failureClass);
	}

	public void reportSessionSupplied(ConnectionContext context, boolean empty) {
		reportSessionResume(connectionKeyOf(context), "supplied", empty ? "empty" : "available", true);
	}

	public void reportSessionReceived(ConnectionContext context, boolean empty, boolean accepted, String missReason) {
		// An ignored session is reported without a connection and with the caller's miss reason,
		// which is sanitized like every other token.
		ConnectionKey connection = accepted ? connectionKeyOf(context) : null;
		String result = accepted ? "received" : "ignored";
		String resumeReason = accepted ? (empty ? "empty" : "available") : missReason;
		reportSessionResume(connection, result, resumeReason, true);
	}

	public void reportProbeRequested(ConnectionContext context) {
		reportProbe(context, "requested", "native_callback");
	}

	public void reportProbeDispatched(ConnectionContext context) {
		reportProbe(context, "dispatched", "heartbeat_sent");
	}

	public void reportSkipped(ConnectionContext context, String reason) {
		reportProbe(context, "skipped", reason);
	}

	private void reportProbe(ConnectionContext context, String result, String reason) {
		try {
			long now = clock.elapsedRealtime();
			ConnectionKey connection = connectionKeyOf(context);
			// Probing implicitly opens a migration if none is current, so later state and close
			// events share its migration_id.
			MigrationSession session = connection == null ? null : getOrCreateMigration(connection, now);
			Map<String, Object> extra = buildEvent(connection, session, "QUIC", result, now);
			extra.put("probe_reason", sanitizeToken(reason));
			emit("quic_path_probe", extra);
		} catch (Throwable ignored) {
		}
	}

	private void reportSecurityVerify(ConnectionContext context, TrustInfo trustInfo, String result, String failureClass) {
		try {
			long now = clock.elapsedRealtime();
			// Security events never carry migration fields, because the session argument is always
			// null here.
			Map<String, Object> extra = buildEvent(connectionKeyOf(context), null, "QUIC", result, now);
			extra.put("verify_mode", describeVerifyMode(trustInfo));
			extra.put("trust_source_type", describeTrustSource(trustInfo));
			extra.put("failure_class", sanitizeToken(failureClass));
			emit("quic_security_verify", extra);
		} catch (Throwable ignored) {
		}
	}

	private void reportSessionResume(ConnectionKey connection, String result, String resumeReason, boolean includeMigration) {
		try {
			long now = clock.elapsedRealtime();
			// When includeMigration is true the current session is read without creating one, so a
			// connection with no session keeps the defaults.
			Map<String, Object> extra = buildEvent(connection, includeMigration ? currentMigrationOf(connection) : null,
					"QUIC", result, now);
			extra.put("resume_reason", sanitizeToken(resumeReason));
			emit("quic_session_resume", extra);
		} catch (Throwable ignored) {
		}
	}

	private static ConnectionKey connectionKeyOf(ConnectionContext context) {
		// A closed connection is treated exactly like an absent one, which makes every report on a
		// reset handle anonymous.
		return context == null || context.connection == null || context.connection.closed ? null : context.connection;
	}

	// Returns the current migration of the connection, installing a new one if none is set.
	private MigrationSession getOrCreateMigration(ConnectionKey connection, long now) {
		MigrationSession current = connection.migration.get();
		if (current != null) {
			return current;
		}
		// Uses sequence 0 so implicitly created sessions can be told apart from those started by
		// beginMigration.
		MigrationSession created = new MigrationSession("migration-" + migrationIdSeq.incrementAndGet(), 0, now);
		// If another thread installs a session first, that session wins and this one is dropped
		// without ever being emitted.
		while (!connection.migration.compareAndSet(null, created)) {
			current = connection.migration.get();
			if (current != null) {
				return current;
			}
		}
		return created;
	}

	private static ConnectionKey connectionOfMigration(MigrationContext context) {
		return context == null || context.connection == null || context.connection.closed ? null : context.connection;
	}

	private static MigrationSession currentMigrationOf(ConnectionKey connection) {
		return connection == null ? null : connection.migration.get();
	}

	private static MigrationSession migrationOf(MigrationContext context) {
		return context == null ? null : context.current;
	}

	// Puts the previous migration back if this context's migration is still the current one.
	private static void replaceMigration(MigrationContext context) {
		if (context == null || context.connection == null || context.current == null
				|| context.connection.closed) {
			return;
		}
		AtomicReference<MigrationSession> migration = context.connection.migration;
		MigrationSession expected = context.current;
		MigrationSession replacement = context.previous;
		while (true) {
			if (migration.compareAndSet(expected, replacement)) {
				return;
			}
			// The loop repeats only when the current value still equals expected after a failed
			// compareAndSet; any other session is left in place.
			if (migration.get() != expected) {
				return;
			}
		}
	}

	private Map<String, Object> buildEvent(ConnectionKey connection, MigrationSession migration, String linkType,
			String result, long now) {
		// Every key is written with a default first, so all events have the same key set whether
		// or not a connection or session is known.
		Map<String, Object> extra = new HashMap<>();
		extra.put("link_type", normalizeLinkType(linkType));
		extra.put("result", sanitizeToken(result));
		extra.put("connection_diagnostic_id", connection == null ? "unavailable" : connection.name);
		extra.put("network_change_sequence", 0L);
		extra.put("migration_id", "unavailable");
		extra.put("native_error_code", 0);
		putPathFields(extra, -1, 0, 0L, 0);
		extra.put("duration_ms", 0L);
		if (migration != null) {
			// Reads under the session monitor, the same lock reportPathState holds while writing,
			// so the path fields are taken from one consistent update.
			synchronized (migration) {
				extra.put("network_change_sequence", migration.sequence);
				extra.put("migration_id", migration.migrationId);
				putPathFields(extra, migration.pathState, migration.reason, migration.probeCount,
						migration.timeoutMs);
				extra.put("duration_ms", computeDuration(migration, now));
			}
		}
		return extra;
	}

	private static void putPathFields(Map<String, Object> extra, int state, int reason, long probeCount, int timeoutMs) {
		extra.put("path_state", describePathState(state));
		extra.put("path_state_code", state);
		extra.put("path_reason", describeProbeReason(reason));
		extra.put("path_reason_code", reason);
		extra.put("probe_count", probeCount);
		extra.put("timeout_ms", timeoutMs);
	}

	private static long computeDuration(MigrationSession migration, long now) {
		// Measures from the first probing state if one was seen, otherwise from creation; with
		// createdAt 1000, firstSeen 1500 and now 1800 the result is 300.
		long start = migration.firstSeen >= 0 ? migration.firstSeen : migration.createdAt;
		// A clock reading at or before the start gives 0 rather than a negative duration.
		if (now <= start) {
			return 0L;
		}
		return now - start;
	}

	private static String normalizeLinkType(String linkType) {
		if (linkType == null) {
			return "unknown";
		}
		String upper = linkType.toUpperCase(Locale.US);
		return "TCP".equals(upper) || "TLS".equals(upper) || "WEBSOCKET".equals(upper)
				|| "QUIC".equals(upper) ? upper : "unknown";
	}

	private static String describePathState(int state) {
		switch (state) {
			case 0:
				return "active";
			case 1:
				return "probing";
			case 2:
				return "failed";
			default:
				return "unknown";
		}
	}

	private static String describeProbeReason(int reason) {
		switch (reason) {
			case 1:
				return "network_change_hint";
			case 2:
				return "retransmission";
			case 3:
				return "udp_send_failed";
			case 4:
				return "packet_accepted";
			case 5:
				return "timeout";
			default:
				return "unknown";
		}
	}

	private static String describeVerifyMode(TrustInfo trustInfo) {
		if (trustInfo == null) {
			return "unknown";
		}
		return trustInfo.isPeerVerified() ? "peer" : "none";
	}

	private static String describeTrustSource(TrustInfo trustInfo) {
		// Untrusted results report "none" whatever source name they carry.
		if (trustInfo == null || !trustInfo.isTrusted()) {
			return "none";
		}
		String sourceName = trustInfo.getSourceName();
		String normalized = sourceName == null ? "" : sourceName.toLowerCase(Locale.US);
		// Matching is case-insensitive on substrings, so a name such as "AndroidCAStore" becomes
		// "system", while a null or unrelated name falls to "approved_custom".
		return normalized.contains("android") || normalized.contains("system") ? "system" : "approved_custom";
	}

	private static String sanitizeToken(String value) {
		// Accepts 1 to 64 characters of ASCII letters, digits, underscore or hyphen; "native
		// error" fails on its space and becomes "unknown", as does a 65-character token.
		if (value == null || value.isEmpty() || value.length() > 64) {
			return "unknown";
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '-';
			if (!safe) {
				return "unknown";
			}
		}
		return value;
	}

	private void emit(String event, Map<String, Object> extra) {
		try {
			// Sink failures are swallowed so a broken sink cannot interrupt the caller of a report
			// method.
			sink.record(event, extra);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Opaque handle callers get from createConnection; the shared empty instance holds no
	 * connection, so every lookup through it yields null.
	 */
	public static final class ConnectionContext {
		private static final ConnectionContext EMPTY = new ConnectionContext(null);
		private final ConnectionKey connection;

		private ConnectionContext(ConnectionKey connection) {
			this.connection = connection;
		}

		public static ConnectionContext empty() {
			return EMPTY;
		}
	}

	/**
	 * Carries the connection, the session this migration installed and the one it displaced, so a
	 * rejected dispatch can restore the earlier session.
	 */
	public static final class MigrationContext {
		private static final MigrationContext EMPTY = new MigrationContext(null, null, null);
		private final ConnectionKey connection;
		private final MigrationSession current;
		private final MigrationSession previous;

		private MigrationContext(ConnectionKey connection, MigrationSession current, MigrationSession previous) {
			this.connection = connection;
			this.current = current;
			this.previous = previous;
		}

		public static MigrationContext empty() {
			return EMPTY;
		}
	}

	public interface Clock {
		long elapsedRealtime();
	}

	public interface EventSink {
		void record(String event, Map<String, Object> extra);
	}

	/**
	 * Holds the per-connection state; its monitor guards sequence, and closed is volatile so
	 * lookups that take no lock see a reset at once.
	 */
	public static final class ConnectionKey {
		private final String name;
		private final AtomicReference<MigrationSession> migration = new AtomicReference<>();
		private int sequence = -1;
		private volatile boolean closed;

		private ConnectionKey(String name) {
			this.name = name;
		}
	}

	/**
	 * Mutable fields are guarded by the session's own monitor; firstSeen -1 means no probing state
	 * has been seen, and pathState -1 is reported as "unknown".
	 */
	public static final class MigrationSession {
		private final String migrationId;
		private final long sequence;
		private final long createdAt;
		private long firstSeen = -1;
		private int pathState = -1;
		private int reason;
		private long probeCount;
		private int timeoutMs;

		private MigrationSession(String migrationId, long sequence, long createdAt) {
			this.migrationId = migrationId;
			this.sequence = sequence;
			this.createdAt = createdAt;
		}
	}

	/**
	 * Class initialization builds the default instance on first access, using the private
	 * constructor with the system clock and the APM sink.
	 */
	public static final class InstanceHolder {
		private static final QuicPathReporter INSTANCE = new QuicPathReporter();

		public static QuicPathReporter getInstance() {
			return INSTANCE;
		}
	}
}
