// Stands in for the proxy in front of the store's hosts: plain HTTP passes on, HTTPS comes as CONNECT host:443.
package com.example.storeserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The port that clients set as http.proxyPort and https.proxyPort. A "CONNECT host:port" request is
 * answered "200 Connection established" and its tunnel joined to the TLS server; any other request
 * goes on, byte for byte, to the plain HTTP server. Both servers listen on loopback.
 */
final class ConnectProxy {

    private final ServerSocket socket;
    private final int plainPort;
    private final int tlsPort;

    ConnectProxy(int port, int plainPort, int tlsPort) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.plainPort = plainPort;
        this.tlsPort = tlsPort;
        daemon(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Takes no more connections; open ones end as the servers behind close them. */
    void stop() {
        close(socket);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            String first = readLine(in);
            if (first.isEmpty()) {
                return;
            }
            boolean connect = first.startsWith("CONNECT ");
            while (connect && !readLine(in).trim().isEmpty()) {
                // skips the CONNECT request's headers
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? tlsPort : plainPort)) {
                if (connect) {
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write((first + "\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                daemon(() -> pipe(server, client));
                pipe(client, server);
            }
        } catch (IOException e) {
            // the client or a server went away
        }
    }

    /** One line of the request head, with any '\r', without its '\n'; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            line.append((char) b);
        }
        return line.toString();
    }

    /** Copies from's input to to's output until one side closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "store-proxy");
        t.setDaemon(true);
        t.start();
    }
}
