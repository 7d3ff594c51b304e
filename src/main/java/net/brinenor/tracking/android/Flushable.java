/*
 * Declares a single flush operation, which KinesisSender implements to send stored events.
 */
package net.brinenor.tracking.android;

interface Flushable {
    void flush();
}
