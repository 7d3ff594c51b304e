/*
 * Describes the HTTPS request that fetches ServerConfig. Scheme, host and path come from
 * ServerConfig's Configuration endpoint, which switches with dev mode, and parse turns the
 * response body into a ServerConfig or null. The two-argument constructor fills the query
 * parameters with the app id, the advertising id and the current Unix time in seconds. sha256Hex
 * is a standalone helper producing a 64-character lowercase hex digest.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class ConfigRequest implements Request {
    // Returns the SHA-256 digest as lowercase hex, or null for empty input.
    static String sha256Hex(String value) {
        String encoded = null;
        if (!TextUtils.isEmpty(value)) {
            StringBuilder builder = new StringBuilder();
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(value.getBytes());
                byte[] digest = md.digest();
                for (int i = 0; i < digest.length; i++) {
                    // %02x prints each signed byte as two unsigned hex digits, e.g. byte -1
                    // becomes "ff" and 10 becomes "0a", so 32 digest bytes give 64 characters.
                    builder.append(String.format("%02x", digest[i]));
                }
            } catch (NoSuchAlgorithmException e) {
            }
            encoded = builder.toString();
        }
        return encoded;
    }

    @Override
    public final String getScheme() {
        return ServerConfig.getScheme();
    }

    @Override
    public final String getHost() {
        return ServerConfig.getHost(ServerConfig.EndpointType.Configuration);
    }

    @Override
    public final String getPath() {
        return ServerConfig.getPath(ServerConfig.EndpointType.Configuration);
    }

    @Override
    public final Map<String, String> getParameters() {
        return params;
    }

    @Override
    public final Object parse(byte[] responseBody) {
        return parseConfiguration(responseBody);
    }
    private static ServerConfig parseConfiguration(byte[] responseBody) {
        return ServerConfig.parse(responseBody);
    }

    private Map<String, String> params;
    /**
     * With this constructor params stays null, so getParameters returns null.
     */
    ConfigRequest() {
    }
    ConfigRequest(String appId, String advertisingId) {
        params = new HashMap<String, String>();
        params.put("_y", appId);
        params.put("_t", advertisingId);
        // Integer division drops the milliseconds, e.g. 5999 ms becomes "5".
        params.put("_k", String.valueOf(System.currentTimeMillis() / 1000L));
    }
}
