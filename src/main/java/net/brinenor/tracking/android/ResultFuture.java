/*
 * Holds the outcome of one asynchronous operation. A producer settles it once with complete, fail
 * or cancel, and consumers either block in get or register one callback. Waiters block on a lazily
 * created zero-permit semaphore, which settling floods with permits. The callback is posted to the
 * main looper, so it runs on the main thread. State changes happen under the object's monitor,
 * while callbacks are dispatched after the lock is released.
 */
package net.brinenor.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class ResultFuture<V> implements Future<V> {
    private final Handler handler;

    private Semaphore semaphore;
    private boolean cancelled;
    private boolean done;
    private V value;
    private Exception exception;
    private ResultCallback<V> callback;

    ResultFuture() {
        handler = new MainThreadHandler();

        semaphore = null;
        cancelled = false;
        done = false;
        value = null;
        exception = null;
        callback = null;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        ResultCallback<V> callback;
        synchronized (this) {
            if (isDone()) {
                // Nothing if already done.
                return false;
            }
            cancelled = true;
            exception = new CancellationException();
            value = null;
            releaseWaiters();
            callback = takeCallback();
        }
        notifyCallback(callback);
        return true;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        Semaphore semaphore;
        synchronized (this) {
            if (isDone()) {
                return getResult();
            }
            semaphore = ensureSemaphore();
        }
        semaphore.acquire();
        return getResult();
    }

    @Override
    public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        Semaphore semaphore;
        synchronized (this) {
            if (isDone()) {
                return getResult();
            }
            semaphore = ensureSemaphore();
        }
        // Ignore this result.
        semaphore.tryAcquire(timeout, unit);
        // If the wait timed out before settling, value and exception are both still null, so this
        // returns null without throwing.
        return getResult();
    }

    private V getResult() throws ExecutionException {
        // A stored exception wins over the value; fail and cancel always set one, and complete
        // never does.
        if (null != exception) {
            throw new ExecutionException(exception);
        }
        return value;
    }

    @Override
    public final boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    @Override
    public final boolean isDone() {
        synchronized (this) {
            return done || cancelled;
        }
    }

    @Override
    public final Future<V> addCallback(ResultCallback<V> callback) {
        ResultCallback<V> previous;
        synchronized (this) {
            // Only one callback is held: a second call before completion replaces the first, which
            // is then never notified.
            this.callback = callback;
            // When the future is already settled, the callback just stored is taken back and
            // notified at once; e.g. adding a callback to a finished future still posts it to the
            // main thread.
            previous = (isDone()) ? (takeCallback()) : (null);
        }
        notifyCallback(previous);
        return this;
    }

    final void complete(V value) {
        finish(value, null);
    }
    final void fail(Exception error) {
        finish(null, error);
    }
    private void finish(V value, Exception error) {
        ResultCallback<V> callback;
        synchronized (this) {
            // The first settlement wins: a later complete, fail or cancel is ignored, and cancel
            // then reports false.
            if (isDone()) {
                // Nothing if already done ones.
                return;
            }
            done = true;
            this.value = value;
            this.exception = error;

            releaseWaiters();
            // Taking the callback under the lock makes sure it is notified only once, even if
            // addCallback races with finish.
            callback = takeCallback();
        }
        notifyCallback(callback);
    }

    private ResultCallback<V> takeCallback() {
        ResultCallback<V> callback = this.callback;
        this.callback = null;
        return callback;
    }

    // Delivers the result to the callback on the main thread.
    private void notifyCallback(ResultCallback<V> callback) {
        if (null != callback) {
            Message message = handler.obtainMessage(
                    MainThreadHandler.MESSAGE_WHAT_COMPLETION,
                    CompletionResult.create(value, exception, callback)
            );
            handler.sendMessage(message);
        }
    }

    private Semaphore ensureSemaphore() {
        if (null == semaphore) {
            // Starts with zero permits, so acquire blocks until releaseWaiters adds them.
            semaphore = new Semaphore(0);
        }
        return semaphore;
    }
    private void releaseWaiters() {
        if (null != semaphore) {
            // Enough permits for every thread waiting in get().
            semaphore.release(Integer.MAX_VALUE);
            semaphore = null;
        }
    }

    //
    // Implementations:
    //

    static final class CompletionResult<V> {
        private V value;
        private Exception error;
        private ResultCallback<V> callback;

        private CompletionResult(V value, Exception error, ResultCallback<V> callback) {
            this.value = value;
            this.error = error;
            this.callback = callback;
        }
        private static <V> CompletionResult<V> create(V value, Exception error, ResultCallback<V> callback) {
            return new CompletionResult<V>(value, error, callback);
        }

        private void deliver() {
            callback.onResult(value, error);
        }
    }

    static final class MainThreadHandler extends Handler {
        private static final int MESSAGE_WHAT_COMPLETION = 0;
        private MainThreadHandler() {
            // Bound to the main looper, so futures can be created on any thread while their
            // callbacks still run on the main one.
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message message) {
            CompletionResult result = (CompletionResult) message.obj;
            if (null != result) {
                result.deliver();
            }
        }
    }
}
