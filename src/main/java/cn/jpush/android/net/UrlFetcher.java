/*
 * Downloads an HTTP resource as text or bytes, retrying on failure and returning null instead of
 * throwing when every try fails. fetchText and fetchBytes each run their own request loop with a
 * clamped retry count and delay, while downloadWithRetry and downloadWithAttempts wrap
 * downloadBytes and fetchBytes in a further loop that stops at the first non-null result. Every
 * request path opens an HttpURLConnection, sets two headers, accepts only status 200, reads the
 * body through readBytes, and releases the stream and connection in a finally block. Log tags,
 * most fixed log text, and the header names and values are produced at run time by decode. The
 * methods keep no fields or shared state, so calls need no particular order.
 */
package cn.jpush.android.net;

import cn.jpush.android.helper.Logger;
import cn.jiguang.util2.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Utility class for HTTP downloads of text and bytes with retries.
 */
public class UrlFetcher {

    /**
     * Returns the body as a string in the charset named by decode, or null if no try succeeds. A
     * non-200 status is not treated as an error: the inner try ends without returning, so the loop
     * sleeps and sends the request again. attempt starts at 0 and is checked before it grows, so
     * maxAttempts 3 gives up to 4 requests with 3 fixed sleeps of delayMs between them.
     */
    public static String fetchText(String requestUrl, int maxAttempts, long delayMs) {
        final String TAG = decode("\u70d5\uc7f7\uae10\uff8f\u70d0\uc7e2\uae0a\uff9e\u70fa\uc7e6\uae16").intern();
        Logger.d(TAG, decode("\u70fc\uc7e0\uae10\uff96\u70f2\uc7ed\uae5e\uff97\u70e9\uc7f7\uae14\uffac\u70f4\uc7ee\uae14\uff93\u70f8\uc7c4\uae01\uff8b\u70bd\uc7ae\uae44").intern() + requestUrl);

        String content = null;
        int responseCode = -1;
        int attempt = 0;

        // Out-of-range counts fall back to 1 rather than to the nearest bound: 0 and 11 both
        // become 1, so the call makes at most two requests.
        if (maxAttempts < 1 || maxAttempts > 10) {
            maxAttempts = 1;
        }
        // Delays outside 200 to 60000 ms reset to 2000 ms, so a caller passing 100 waits 2000 ms
        // between tries, not 200.
        if (delayMs < 200 || delayMs > 60000) {
            delayMs = 2000;
        }

        while (true) {
            // Connection and stream are new locals on each pass, so the finally block below
            // releases only the objects of the current try.
            HttpURLConnection connection = null;
            InputStream stream = null;
            // failures while releasing the connection are logged and the attempt is retried
            try {
                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestProperty(decode("\u70de\uc7ec\uae0a\uff91\u70f8\uc7e0\uae10\uff96\u70f2\uc7ed").intern(), decode("\u70de\uc7ef\uae0b\uff8c\u70f8").intern());
                    connection.setRequestProperty(decode("\u70dc\uc7e0\uae07\uff9a\u70ed\uc7f7\uae49\uffba\u70f3\uc7e0\uae0b\uff9b\u70f4\uc7ed\uae03").intern(), decode("\u70f4\uc7e7\uae01\uff91\u70e9\uc7ea\uae10\uff86").intern());

                    // getResponseCode sends the request and blocks until the status arrives.
                    // responseCode is declared outside the loop, so the failure log below can show
                    // a status left over from an earlier pass.
                    responseCode = connection.getResponseCode();
                    Logger.v(TAG, decode("\u70ee\uc7f7\uae05\uff8b\u70e8\uc7f0\uae27\uff90\u70f9\uc7e6\uae5e").intern() + responseCode);

                    // Only an exact 200 returns. The return still runs the finally block first, so
                    // the connection and stream are released.
                    if (responseCode == 200) {
                        stream = connection.getInputStream();
                        byte[] data = readBytes(stream);
                        content = new String(data, decode("\u70c8\uc7d7\uae22\uffd2\u70a5").intern());
                        return content;
                    }
                } catch (Throwable e) {
                    // Any Throwable from building the URL, connecting or reading lands here,
                    // unchecked ones included, so the loop carries on instead of propagating it.
                    Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70ce\uc7ea\uae09\uff8f\u70f1\uc7e6\uae23\uff9a\u70e9\uc7a3\uae02\uff9e\u70f4\uc7ef\uae01\uff9b\u70b1\uc7f1\uae01\uff8b\u70ef\uc7ea\uae01\uff9b\u70de\uc7ec\uae11\uff91\u70e9\uc7b9").intern() + attempt
                            + decode("\u70b1\uc7f0\uae10\uff9e\u70e9\uc7f6\uae17\uffbc\u70f2\uc7e7\uae01\uffc5").intern() + responseCode);
                } finally {
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Throwable ignored) {
                        }
                    }
                    IoUtils.closeQuietly((Closeable) stream);
                }
            } catch (AssertionError e) {
                Logger.e(TAG, decode("\u70de\uc7e2\uae10\uff9c\u70f5\uc7a3\uae25\uff8c\u70ee\uc7e6\uae16\uff8b\u70f4\uc7ec\uae0a\uffba\u70ef\uc7f1\uae0b\uff8d\u70bd\uc7f7\uae0b\uffdf\u70fc\uc7f5\uae0b\uff96\u70f9\uc7a3\uae0c\uff8b\u70e9\uc7f3\uae44\uff9c\u70f1\uc7ec\uae17\uff9a\u70bd\uc7e0\uae16\uff9e\u70ee\uc7eb\uae44\uffd2\u70bd").intern() + e.toString());
            } catch (Exception e) {
                Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70bd\uc7e0\uae08\uff96\u70f8\uc7ed\uae10\uffdf\u70f8\uc7fb\uae01\uff9c\u70e8\uc7f7\uae01\uffdf\u70f8\uc7f1\uae16\uff90\u70ef\uc7b9").intern() + e.getMessage());
            }

            // content is still null on this path, because a successful read returns directly. The
            // method therefore ends with null once the tries are used up.
            if (attempt >= maxAttempts) {
                return content;
            }
            attempt++;
            try {
                // An interrupt during the sleep is swallowed. The loop retries at once, and the
                // thread's interrupt status stays cleared.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Shared by all three request paths, each of which closes the stream itself afterwards.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        return IoUtils.readAllBytes(in);
    }

    /**
     * Calls downloadBytes up to times times back to back with no pause and returns the first
     * non-null body. If times is 0 or below, no request is sent and null is returned. After all
     * tries fail, the last result, which is null, is returned.
     */
    public static byte[] downloadWithRetry(String url, int times) {
        byte[] data = null;
        for (int i = 0; i < times; i++) {
            data = downloadBytes(url);
            if (data != null) {
                return data;
            }
        }
        return data;
    }

    /**
     * Makes a single request with no retry. It accepts only status 200 and a body whose declared
     * length is neither 0 nor above 30720, and which is at least as long as declared.
     */
    private static byte[] downloadBytes(String requestUrl) {
        final String TAG = decode("\u70d5\uc7f7\uae10\uff8f\u70d0\uc7e2\uae0a\uff9e\u70fa\uc7e6\uae16").intern();
        Logger.d(TAG, decode("\u70fc\uc7e0\uae10\uff96\u70f2\uc7ed\uae5e\uff97\u70e9\uc7f7\uae14\uffb8\u70f8\uc7f7\uae2d\uff9c\u70f2\uc7ed\uae26\uff86\u70e9\uc7e6\uae17\uffd2").intern() + requestUrl);

        HttpURLConnection connection = null;
        InputStream stream = null;
        byte[] data = null;

        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty(decode("\u70dc\uc7e0\uae07\uff9a\u70ed\uc7f7\uae49\uffba\u70f3\uc7e0\uae0b\uff9b\u70f4\uc7ed\uae03").intern(), decode("\u70f4\uc7e7\uae01\uff91\u70e9\uc7ea\uae10\uff86").intern());
            connection.addRequestProperty(decode("\u70de\uc7ec\uae0a\uff91\u70f8\uc7e0\uae10\uff96\u70f2\uc7ed").intern(), decode("\u70de\uc7ef\uae0b\uff8c\u70f8").intern());
            // Only the read timeout is set here, so the connect step uses the connection's default
            // timeout.
            connection.setReadTimeout(5000);

            int status = connection.getResponseCode();
            Logger.v(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7f0\uae10\uff9e\u70e9\uc7f6\uae17\uffbc\u70f2\uc7e7\uae01\uffc5").intern() + status);

            // Each non-200 status is logged with the URL, with separate wording for 400 and 404,
            // and ends the call with null before any body is read.
            if (status != 200) {
                String message;
                if (400 == status) {
                    message = decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uff8c\u70f8\uc7f1\uae12\uff9a\u70ef\uc7a3\uae16\uff9a\u70ee\uc7f3\uae0b\uff91\u70ee\uc7e6\uae44\uff99\u70fc\uc7ea\uae08\uff8a\u70ef\uc7e6\uae44\uffd2\u70bd").intern() + requestUrl;
                } else if (404 == status) {
                    message = decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uffad\u70f8\uc7f2\uae11\uff9a\u70ee\uc7f7\uae44\uff8f\u70fc\uc7f7\uae0c\uffdf\u70f9\uc7ec\uae01\uff8c\u70bd\uc7ed\uae0b\uff8b\u70bd\uc7e6\uae1c\uff96\u70ee\uc7f7\uae5e\uffdf\u70a9\uc7b3\uae50\uffdf\u70b0\uc7a3").intern() + requestUrl;
                } else {
                    message = decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uffb0\u70e9\uc7eb\uae01\uff8d\u70bd\uc7f4\uae16\uff90\u70f3\uc7e4\uae44\uff8d\u70f8\uc7f0\uae14\uff90\u70f3\uc7f0\uae01\uffdf\u70ee\uc7f7\uae05\uff8b\u70e8\uc7f0\uae44\uffd2\u70bd").intern() + status + decode("\u70b1\uc7a3\uae11\uff8d\u70f1\uc7b9").intern() + requestUrl;
                }
                Logger.d(TAG, message);
                return null;
            }

            // getContentLength gives -1 when the server sends no usable length, and the checks
            // below let -1 through. With length -1 and a 500-byte body, none of the three tests
            // fires and the body is returned.
            int length = connection.getContentLength();
            stream = connection.getInputStream();
            if (stream != null) {
                data = readBytes(stream);
            }

            // data is null when getInputStream gives null. A declared length of 0 is refused even
            // if bytes were read. These checks run only after the whole body has been read.
            if (data == null || length == 0) {
                Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uffaa\u70f3\uc7e6\uae1c\uff8f\u70f8\uc7e0\uae10\uff9a\u70f9\uc7b9\uae44\uff9b\u70f2\uc7f4\uae0a\uff93\u70f2\uc7e2\uae00\uff9a\u70f9\uc7a3\uae06\uff86\u70e9\uc7e6\uae17\uffdf\u70fe\uc7ec\uae0a\uff8b\u70f8\uc7ed\uae10\uffdf\u70f1\uc7e6\uae0a\uff98\u70e9\uc7eb\uae44\uff96\u70ee\uc7a3\uae54").intern());
                return null;
            }

            // responses declaring more than 30720 bytes are rejected
            if (length > 30720) {
                Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uffaa\u70f3\uc7e6\uae1c\uff8f\u70f8\uc7e0\uae10\uff9a\u70f9\uc7b9\uae0d\uff9c\u70f2\uc7ed\uae44\uffdf\u70ee\uc7ea\uae1e\uff9a\u70bd\uc7f7\uae0b\uff90\u70bd\uc7e1\uae0d\uff98\u70b1\uc7ee\uae05\uff87\u70bd\uc7f0\uae0d\uff85\u70f8\uc7a3\uae0d\uff8c").intern() + "30720");
                return null;
            }

            // A body shorter than its declared length counts as incomplete: a declared 1000 with
            // 800 bytes read returns null. A longer body is still accepted.
            if (data.length < length) {
                Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ae\uae44\uffbb\u70f2\uc7f4\uae0a\uff93\u70f2\uc7e2\uae00\uffdf\u70ff\uc7fa\uae10\uff9a\u70ee\uc7a3\uae02\uff9e\u70f4\uc7ef\uae01\uff9b\u70b3\uc7a3\uae23\uff90\u70e9\uc7a3\uae06\uff86\u70e9\uc7e6\uae17\uffdf\u70f1\uc7e6\uae0a\uffdf\u70a1\uc7a3\uae0c\uff9a\u70fc\uc7e7\uae01\uff8d\u70bd\uc7e0\uae0b\uff91\u70e9\uc7e6\uae0a\uff8b\u70bd\uc7ef\uae01\uff91\u70fa\uc7f7\uae0c\uffd1").intern());
                return null;
            }
            return data;
        } catch (Throwable t) {
            // After a Throwable the method falls through to return data. That value is null unless
            // the failure came after the body had been read.
            Logger.w(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70da\uc7e6\uae10\uffb6\u70fe\uc7ec\uae0a\uffbd\u70e4\uc7f7\uae01\uff8c\u70bd\uc7e5\uae05\uff96\u70f1\uc7e6\uae00\uffc5").intern() + t.getMessage());
        } finally {
            // One try covers both closes, so if closing the stream throws, disconnect is skipped
            // for this call.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignored) {
            }
        }

        return data;
    }

    /**
     * Wraps fetchBytes in an outer loop with no pause between rounds, and each round has its own
     * retries and backoff. attempts 2 with maxRetries 3 gives up to 2 × 4 = 8 requests. attempts
     * of 0 or below returns null without a request.
     */
    public static byte[] downloadWithAttempts(String url, int maxRetries, long delayMs, int attempts) {
        byte[] data = null;
        for (int i = 0; i < attempts; i++) {
            data = fetchBytes(url, maxRetries, delayMs);
            if (data != null) {
                return data;
            }
        }
        return data;
    }

    /**
     * Requests requestUrl until a 200 arrives or the tries run out, then checks the body against
     * the declared length after the loop. Waits grow linearly: with maxRetries 3 and delayMs 2000,
     * the call makes up to 4 requests with sleeps of 2000, 4000 and 6000 ms. Running out of tries
     * returns null straight from the loop, so the status messages further down are logged only
     * after a handshake failure.
     */
    public static byte[] fetchBytes(String requestUrl, int maxRetries, long delayMs) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        byte[] data = null;
        // Same clamping as fetchText: a count outside 1 to 10 becomes 1, and a delay outside 200
        // to 60000 ms becomes 2000.
        if (maxRetries < 1 || maxRetries > 10) {
            maxRetries = 1;
        }
        if (delayMs < 200 || delayMs > 60000) {
            delayMs = 2000;
        }
        final String TAG = decode("\u70d5\uc7f7\uae10\uff8f\u70d0\uc7e2\uae0a\uff9e\u70fa\uc7e6\uae16").intern();
        Logger.d(TAG, decode("\u70fc\uc7e0\uae10\uff96\u70f2\uc7ed\uae5e\uff97\u70e9\uc7f7\uae14\uffb8\u70f8\uc7f7\uae44\uffd2\u70bd").intern() + requestUrl);
        // status keeps its value across passes. After a handshake failure, the branch below sees
        // the status of an earlier pass, or -1 if no pass got one.
        int status = -1;
        int length = 0;

        int attempt = 0;
        while (true) {
            try {
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty(decode("\u70dc\uc7e0\uae07\uff9a\u70ed\uc7f7\uae49\uffba\u70f3\uc7e0\uae0b\uff9b\u70f4\uc7ed\uae03").intern(), decode("\u70f4\uc7e7\uae01\uff91\u70e9\uc7ea\uae10\uff86").intern());
                connection.addRequestProperty(decode("\u70de\uc7ec\uae0a\uff91\u70f8\uc7e0\uae10\uff96\u70f2\uc7ed").intern(), decode("\u70de\uc7ef\uae0b\uff8c\u70f8").intern());
                status = connection.getResponseCode();
                Logger.v(TAG, decode("\u70ee\uc7f7\uae05\uff8b\u70e8\uc7f0\uae27\uff90\u70f9\uc7e6\uae5e").intern() + status);
                // On 200 the body is read and the loop is left with break, so the checks after the
                // loop decide the result. A null stream leaves data null.
                if (status == 200) {
                    length = connection.getContentLength();
                    stream = connection.getInputStream();
                    if (stream != null) {
                        data = readBytes(stream);
                    }
                    break;
                }
            } catch (SSLPeerUnverifiedException e) {
                // an unverified peer is retried, a failed handshake is not
                Logger.ee(TAG, decode("\u70de\uc7e2\uae10\uff9c\u70f5\uc7a3\uae37\uffac\u70d1\uc7d3\uae01\uff9a\u70ef\uc7d6\uae0a\uff89\u70f8\uc7f1\uae0d\uff99\u70f4\uc7e6\uae00\uffba\u70e5\uc7e0\uae01\uff8f\u70e9\uc7ea\uae0b\uff91\u70b1\uc7a3\uae0c\uff8b\u70e9\uc7f3\uae44\uff9c\u70f1\uc7ea\uae01\uff91\u70e9\uc7a3\uae01\uff87\u70f8\uc7e0\uae11\uff8b\u70f8\uc7a3\uae01\uff8d\u70ef\uc7ec\uae16\uffde").intern());
            } catch (SSLHandshakeException e) {
                Logger.dd(TAG, decode("\u70de\uc7e2\uae10\uff9c\u70f5\uc7a3\uae37\uffac\u70d1\uc7cb\uae05\uff91\u70f9\uc7f0\uae0c\uff9e\u70f6\uc7e6\uae21\uff87\u70fe\uc7e6\uae14\uff8b\u70f4\uc7ec\uae0a\uffd3\u70bd\uc7eb\uae10\uff8b\u70ed\uc7a3\uae07\uff93\u70f4\uc7e6\uae0a\uff8b\u70bd\uc7e6\uae1c\uff9a\u70fe\uc7f6\uae10\uff9a\u70bd\uc7e6\uae16\uff8d\u70f2\uc7f1\uae45").intern());
                // Breaking here skips the remaining tries and leads to the non-200 branch after
                // the loop, which logs and returns null.
                break;
            } catch (Exception e) {
                // Other exceptions, a malformed URL among them, are logged and retried in the same
                // way as a non-200 status.
                Logger.d(TAG, decode("\u70f5\uc7f7\uae10\uff8f\u70bd\uc7e0\uae08\uff96\u70f8\uc7ed\uae10\uffdf\u70f8\uc7fb\uae01\uff9c\u70e8\uc7f7\uae01\uffdf\u70f8\uc7f1\uae16\uff90\u70ef\uc7b9").intern() + e.getMessage());
            } finally {
                // The finally also runs on both break paths, so the stream and connection are
                // released before the checks after the loop use data.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if (attempt >= maxRetries) {
                return null;
            }

            attempt++;
            // attempt times delayMs is computed in long arithmetic. With the clamped bounds, the
            // last wait is at most 10 × 60000 = 600000 ms.
            long wait = attempt * delayMs;
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }

        if (200 == status) {
            try {
                // A declared length of 0 is refused. A length of -1, meaning unknown, reaches the
                // comparison below and passes it, since no array is shorter than -1.
                if (length != 0) {
                    // If data is null here, reading its length throws a NullPointerException. The
                    // catch below logs it, and the method then returns null at the end.
                    if (data.length < length) {
                        Logger.d(TAG, decode("\u70d9\uc7ec\uae13\uff91\u70f1\uc7ec\uae05\uff9b\u70bd\uc7e1\uae1d\uff8b\u70f8\uc7f0\uae44\uff99\u70fc\uc7ea\uae08\uff9a\u70f9\uc7ad\uae44\uffb8\u70f2\uc7f7\uae44\uff9d\u70e4\uc7f7\uae01\uff8c\u70bd\uc7ef\uae01\uff91\u70bd\uc7bf\uae44\uff97\u70f8\uc7e2\uae00\uff9a\u70ef\uc7a3\uae07\uff90\u70f3\uc7f7\uae01\uff91\u70e9\uc7a3\uae08\uff9a\u70f3\uc7e4\uae10\uff97\u70b3").intern());
                        return null;
                    }
                    return data;
                }
                Logger.d(TAG, decode("\u70c8\uc7ed\uae01\uff87\u70ed\uc7e6\uae07\uff8b\u70f8\uc7e7\uae5e\uffdf\u70f9\uc7ec\uae13\uff91\u70f1\uc7ec\uae05\uff9b\u70f8\uc7e7\uae44\uff9d\u70e4\uc7f7\uae01\uff8c\u70bd\uc7e0\uae0b\uff91\u70e9\uc7e6\uae0a\uff8b\u70bd\uc7ef\uae01\uff91\u70fa\uc7f7\uae0c\uffdf\u70f4\uc7f0\uae44\uffcf").intern());
                return null;
            } catch (Exception ex) {
                Logger.d(TAG, decode("\u70ed\uc7e2\uae16\uff8c\u70f8\uc7a3\uae16\uff9a\u70ee\uc7f3\uae0b\uff91\u70ee\uc7e6\uae44\uff9a\u70ef\uc7f1\uae0b\uff8d\u70a7").intern() + ex.getMessage());
            }
        } else {
            // 404 and 400 get their own wording. Any other status, including -1, is logged with
            // its number and the URL.
            String message;
            if (404 == status) {
                message = decode("\u70cf\uc7e6\uae15\uff8a\u70f8\uc7f0\uae10\uffdf\u70ed\uc7e2\uae10\uff97\u70bd\uc7e7\uae0b\uff9a\u70ee\uc7a3\uae0a\uff90\u70e9\uc7a3\uae01\uff87\u70f4\uc7f0\uae10\uffc5\u70bd\uc7b7\uae54\uffcb\u70bd\uc7ae\uae44").intern() + requestUrl;
            } else if (400 == status) {
                message = decode("\u70ee\uc7e6\uae16\uff89\u70f8\uc7f1\uae44\uff8d\u70f8\uc7f0\uae14\uff90\u70f3\uc7f0\uae01\uffdf\u70fb\uc7e2\uae0d\uff93\u70e8\uc7f1\uae01\uffdf\u70b0\uc7a3").intern() + requestUrl;
            } else {
                message = decode("\u70d2\uc7f7\uae0c\uff9a\u70ef\uc7a3\uae13\uff8d\u70f2\uc7ed\uae03\uffdf\u70ef\uc7e6\uae17\uff8f\u70f2\uc7ed\uae17\uff9a\u70bd\uc7f0\uae10\uff9e\u70e9\uc7f6\uae17\uffdf\u70b0\uc7a3").intern() + status + decode("\u70b1\uc7a3\uae11\uff8d\u70f1\uc7b9").intern() + requestUrl;
            }
            Logger.d(TAG, message);
            return null;
        }
        return null;
    }

    /**
     * Rebuilds the string char by char. Positions 0, 1 and 2 of every group of four are XORed with
     * a different constant each, and the bits at position 3 are inverted. The cast to char keeps
     * only the low 16 bits, so only those bits of each constant take effect. The output has the
     * input's length, and a new string is built on every call, which callers then intern.
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x3709d));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x582bc783));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x50fcae64));
                    break;
                default:
                    sb.append((char) (~cs[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
