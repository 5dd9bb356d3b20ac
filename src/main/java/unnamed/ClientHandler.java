/*
 * Each handler runs on its own thread over one accepted socket. readHead takes the request head,
 * run either tunnels (CONNECT) or forwards, and relay then moves bytes both ways until the server
 * ends its stream. Try-with-resources closes both sockets once relay returns, and any I/O or parse
 * failure is only logged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

/**
 * Serves one client of the local proxy: a CONNECT request opens a tunnel to its destination, any other
 * request is sent on to the host it names and the answer relayed back.
 */
public class ClientHandler extends Thread {
    public final Socket client;

    public ClientHandler(Socket client) {
        this.client = client;
    }

    @Override
    public void run() {
        try (Socket in = client) {
            InputStream fromClient = in.getInputStream();
            String head = readHead(fromClient);
            // Only the request line is split, into method, target and version; a line with fewer
            // than three parts ends the handler without a reply.
            String[] request = head.split("\r\n", 2)[0].split(" ", 3);
            if (request.length < 3) {
                return;
            }
            if (request[0].equalsIgnoreCase("CONNECT")) {
                // The target is host:port, so "example.com:443" gives host example.com and port
                // 443; a target without a port throws ArrayIndexOutOfBoundsException, which the
                // outer catch logs.
                String[] hostPort = request[1].split(":");
                try (Socket out = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
                    in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    relay(fromClient, in.getOutputStream(), out);
                }
            } else {
                URI uri = URI.create(request[1]);
                int port = uri.getPort() == -1 ? 80 : uri.getPort();
                String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    path += "?" + uri.getRawQuery();
                }
                // headers keeps everything from the first CRLF on, so it starts with that CRLF;
                // readHead dropped the closing blank line, and the write below adds it back.
                String headers = head.contains("\r\n") ? head.substring(head.indexOf("\r\n")) : "";
                try (Socket out = new Socket(uri.getHost(), port)) {
                    out.getOutputStream().write((request[0] + " " + path + " " + request[2] + headers + "\r\n\r\n").getBytes());
                    relay(fromClient, in.getOutputStream(), out);
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.logError(e);
        }
    }

    /**
     * Reads one byte at a time so that no body bytes beyond the blank line are taken; those stay
     * in the stream for relay. If the stream ends first, everything read so far is returned.
     */
    public static String readHead(InputStream input) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                return new String(bytes, 0, n - 4);
            }
        }
        return head.toString();
    }

    /**
     * Client-to-server copying runs on a second thread while this thread copies server-to-client,
     * so the call returns once the server closes its side.
     */
    public static void relay(InputStream fromClient, OutputStream toClient, Socket server) throws IOException {
        Thread up = new Thread(() -> {
            try {
                copy(fromClient, server.getOutputStream());
                server.shutdownOutput();
            } catch (IOException ignored) {
            }
        });
        up.start();
        copy(server.getInputStream(), toClient);
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            output.flush();
        }
    }
}
