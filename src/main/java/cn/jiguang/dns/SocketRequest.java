/*
 * Sends one length-prefixed request over TCP and reads one length-prefixed reply. It uses a
 * non-blocking channel with a selector, so every wait is bounded by an absolute deadline. request
 * opens the channel and selector through the private constructor, connects, and writes a two-byte
 * big-endian length followed by the payload. It then reads a two-byte length and that many reply
 * bytes. waitForReady blocks on the selector until the key is ready, throwing
 * SocketTimeoutException otherwise. Before each phase interestOps is set to the wanted operation
 * and afterward cleared to 0; the selector and channel are closed in a finally block.
 */
package cn.jiguang.dns;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 阻塞式网络请求
 */
public final class SocketRequest {

    /**
     * Single handle used to reach both the channel and its selector in every later step.
     */
    protected SelectionKey key;
    /**
     * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis, not a
     * duration. request stores its tTimeout argument here unchanged, so callers pass a point in
     * time.
     */
    protected long deadline;

    private SocketRequest(long tTimeout) throws IOException {
        Selector s = null;
        SocketChannel c = SocketChannel.open();
        deadline = tTimeout;
        try {
            s = Selector.open();
            c.configureBlocking(false);
            key = c.register(s, SelectionKey.OP_READ);
        } catch (Throwable ex) {
            if (s != null) {
                s.close();
            }
            c.close();
            throw ex;
        }
    }

    private void close2() throws IOException {
        SelectionKey key = this.key;
        Selector selector = key.selector();
        // first close the selector, then the channel
        selector.close();
        key.channel().close();
    }

    /**
     * Time left is the deadline minus now. A positive value waits up to that many milliseconds,
     * and exactly zero polls once. A negative value skips selecting entirely, so the key count
     * stays 0 and a timeout is thrown. Example: a deadline 1200 ms ahead calls select(1200).
     */
    private static void waitForReady(SelectionKey key, long deadline) throws IOException {
        Selector selector = key.selector();
        boolean ready;
        long now = System.currentTimeMillis();
        long __timeLeft = deadline - now;
        int __nKeys = 0;
        if (__timeLeft > 0) {
            __nKeys = selector.select(__timeLeft);
        } else if (__timeLeft == 0) {
            __nKeys = selector.selectNow();
        }
        ready = __nKeys != 0;
        if (!ready) {
            throw new SocketTimeoutException();
        }
    }

    /**
     * Reads exactly n bytes into a new array. isReadable reflects the ready set from the last
     * select, so the first pass normally waits on the selector. A read of -1 means the peer closed
     * the connection. A partial read after the deadline throws SocketTimeoutException.
     */
    private byte[] readBytes(int n) throws IOException {
        int pos = 0;
        SocketChannel chan = (SocketChannel) key.channel();
        byte[] b = new byte[n];
        ByteBuffer bb = ByteBuffer.wrap(b);
        key.interestOps(SelectionKey.OP_READ);
        try {
            while (pos < n) {
                if (key.isReadable()) {
                    long ret = chan.read(bb);
                    if (ret < 0) {
                        throw new EOFException();
                    }
                    pos += (int) ret;
                    if (pos < n) {
                        if (System.currentTimeMillis() > deadline) {
                            throw new SocketTimeoutException();
                        }
                    }
                } else {
                    waitForReady(key, deadline);
                }
            }
        } finally {
            // Setting interestOps on a cancelled key throws CancelledKeyException, so the reset
            // runs only while the key is still valid.
            if (key.isValid()) {
                key.interestOps(0);
            }
        }
        return b;
    }

    public static byte[] request(SocketAddress local, SocketAddress remote, byte[] data, long tTimeout) throws IOException {
        SocketRequest n = new SocketRequest(tTimeout);
        try {
            SocketChannel channel = (SocketChannel) n.key.channel();
            // On a non-blocking channel, connect returns true only when the connection completes
            // at once. Otherwise finishConnect is polled, waiting on the selector whenever the key
            // is not yet connectable.
            if (!channel.connect(remote)) {
                n.key.interestOps(SelectionKey.OP_CONNECT);
                try {
                    while (!channel.finishConnect()) {
                        if (!n.key.isConnectable()) {
                            waitForReady(n.key, n.deadline);
                        }
                    }
                } finally {
                    if (n.key.isValid()) {
                        n.key.interestOps(0);
                    }
                }
            }
            SocketChannel writeChannel = (SocketChannel) n.key.channel();
            // frame: 2-byte big-endian length followed by the payload
            ByteBuffer[] dg = new ByteBuffer[2];
            // Example: a 300-byte payload gives prefix bytes 0x01 and 0x2C. The prefix holds 16
            // bits, so the payload can describe at most 65535 bytes.
            dg[0] = ByteBuffer.wrap(new byte[] { (byte) (data.length >>> 8), (byte) (data.length & 255) });
            dg[1] = ByteBuffer.wrap(data);
            n.key.interestOps(SelectionKey.OP_WRITE);
            try {
                int m = 0;
                // The gathering write may be partial, so m counts bytes across both buffers until
                // the prefix and payload, data.length + 2 bytes, are all sent.
                while (m < data.length + 2) {
                    if (n.key.isWritable()) {
                        long buffer = writeChannel.write(dg);
                        if (buffer < 0) {
                            throw new EOFException();
                        }
                        m += (int) buffer;
                        if (m < data.length + 2) {
                            if (System.currentTimeMillis() > n.deadline) {
                                throw new SocketTimeoutException();
                            }
                        }
                    } else {
                        waitForReady(n.key, n.deadline);
                    }
                }
            } finally {
                if (n.key.isValid()) {
                    n.key.interestOps(0);
                }
            }
            byte[] buffer = n.readBytes(2);
            // Rebuilds the big-endian length; masking with 255 drops sign extension. Example: 0x01
            // and 0x2C give 256 + 44 = 300, and the maximum is 65535.
            int response = ((buffer[0] & 255) << 8) + (buffer[1] & 255);
            // data is reused to hold the reply, which is what request returns.
            data = n.readBytes(response);
            n.key.channel();
        } finally {
            // Runs on success, timeout, end of stream or any other failure, so the selector and
            // channel never outlive the call.
            n.close2();
        }
        return data;
    }

    /**
     * Position-based transform: XOR with a constant chosen by i % 4, or complement when i % 4 is
     * 3.
     */
    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x502c1));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x59e1fa17));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0xb0594574));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }
}
