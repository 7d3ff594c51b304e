package net.brinenor.tracking.android;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerConfig {
    String sessionKey;
    long serverTime;
    long timeOffset;
    boolean optedOut;
    boolean backgroundOptOut;

    /**
     * Returns null for malformed JSON or any missing key. _op and _bo count as true only when
     * exactly 1.
     */
    static ServerConfig parse(byte[] responseBody) {
        try {
            // This charset-name overload declares UnsupportedEncodingException, which is an
            // IOException, hence that catch.
            String jsonData = new String(responseBody, "UTF-8");
            JSONObject json = new JSONObject(jsonData);

            ServerConfig config = new ServerConfig();
            config.sessionKey = json.getString("_x");
            config.serverTime = json.getLong("_tm");
            config.timeOffset = json.getLong("_df");
            config.optedOut   = (1 == json.getInt("_op"));
            config.backgroundOptOut
                              = (1 == json.getInt("_bo"));
            return config;
        } catch (IOException e) {
            Logger.warn("Failed to parse response", e);
            return null;
        } catch (JSONException e) {
            Logger.warn("Failed to parse response", e);
            return null;
        }
    }

    private static final long CACHE_SECONDS = 3600L;
    private ServerConfig() {
    }
    final long currentTime() {
        // Device Unix seconds shifted by the server offset, e.g. 1000 s with offset 30 gives 1030.
        return System.currentTimeMillis() / 1000L + timeOffset;
    }
    /**
     * Expired once more than 3600 s have passed since serverTime: at serverTime + 3600 it is still
     * fresh, and at + 3601 it is expired.
     */
    final boolean isExpired() {
        long expiredAt = currentTime() - serverTime;
        return (ServerConfig.CACHE_SECONDS < expiredAt);
    }
}
