/*
 * Drives a location request through timed messages on the helper's looper, using the
 * LocationHelper's provider name, location manager, listener and handler. Message 1003 requests
 * updates and schedules 1001 after 20 s. Message 1001 either retries once with another provider
 * and a 10 s timeout or gives up. Message 1004 does the same as 1003 but schedules 1005, which
 * ends the attempt. Every path that schedules nothing further ends with LocationHelper.shutdown,
 * either directly or through the shared warning at the end of handleMessage.
 */
package cn.jiguang.cellinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.log2.Logger2;

final class LocationHandler extends Handler {
    final LocationHelper service;

    public LocationHandler(LocationHelper helper, Looper looper) {
        super(looper);
        this.service = helper;
    }

    // Restores an obfuscated string: each char is XOR-ed or inverted depending on its position
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The index mod 4 picks the transformation: positions 0, 1 and 2 use fixed XOR masks
            // and position 3 uses the bitwise complement; the char cast keeps only the low 16 bits
            // of each result.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x44055));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5873a165));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x8777b142));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        String requestSuffix = decode("").intern();
        String requestPrefix = decode("").intern();
        String warnSuffix = decode("").intern();
        // This is the message scheduled after a successful request. It stays 1001 for message 1003
        // and becomes 1005 when 1004 falls through.
        int nextMessage = 1001;
        String tag = decode("").intern();
        String warning;
        switch (what) {
            case 1001:
                try {
                    // A fallback provider is tried only when the current provider matches the
                    // compared name; otherwise the request is abandoned.
                    if ((this.service.provider != null) && (this.service.provider.equals(decode("").intern()))) {
                        Logger2.warn(tag, decode("").intern());
                        this.service.provider = decode("").intern();
                        this.service.stopUpdates();
                        // Updates are requested every 2 s with no minimum distance. The fallback
                        // gets a 10 s timeout, half the 20 s used for 1003 and 1004.
                        this.service.locationManager.requestLocationUpdates(this.service.provider, 2000L, 0.0F, this.service.locationListener);
                        Logger2.debug(tag, requestPrefix + this.service.provider + requestSuffix);
                        this.service.handler.sendEmptyMessageDelayed(1001, 10000L);
                        return;
                    }
                    Logger2.warn(tag, decode("").intern() + this.service.provider + warnSuffix);
                    LocationHelper.shutdown(this.service);
                    return;
                } catch (Throwable e) {
                    warning = decode("").intern() + e.getMessage();
                    // Breaking leaves the switch, so the warning is logged and the helper is shut
                    // down at the end of the method.
                    break;
                }
            case 1004:
                Logger2.debug(tag, decode("").intern());
                nextMessage = 1005;
                // falls through to request updates, then times out with 1005
            case 1003:
                try {
                    this.service.locationManager.requestLocationUpdates(this.service.provider, 2000L, 0.0F, this.service.locationListener);
                    Logger2.debug(tag, requestPrefix + this.service.provider + requestSuffix);
                    // For 1003 this schedules 1001, the fallback check, after 20 s; for 1004 it
                    // schedules 1005, which ends the attempt.
                    this.service.handler.sendEmptyMessageDelayed(nextMessage, 20000L);
                    return;
                } catch (SecurityException e) {
                    warning = decode("").intern();
                    break;
                } catch (Throwable e) {
                    Logger2.warn(tag, decode("").intern());
                    LocationHelper.shutdown(this.service);
                    return;
                }
            case 1005:
                warning = decode("").intern() + this.service.provider + warnSuffix;
                break;
            // Unknown message codes are ignored and nothing is shut down.
            default:
                return;
        }
        // This is reached only by a break: an exception in 1001, a SecurityException in 1003 or
        // 1004, or the 1005 timeout.
        Logger2.warn(tag, warning);
        LocationHelper.shutdown(this.service);
    }
}
