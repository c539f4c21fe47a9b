// Stand-in for the OpenVPN engine binary (not available here). It tunnels nothing: it only plays
// the engine's side of the management conversation with the app. It reads the config given as
// argv[0], connects to the "management <path> unix" socket it names (off-device, where that Android
// path does not exist, to the socket of that name beside the config, links resolved), and then sends >INFO, >HOLD
// (management-hold), >STATE, >PASSWORD (auth-user-pass), >NEED-OK for PROTECTFD, IFCONFIG, ROUTE x2,
// DNSSERVER, PERSIST_TUN_ACTION and OPENTUN, waiting for each answer, then >STATE CONNECTED and a
// >BYTECOUNT every interval the app asked for ("bytecount N"). It answers every command with
// SUCCESS and exits on "signal SIGINT" (after >STATE EXITING) or when the socket closes.
// Java passes no descriptors over unix sockets, so it sends no socket with PROTECTFD and takes
// whatever answer comes to OPENTUN (on a JVM the app answers "cancel": it hands the tun descriptor
// over through FileDescriptor.setInt$, which only Android has). Run it with the "openvpn" launcher
// beside this file.
package net.openvpn;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OpenVpnEngine {
    private static final String EOF = "\u0000eof";
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private SocketChannel channel;
    private int bytecountInterval;

    public static void main(String[] args) throws Exception {
        new OpenVpnEngine().run(Path.of(args[0]));
    }

    private void run(Path config) throws Exception {
        List<String> conf = Files.readAllLines(config);
        Path socket = null;
        for (String line : conf) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 3 && w[0].equals("management") && w[2].equals("unix")) socket = Path.of(w[1]);
        }
        if (socket == null) throw new IllegalArgumentException("no management unix socket in " + config);
        // Resolved, as a socket path may hold at most 107 bytes.
        if (!Files.exists(socket)) socket = config.resolveSibling(socket.getFileName()).toRealPath();
        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(UnixDomainSocketAddress.of(socket));
        this.channel = channel;
        Thread reader = new Thread(() -> {
            // Plain channel reads and writes: the Channels streams would serialize them on one lock.
            ByteBuffer buf = ByteBuffer.allocate(2048);
            StringBuilder pending = new StringBuilder();
            try {
                while (channel.read(buf) > 0) {
                    pending.append(new String(buf.array(), 0, buf.position(), StandardCharsets.UTF_8));
                    buf.clear();
                    for (int nl; (nl = pending.indexOf("\n")) >= 0; pending.delete(0, nl + 1)) lines.add(pending.substring(0, nl));
                }
            } catch (IOException ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        send(">INFO:OpenVPN Management Interface Version 1 -- type 'help' for more info");
        if (conf.contains("management-hold")) {
            send(">HOLD:Waiting for hold release:0");
            await("hold release");
        }
        state("WAIT");
        if (conf.contains("auth-user-pass")) {
            state("AUTH");
            send(">PASSWORD:Need 'Auth' username/password");
            await("username 'Auth' ");
            await("password 'Auth' ");
        }
        state("GET_CONFIG");
        state("ASSIGN_IP");
        needOk("PROTECTFD", "protect_fd_nonlocal");
        needOk("IFCONFIG", "10.8.0.6 255.255.255.0 1500 subnet");
        needOk("ROUTE", "0.0.0.0 128.0.0.0");
        needOk("ROUTE", "128.0.0.0 128.0.0.0");
        needOk("DNSSERVER", "10.8.0.1");
        needOk("PERSIST_TUN_ACTION", "OPEN_BEFORE_CLOSE");
        needOk("OPENTUN", "tun");
        state("ADD_ROUTES");
        state("CONNECTED");
        long in = 0;
        while (true) {
            String l = next(bytecountInterval > 0 ? bytecountInterval : 3600);
            if (l == null) {
                in += 1500;
                send(">BYTECOUNT:" + in + "," + in / 2);
            } else if (l.equals("signal SIGINT")) {
                state("EXITING");
                break;
            }
        }
        channel.close();
    }

    private void state(String name) throws IOException {
        send(">STATE:" + System.currentTimeMillis() / 1000 + "," + name + ",,,");
    }

    private void needOk(String type, String msg) throws Exception {
        send(">NEED-OK:Need '" + type + "' confirmation MSG:" + msg);
        await("needok '" + type + "' ");
    }

    private void send(String line) throws IOException {
        ByteBuffer b = ByteBuffer.wrap((line + "\n").getBytes(StandardCharsets.UTF_8));
        while (b.hasRemaining()) channel.write(b);
    }

    /** Reads commands, answering each, until one starts with prefix. */
    private void await(String prefix) throws Exception {
        while (true) {
            String l = next(60);
            if (l == null) throw new IOException("no answer starting with " + prefix);
            if (l.startsWith(prefix)) return;
        }
    }

    /** The next command (answered with SUCCESS), or null after seconds without one; exits at EOF. */
    private String next(int seconds) throws Exception {
        String l = lines.poll(seconds, TimeUnit.SECONDS);
        if (l == null) return null;
        if (l.equals(EOF)) System.exit(0);
        if (l.startsWith("bytecount ")) bytecountInterval = Integer.parseInt(l.substring(10).trim());
        send("SUCCESS: " + l.split(" ")[0]);
        return l;
    }
}
