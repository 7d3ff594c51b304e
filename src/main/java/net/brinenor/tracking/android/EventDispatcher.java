/*
 * Collects tracking work on a blocking queue and runs it in order on one background thread. Each
 * event is wrapped in a RecordSaver, and a single shared flush item (a KinesisSender) is queued
 * either on request or by a fixed-rate timer. start() must be called to launch both the worker and
 * the timer; items queued earlier just wait in the queue. Because one worker drains the queue, a
 * flush queued after a save always runs after that save.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class EventDispatcher {
    private final Context context;
    /**
     * The same instance is queued each time a flush is requested, so one flush object serves both
     * immediate and timed flushes.
     */
    private Flushable flushEvent;
    private LinkedBlockingQueue<Flushable> eventQueue = new LinkedBlockingQueue<Flushable>();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private long flushIntervalSeconds;

    EventDispatcher(final Context context, final TrackingSettings settings) {
        this.context = context;
        this.flushEvent = new KinesisSender(context, settings);
        // Seconds between timed flushes, used as both the initial delay and the period.
        this.flushIntervalSeconds = ServerConfig.getDispatchInterval(context);
    }

    final void start() {
        this.worker.execute(new QueueWorker());
        // The first timed flush comes one full interval after start(); a zero or negative interval
        // makes scheduleAtFixedRate throw IllegalArgumentException.
        this.scheduler.scheduleAtFixedRate(
                new PeriodicFlush(),
                this.flushIntervalSeconds,
                this.flushIntervalSeconds,
                TimeUnit.SECONDS);
    }

    final void enqueueEvent(final Payload payload) {
        this.enqueueEventOptionalFlush(payload, false);
    }

    final void enqueueEventOptionalFlush(final Payload payload, final boolean flushImmediately) {
        // The queue is unbounded, so adding never blocks the caller.
        this.eventQueue.add(new RecordSaver(this.context, payload));

        if (flushImmediately) {
            // Queued right after the save, so this flush runs once that save has run.
            eventQueue.add(this.flushEvent);
        }
    }

    /**
     *  Takes queued events one by one and runs them.
     */
    final class QueueWorker implements Runnable {
        @Override
        public final void run() {
            while (true) {
                Flushable event;

                try {
                    // Blocks until an item is available.
                    event = eventQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt is ignored and the loop waits again, so the worker keeps
                    // running.
                    continue;
                }

                event.flush();
            }
        }
    }

    final class PeriodicFlush implements Runnable {
        @Override
        public final void run() {
            // Only queues the flush; it runs later on the worker thread, after every item already
            // queued.
            eventQueue.add(flushEvent);
        }
    }
}
