/*
 * Provides a packet-oriented TCP link over a non-blocking NIO SocketChannel watched by a Selector.
 * connect finishes the connection by polling and then registers the channel for reads. write sends
 * one array if it is under the size limit. readPacket waits on the selector, moves bytes through a
 * staging buffer into the inherited readBuffer, and returns one packet once the length found in
 * its header has arrived. connect creates the channel and selector that write, readPacket and
 * close rely on, so it has to run first; failures come back as integer codes or as ErrorResponse
 * codes.
 */
package cn.jiguang.net2;

import cn.jiguang.log.Logger2;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.util2.IoUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * The channel, selector, ready flag, headerLength, readBuffer and pendingBytes used here are
 * inherited from Connection rather than declared in this class.
 */
public final class TcpConnection extends Connection {

    /**
     * Exclusive upper bound on the array size write accepts; a size equal to it is already
     * rejected.
     */
    private final int maxSendLength;

    /**
     * Staging buffer that each socket read fills before its contents are copied into the inherited
     * readBuffer; it holds at most 8192 bytes per read.
     */
    private ByteBuffer readBuffer2;

    public TcpConnection(int maxSendLength, int headerLength) {
        this.maxSendLength = maxSendLength;
        this.readBuffer2 = ByteBuffer.allocate(8192);
        this.headerLength = headerLength;
    }

    @Override
    public final synchronized int connect(String destAddress, int destPort) {
        super.connect(destAddress, destPort);

        try {
            // The connection is non-blocking, so connect() below only starts the handshake and
            // finishConnect is polled to complete it.
            this.channel = SocketChannel.open();
            this.selector = Selector.open();
            this.channel.configureBlocking(false);
            InetSocketAddress remote = new InetSocketAddress(destAddress, destPort);
            this.channel.connect(remote);
            Logger2.debug(decode("").intern(), decode("").intern());
            long start = System.currentTimeMillis();
            // Polls every 10 ms, so the 3000 ms limit allows roughly 300 attempts before the link
            // is closed and -994 is returned.
            while (!this.channel.finishConnect()) {
                // If the ready flag is cleared while waiting, the attempt is abandoned with -991
                // without closing the channel.
                if (!this.ready) {
                    Logger2.debug(decode("").intern(), decode("").intern());
                    return -991;
                }
                Thread.sleep(10);
                if (System.currentTimeMillis() - start > 3000) {
                    this.close();
                    return -994;
                }
            }
            if (!this.ready) {
                Logger2.debug(decode("").intern(), decode("").intern());
                return -991;
            } else {
                Logger2.debug(decode("").intern(), decode("").intern());
            }
            // Only a fully connected channel is registered for OP_READ, which is the only interest
            // readPacket's select loop waits on.
            this.channel.register(this.selector, SelectionKey.OP_READ);
            return 0;
        } catch (Throwable t) {
            // Any failure closes the partial connection; a SocketTimeoutException maps to -994 and
            // everything else to -1000.
            Logger2.warnDirect(decode("").intern(), decode("").intern() + t);
            this.close();
            if (t instanceof SocketTimeoutException) {
                return -994;
            } else {
                return -1000;
            }
        }
    }

    @Override
    public final int write(byte[] data) {
        final String tag = decode("").intern();
        if (data == null) {
            Logger2.debug(tag, decode("").intern());
            return 103;
        } else {
            Logger2.debug(tag, decode("").intern() + data.length);
        }

        // For example, with maxSendLength 4096 an array of 4095 bytes is sent but one of 4096
        // returns 6026.
        if (data.length >= this.maxSendLength) {
            Logger2.debug(tag, decode("").intern() + this.maxSendLength);
            return 6026;
        }
        // A failed send returns 103, the same code as a null array.
        boolean r = writeFully(data);
        if (r) {
            return 0;
        }
        return 103;
    }

