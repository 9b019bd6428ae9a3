/*
 * Holds a host, a port and a new, unconnected socket. close reports whether closing succeeded
 * instead of throwing an IOException.
 */
package app.passive;

import java.io.IOException;
import java.net.Socket;

/**
 *
 * TCP套接字
 *
 */
public class TcpSocket {

    public String    host;
    public int       port;
    public Socket    socket;

    public TcpSocket(String host, int port) {
        this.host = host;
        this.port = port;
        this.socket = new Socket();
    }

    /**
     * Returns false only when the underlying close throws an IOException.
     */
    public boolean close() {
        boolean res = false;
        try {
            socket.close();
            res = true;
        } catch (IOException e) {
            res = false;
        }
        return res;
    }
}
