/*
 * Receives location callbacks for a LocationHelper and ends the request once it has an answer or
 * the provider can no longer give one. A new location is passed to
 * LocationHelper.handleNewLocation, after which the helper is shut down, so one fix completes a
 * request. A disabled provider or an out-of-service status also shuts the helper down, while an
 * enabled provider is only logged.
 */
package cn.jiguang.cellinfo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import cn.jiguang.log2.Logger2;

final class LocationReceiver implements LocationListener {
    final LocationHelper service;

    LocationReceiver(LocationHelper helper) {
        this.service = helper;
    }

    // Restores an obfuscated string: each char is XOR-ed or inverted depending on its position
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x43e7c));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x58738efa));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x876c3990));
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
    public final void onLocationChanged(Location location) {
        String tag = decode("").intern();
        try {
            Logger2.debug(tag, decode("").intern() + location + decode("").intern() + this.service.provider);
            // If either of these calls throws, the exception is only logged and shutdown is not
            // attempted again here.
            LocationHelper.handleNewLocation(this.service, location);
            LocationHelper.shutdown(this.service);
            return;
        } catch (Throwable e) {
            Logger2.warn(tag, decode("").intern() + e.getMessage());
            return;
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        String str = decode("").intern() + provider;
        Logger2.debug(decode("").intern(), str);
        LocationHelper.shutdown(this.service);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        String str = decode("").intern() + provider;
        Logger2.debug(decode("").intern(), str);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        String str = decode("").intern() + status;
        Logger2.debug(decode("").intern(), str);
        // Status 0 is LocationProvider.OUT_OF_SERVICE. The other statuses only log and leave the
        // request running.
        if (status == 0) {
            LocationHelper.shutdown(this.service);
        }
    }
}