    @Override
    public final ByteBuffer readPacket(int timeout) throws ErrorResponse {
        ByteBuffer bb = null;
        int selectResult = 0;
        int bytesRead = 0;
        try {
            // Data already buffered is tried first, so a packet that arrived along with an earlier
            // one is returned without touching the socket.
            if (!this.isConnected()) {
                throw new ErrorResponse(-991, decode("").intern());
            } else {
                int packetLength = this.peekLength();
                if (packetLength > 0) {
                    bb = this.extractBytes(packetLength);
                    if (bb != null) {
                        return bb;
                    }
                }

                // 1048576 serves as a marker meaning the length is not known yet; it keeps the
                // loop reading until enough bytes for a header have arrived.
                packetLength = 1048576;
                while (true) {
                    if (this.isConnected() && this.pendingBytes < packetLength) {
                        // A positive timeout bounds the wait, while zero or a negative value
                        // blocks until the channel becomes readable.
                        if (timeout > 0 ) {
                            selectResult = this.selector.select(timeout);
                        } else {
                            selectResult = this.selector.select();
                        }
                        final String tag = decode("").intern();
                        if (selectResult != 0) {
                            Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
                            while (it.hasNext()) {
                                SelectionKey key = it.next();
                                SocketChannel sc = (SocketChannel) key.channel();
                                if (key.isReadable()) {
                                    int readLength = sc.read(this.readBuffer2);
                                    if (readLength < 0) {
                                        throw new ErrorResponse(-996, decode("").intern() + readLength);
                                    }
                                    ((Buffer) this.readBuffer2).flip();
                                    bytesRead = this.readBuffer2.limit();
                                    // The read fails with -996 rather than overflowing the shared
                                    // readBuffer when it has no room for the new bytes.
                                    if (this.readBuffer.remaining() < bytesRead) {
                                        throw new ErrorResponse(-996, decode("").intern() + this.readBuffer.remaining() + decode("").intern() + bytesRead);
                                    }
                                    this.readBuffer.put(this.readBuffer2);
                                    this.pendingBytes += bytesRead;
                                    this.readBuffer2.compact();
                                    // Once pendingBytes reaches headerLength the real length
                                    // replaces the marker. For example, with headerLength 4, a
                                    // 3-byte read keeps the marker and a further 5-byte read makes
                                    // pendingBytes 8, so peekLength is consulted.
                                    if (this.pendingBytes >= this.headerLength) {
                                        packetLength = this.peekLength();
                                    } else {
                                        Logger2.debug(tag, decode("").intern() + this.pendingBytes + decode("").intern() + bytesRead + decode("").intern() + readLength);
                                    }
                                } else {
                                    key.isWritable();
                                }
                                // Removing the key matters because the Selector does not clear its
                                // selected set; a stale key would be processed again on the next
                                // select.
                                it.remove();
                            }
                        } else {
                            Logger2.debug(tag, decode("").intern() + selectResult + decode("").intern() + timeout);
                            // An empty select counts as a timeout only when a timeout was given;
                            // otherwise the loop simply waits again.
                            if (timeout > 0) {
                                throw new ErrorResponse(-994, decode("").intern());
                            }
                        }
                    } else {
                        // The loop is left either because the connection dropped or because enough
                        // bytes arrived; a length that is still the marker means no complete
                        // header was ever received, which is reported as -997.
                        if (packetLength == 1048576) {
                            throw new ErrorResponse(-997, decode("").intern());
                        }

                        final String tag = decode("").intern();
                        Logger2.debug(tag, decode("").intern() + bytesRead + decode("").intern() + this.pendingBytes + decode("").intern() + packetLength);

                        // If the connection dropped before the whole packet arrived, this
                        // extraction can return null, which is reported as -1001.
                        bb = this.extractBytes(packetLength);
                        if (bb == null) {
                            throw new ErrorResponse(-1001, decode("").intern());
                        }
                        return bb;
                    }
                }
            }
        } catch (Throwable t) {
            // ErrorResponse codes raised above pass through unchanged, while other failures are
            // converted to -994 for a socket timeout or to -997 otherwise.
            if (t instanceof SocketTimeoutException) {
                throw new ErrorResponse(-994, t.getMessage());
            } else if (t instanceof ErrorResponse) {
                throw (ErrorResponse)t;
            } else {
                throw new ErrorResponse(-997, t.getMessage());
            }
        }
    }

    @Override
    public final void close() {
        Logger2.debug(decode("").intern(), decode("").intern());
        // The parent state is closed first, then the selector and channel. Clearing the channel
        // lets close be called again by connect or writeFully after an earlier close.
        super.close();
        if (this.selector != null) {
            try {
                this.selector.close();
            } catch (IOException e) {}
        }
        IoUtils.closeQuietly(this.channel);
        this.channel = null;
    }

    private boolean writeFully(byte[] data) {
        final String tag = decode("").intern();
        try {
            if (!this.isConnected()) {
                Logger2.debug(tag, decode("").intern());
                return false;
            }
            if (data != null && data.length > 0) {
                // A single write call is made, and its count is the number of bytes the channel
                // accepted at that moment; zero still counts as success below.
                int n = this.channel.write(ByteBuffer.wrap(data));
                if (n > 0) {
                    Logger2.verbose(tag, decode("").intern() + n);
                } else if (n < 0) {
                    Logger2.verbose(tag, decode("").intern() + n);
                    return false;
                }
            } else {
                Logger2.debug(tag, decode("").intern());
                return false;
            }
        } catch (Exception e) {
            Logger2.warnDirect(tag, decode("").intern() + e);
            // An exception during a send closes the whole connection, so later reads see it as
            // disconnected.
            this.close();
            return false;
        }
        return true;
    }

    // Restores a scrambled string: each char is XOR-ed or inverted depending on its position mod 4.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    // The cast to char keeps only the low 16 bits of each XOR result, so only
                    // those bits of each constant affect the output.
                    builder.append((char) (cs[i] ^ 0x4e72d));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59decac4));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xace24aeb));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
