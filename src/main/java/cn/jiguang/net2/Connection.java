/*
 * Base for packet connections over a NIO socket channel. Received bytes pile up in readBuffer,
 * with pendingBytes counting them. peekLength reads a frame length from the header at the front,
 * and extractBytes cuts a complete frame off. connect and close reset that buffer state, while
 * sending and packet reading are left to subclasses.
 */
package cn.jiguang.net2;

import cn.jiguang.cache2.ErrorResponse;

import java.io.Closeable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class Connection implements Closeable
{

    // XORs each char with a key chosen by its index modulo 4.
    private static String decodeString(String input)
    {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            switch (i % 4)
            {
                case 0:
                    builder.append((char) (chars[i] ^ 0x27faf));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56ae6fad));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x78c86650));
                    break;
                default:
                    builder.append((char) (chars[i] ^ 0xFFFFFFFF));
            }
            i++;
        }
        return builder.toString();
    }

    protected Selector selector;

    protected SocketChannel channel;
    /**
     * Kept in write mode: position marks the end of buffered data, and peekLength and extractBytes
     * expect the oldest byte at index 0.
     */
    protected ByteBuffer readBuffer = ByteBuffer.allocate(24 * 2048);
    protected int pendingBytes;

    protected int headerLength = 20;
    protected boolean ready = false;

    public int connect(String hostName, int port)
    {
        if (readBuffer == null) readBuffer = ByteBuffer.allocate(24 * 2048);
        readBuffer.clear();
        pendingBytes = 0;
        // The flag alone does not make isConnected true; channel must also be set and connected.
        ready = true;
        return 0;
    }

    public abstract int write(byte[] bytes);

    public abstract ByteBuffer readPacket(int timeout) throws ErrorResponse;

    public final boolean isConnected()
    {
        return ready && channel != null && channel.isConnected();
    }

    // Length from the first short of the buffered data, or 0 until a full header is buffered.
    protected final int peekLength()
    {
        if (pendingBytes < headerLength) return 0;
        int ori = readBuffer.position();
        readBuffer.position(0);
        // The default big-endian short is masked with 0x7FFF, dropping the top bit. For example,
        // bytes 0x80 0x10 read as -32752 and give 16.
        int r = readBuffer.getShort() & (Integer.MAX_VALUE >> 16);
        readBuffer.position(ori);
        return r;
    }

    protected final ByteBuffer extractBytes(int num)
    {
        ByteBuffer r = null;
        if (pendingBytes >= num)
        {
            pendingBytes -= num;
            byte[] tmp = new byte[num];
            // flip exposes the data from index 0, get takes the first num bytes, and compact moves
            // the rest to the front, returning to write mode so the next header again starts at 0.
            readBuffer.flip();
            readBuffer.get(tmp, 0, num);
            r = ByteBuffer.wrap(tmp);
            readBuffer.compact();
        }
        return r;
    }

    @Override
    public void close()
    {
        ready = false;
        if (readBuffer != null) readBuffer.clear();
        pendingBytes = 0;
    }
}
