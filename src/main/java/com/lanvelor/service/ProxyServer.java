package com.lanvelor.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Local HTTP proxy on one port of 127.0.0.1. A request for an absolute URL
 * ("GET http://host/path HTTP/1.1") is fetched from that URL and the reply is passed back.
 */
public class ProxyServer {

    private final int port;
    private ServerSocket serverSocket;

    public ProxyServer(int port) {
        this.port = port;
    }

    /**
     * Binds the port and accepts connections on a background thread; throws when the port is taken.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // Must be set before bind to take effect; it lets a restart rebind a port whose old
        // connections are still closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ProxyServer-" + port);
        // Daemon threads do not keep the JVM alive when only they remain.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // stop() closed the socket
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            // ISO-8859-1 maps each byte to one char, so the request line is read byte for byte.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // request headers are not passed on
            }
            OutputStream out = client.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !parts[1].startsWith("http")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(parts[1]).openConnection();
            // An unknown method makes this throw, and the catch below closes the client with no
            // reply.
            connection.setRequestMethod(parts[0]);
            int code = connection.getResponseCode();
            StringBuilder header = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(connection.getResponseMessage()).append("\r\n");
            if (connection.getContentType() != null) {
                header.append("Content-Type: ").append(connection.getContentType()).append("\r\n");
            }
            // No Content-Length is sent, so the client reads the body until the socket closes in
            // finally.
            header.append("Connection: close\r\n\r\n");
            out.write(header.toString().getBytes("ISO-8859-1"));
            // getInputStream throws for codes of 400 and up, so the error stream is read then; it
            // may be null when the reply has no body.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                body.close();
            }
            out.flush();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Closes the port; connections being served finish on their own threads.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
