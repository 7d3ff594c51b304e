/*
 * Process-wide singleton that runs HTTP GET requests on one background thread and merges identical
 * requests by URL. submit builds the full URL; if a fetch for that URL is already pending, the new
 * future joins its waiting list instead of starting another fetch. Otherwise a RequestTask
 * downloads the bytes through fetchBytes, parses them and calls dispatchResult, which removes the
 * URL's list and completes or fails each future in it. The pending map is guarded by its own lock,
 * so tasks can report results while submit holds the instance lock.
 */
package net.brinenor.tracking.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RequestManager {
    /**
     * Applied separately to the connect step and to each read.
     */
    private static final int TIMEOUT_MILLIS = 3000;
    private static final int HTTP_OK = 200;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static RequestManager instance = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by the full URL including its query; a key is present only while a fetch for that URL
     * is in flight.
     */
    private Map<String, List<ResultFuture>> pending = new HashMap<String, List<ResultFuture>>();

    private RequestManager() {
    }

    static synchronized RequestManager getInstance() {
        if (null == instance) {
            instance = new RequestManager();
        }

        return instance;
    }

    private static byte[] readStream(final InputStream input) throws IOException {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

        try {
            byte[] readBuffer = new byte[1024];
            int bytes;

            // read returns -1 at end of stream; each chunk is at most 1024 bytes.
            while (-1 != (bytes = input.read(readBuffer))) {
                outputBuffer.write(readBuffer, 0, bytes);
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // collected bytes.
            outputBuffer.close();
        }

        return outputBuffer.toByteArray();
    }

    final synchronized <V> Future<V> submit(final Request<V> request) {
        final String url = buildUrl(request);
        final ResultFuture<V> future = new ResultFuture<V>();

        final List<ResultFuture> waiting;
        synchronized (this.pending) {
            waiting = this.pending.get(url);

            if (null != waiting) {
                // there is already the same request
                waiting.add(future);
                // This future completes with the value parsed by the request that started the
                // fetch, not by this request.
                return future;
            }

            final List<ResultFuture> list = new ArrayList<ResultFuture>();
            list.add(future);
            this.pending.put(url, list);
        }

        // run the new request in the background
        this.executor.execute(new RequestTask(this, url, request));
        return future;
    }

    /**
     * Query parameters are appended in the map's iteration order, so the same parameters in
     * another order give a different URL and are not merged.
     */
    private static String buildUrl(final Request<?> request) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(request.getScheme())
                .authority(request.getHost())
                .path(request.getPath());

        Map<String, String> requestParameters = request.getParameters();

        if (null != requestParameters) {
            for (Map.Entry<String, String> nextParameter : requestParameters.entrySet()) {
                builder.appendQueryParameter(nextParameter.getKey(), nextParameter.getValue());
            }
        }

        return builder.toString();
    }

    static byte[] fetchBytes(final String url) throws IOException {
        InputStream input = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.connect();

            final int responseCode = connection.getResponseCode();

            // Any other status, including other 2xx codes such as 204, becomes an IOException.
            if (HTTP_OK != responseCode) {
                throw new IOException("Invalid response code: " + responseCode);
            }

            input = connection.getInputStream();
            return readStream(input);
        } finally {
            if (null != input) {
                input.close();
            }
        }
    }

    private <V> void deliverResult(final V newValue, final String url) {
        // Shorthand for a success dispatch with no exception.
        dispatchResult(newValue, null, url);
    }

    private void deliverFailure(final Exception ex, final String url) {
        // Shorthand for a failure dispatch with no value.
        dispatchResult(null, ex, url);
    }

    /**
     * A null exception means success, so a null value with a null exception completes the futures
     * with null.
     */
    final <V> void dispatchResult(final V newValue, final Exception exception, final String url) {
        synchronized (this.pending) {
            // Removed before the futures are completed, so a submit for the same URL from now on
            // starts a fresh fetch; a URL with no list is ignored.
            List<ResultFuture> futures = this.pending.remove(url);

            if (null != futures) {
                for (ResultFuture future : futures) {
                    if (null == exception) {
                        future.complete(newValue);
                    } else {
                        future.fail(exception);
                    }
                }
            }
        }
    }
}
