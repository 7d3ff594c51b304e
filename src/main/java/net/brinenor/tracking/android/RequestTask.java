/*
 * Runs one merged fetch: downloads the URL, parses the bytes with the request, and passes the
 * value or any exception to the manager, which settles every future waiting on that URL.
 */
package net.brinenor.tracking.android;

final class RequestTask implements Runnable {
    private RequestManager manager;
    private String url;
    private Request request;

    RequestTask(final RequestManager manager, final String builtUrl, final Request request) {
        this.manager = manager;
        this.url = builtUrl;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("Request: " + this.url);
            byte[] responseBody = RequestManager.fetchBytes(this.url);
            Object newValue = this.request.parse(responseBody);

            // send the value successfully.
            this.manager.dispatchResult(newValue, null, this.url);
        } catch (Exception e) {
            // send the failure.
            Logger.error("Failed to request.", e);
            this.manager.dispatchResult(null, e, this.url);
        }
    }
}
