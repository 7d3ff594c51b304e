package net.brinenor.tracking.android;

/**
 * Definition of the generic payload.
 */
interface Payload {
    /**
     * Returns this payload encoded as raw bytes.
     */
    byte[] toBytes();
}
