/*
 * Stand-in for the Go library's tunnel client (package mobile). The node's tunnel protocol is not
 * published, so this client keeps the ticket it is given and relays each SOCKS5 CONNECT of its
 * local port to the target itself.
 */
package mobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a ticket and relays local SOCKS5 connections straight to their targets, so the stored
 * ticket only feeds needsTicketRefresh and is never sent anywhere. setTicket refuses an empty
 * ticket or one already expired in Unix seconds and records that in the flag lastTicketRejected
 * reads. socks5Addr gives "" until startSocks5 has bound. Each accepted connection runs on its own
 * thread, which answers a no-auth greeting and a CONNECT request and then pipes bytes both ways;
 * stop closes the listener, which ends the accept loop.
 */
public final class Client {
    private volatile String ticket = "";
    private volatile long ticketExpires;
    private volatile boolean rejected;
    private volatile ServerSocket server;

    public void setTicket(String ticket, long expiresUnix) throws Exception {
        rejected = ticket == null || ticket.isEmpty() || expiresUnix <= System.currentTimeMillis() / 1000;
        if (rejected) throw new IllegalArgumentException("ticket refused");
        this.ticket = ticket;
        this.ticketExpires = expiresUnix;
    }

    /** Listens on addr ("127.0.0.1:0" takes a free port) for no-auth SOCKS5 CONNECT requests. */
    public void startSocks5(String addr) throws Exception {
        int colon = addr.lastIndexOf(':');
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getByName(addr.substring(0, colon)), Integer.parseInt(addr.substring(colon + 1))));
        server = socket;
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket local = socket.accept();
                    new Thread(() -> serve(local), "socks5-conn").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "socks5-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String socks5Addr() {
        ServerSocket socket = server;
        return socket == null ? "" : socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    public boolean lastTicketRejected() {
        return rejected;
    }

    /** True without a ticket, or when it ends within 150 seconds. */
    public boolean needsTicketRefresh() {
        return ticket.isEmpty() || ticketExpires - System.currentTimeMillis() / 1000 < 150;
    }

    public void resetSession() {
        rejected = false;
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket local) {
        try (Socket client = local) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[] {5, 0});
            int version = in.readUnsignedByte(), command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            String host;
            if (type == 1 || type == 4) {
                byte[] ip = new byte[type == 1 ? 4 : 16];
                in.readFully(ip);
                host = InetAddress.getByAddress(ip).getHostAddress();
            } else if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                return;
            }
            int port = in.readUnsignedShort();
            if (version != 5 || command != 1) {
                out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            try (Socket remote = new Socket()) {
                try {
                    remote.connect(new InetSocketAddress(host, port), 15000);
                } catch (IOException unreachable) {
                    out.write(new byte[] {5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                    return;
                }
                out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Thread up = new Thread(() -> pipe(in, remote), "socks5-up");
                up.start();
                pipe(remote.getInputStream(), client);
                up.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0; ) out.write(buffer, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
