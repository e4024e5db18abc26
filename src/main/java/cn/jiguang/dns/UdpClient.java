/*
 * Sends one datagram to the remote address and returns the first reply, closing the socket whether
 * or not that succeeds.
 */
package cn.jiguang.dns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * 一次 UDP 请求与应答，在截止时间（毫秒时间戳）前完成
 */
final class UdpClient {

    static byte[] exchange(SocketAddress local, SocketAddress remote, byte[] data, long deadline) throws IOException {
        DatagramSocket socket = new DatagramSocket(local);
        try {
            // Connecting limits received packets to those from the remote address.
            socket.connect(remote);
            socket.send(new DatagramPacket(data, data.length));
            // The time left is measured after sending; if the deadline has passed, it times out
            // without waiting.
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new SocketTimeoutException();
            }
            socket.setSoTimeout((int) left);
            // 65535 bytes hold any datagram; the reply is copied out at its received length.
            byte[] buffer = new byte[65535];
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            socket.receive(in);
            byte[] out = new byte[in.getLength()];
            System.arraycopy(buffer, 0, out, 0, out.length);
            return out;
        } finally {
            socket.close();
        }
    }
}
