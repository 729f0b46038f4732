/*
 * Runnable with two jobs, chosen by kind. With kind 0 the target is a PttService, and the runnable
 * performs a periodic tick: it advances the gesture and call-answer timers, publishes status,
 * fires reply, heartbeat and floor timeouts, and handles connection timeouts and reconnects. It
 * also keeps a wake lock held, then re-posts itself on the main handler until shutdownDone is set.
 * With any other kind the target is a TaskDispatcher, and the runnable drains its queue until poll
 * returns null, logging timings when FINE logging is on.
 */
package unnamed;

import android.os.PowerManager;
import android.os.SystemClock;

import com.elvimex.clinic_ptt.PttService;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import kotlin.jvm.internal.Intrinsics;

public final class PeriodicTask implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 runs the service tick, and any other kind runs the dispatcher drain loop.
        switch (this.kind) {
            case 0:
                // Service watchdog tick, re-posted every 200 ms until shutdown.
                PttService service = (PttService) this.target;
                // Once shutdownDone is true, the tick returns without re-posting, which ends the
                // cycle.
                if (!service.shutdownDone) {
                    long now = SystemClock.elapsedRealtime();
                    service.pressGesture.tick(now);
                    service.callAnswerTimer.update(now);
                    // Status goes out after more than 1500 ms. With the last publish at 10000, a
                    // tick at 11500 skips it and a tick at 11700 publishes.
                    if (now - service.lastStatusPublishedAt > 1500L) {
                        service.lastStatusPublishedAt = now;
                        service.publishDeviceStatus(false);
                    }

                    long replyDeadline = service.replyDeadline;
                    // A replyDeadline of 0 means none is pending. It is cleared before posting, so
                    // reply.ready fires once per deadline.
                    if (replyDeadline > 0L && now >= replyDeadline) {
                        service.replyDeadline = 0L;
                        Map readyMap = Collections.singletonMap("seconds", 0);
                        service.postEvent("reply.ready", readyMap);
                    }

                    if (service.requesting && service.sessionId.length() > 0) {
                        // While a request is active with a non-empty session id, heartbeats go out
                        // at most every 500 ms.
                        if (now - service.lastHeartbeatAt >= 500L) {
                            Map heartbeatMap = Collections.singletonMap("sessionId", service.sessionId);
                            service.sendEvent("floor.heartbeat", heartbeatMap);
                            service.lastHeartbeatAt = now;
                        }
                    }

                    // Transmission is capped at maxTalkMs from talkStartedAt. Because of the
                    // else-if, at most one of the two floor releases happens per tick.
                    if (service.transmitting && now - service.talkStartedAt >= service.maxTalkMs) {
                        service.releaseFloor(true);
                        Map noticeMap = Collections.singletonMap("message",
                                "20\ucd08 \uc1a1\uc2e0\uc744 \ub9c8\ucce4\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \uba54\uc2dc\uc9c0\ub294 \ub2e4\uc2dc \ub20c\ub7ec \uc8fc\uc138\uc694.");
                        service.postEvent("notice", noticeMap);
                    } else if (service.requesting && !service.transmitting && now - service.talkStartedAt > 6000L) {
                        // The floor request was not granted in time.
                        service.releaseFloor(true);
                        service.playTone(26);
                        Map noticeMap = Collections.singletonMap("message",
                                "\uc1a1\uc2e0\uc744 \uc2dc\uc791\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \ub20c\ub7ec \uc8fc\uc138\uc694.");
                        service.postEvent("notice", noticeMap);
                    }

                    if (service.reconnectAllowed && service.socketConnection != null) {
                        // A socket that still has not connected 10000 ms after connectStartedAt is
                        // treated as lost.
                        if (!service.connected && now - service.connectStartedAt > 10000L) {
                            service.onConnectionLost(null);
                        }
                    }

                    if (service.reconnectAllowed && service.socketConnection == null) {
                        long reconnectAt = service.reconnectDeadline;
                        // A reconnectDeadline of 0 means no reconnect is scheduled; otherwise
                        // connectSocket runs on the first tick at or after it.
                        if (reconnectAt > 0L && now >= reconnectAt) {
                            service.connectSocket();
                        }
                    }

                    if (service.reconnectAllowed) {
                        PowerManager.WakeLock wakeLock = service.wakeLock;
                        if (wakeLock == null) {
                            // A null wakeLock raises an uninitialized-property exception, so the
                            // throw null after it is never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("wake");
                            throw null;
                        }

                        if (!wakeLock.isHeld()) {
                            wakeLock = service.wakeLock;
                            if (wakeLock == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("wake");
                                throw null;
                            }

                            // A released lock is re-acquired with a 43200000 ms (12 hour) timeout
                            // on each tick that finds it free.
                            wakeLock.acquire(43200000L);
                        }
                    }

                    // Posting at the end spaces ticks about 200 ms apart, counted from when this
                    // run finishes.
                    service.mainHandler.postDelayed(this, 200L);
                }

                return;
            default:
                while (true) {
                    TaskDispatcher dispatcher = (TaskDispatcher) this.target;
                    QueuedTask task;
                    synchronized (dispatcher) {
                        // Only the poll holds the dispatcher's lock; the task itself runs outside
                        // it.
                        task = dispatcher.poll();
                    }

                    if (task == null) {
                        return;
                    }

                    TaskMeta meta = task.meta;
                    boolean loggable = TaskDispatcher.logger.isLoggable(Level.FINE);
                    long startNs;
                    if (loggable) {
                        startNs = System.nanoTime();
                        NumberUtil.log(task, meta, "starting");
                    } else {
                        // startNs is read only when logging is enabled, so -1 never enters a
                        // duration.
                        startNs = -1L;
                    }

                    try {
                        TaskDispatcher.runTask(dispatcher, task);
                    } catch (Throwable e) {
                        // Hand the loop to a fresh thread before letting the failure propagate.
                        try {
                            dispatcher.scheduler.executor.execute(this);
                            throw e;
                        } finally {
                            // The failure is logged in finally, so the log line appears even while
                            // the throwable propagates.
                            if (loggable) {
                                NumberUtil.log(task, meta, "failed a run in ".concat(NumberUtil.formatNanos(System.nanoTime() - startNs)));
                            }
                        }
                    }

                    if (loggable) {
                        // After a successful run the duration is logged and the loop polls the
                        // next task.
                        NumberUtil.log(task, meta, "finished run in ".concat(NumberUtil.formatNanos(System.nanoTime() - startNs)));
                    }
                }
        }
    }
}
