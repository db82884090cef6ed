/*
 * Stand-in for the chat server the applet talks to; no such server can be had here. It is written
 * from the client's own code (ChatApplet.connect, run, sendOutput, encodeLength/readXorBlock,
 * processToken and its handlers, submit, dispatchServerCommand) and serves many clients at once,
 * a thread per connection.
 *
 * Per connection: the 0x00 byte that leads the client's first frame is skipped; then each frame
 * (a length header as ChatApplet.encodeLength writes it, then the payload) is decoded with the
 * client's codec class into a protocol line, whose fields are joined by ChatApplet.separator.
 * Lines to the client are encoded with the client's other codec class and framed with
 * encodeLength; no XOR key is ever sent, so the client's reader leaves the bytes as they are.
 * (readFrame reads the header readXorBlock reads; readXorBlock itself is the applet's private
 * instance method, tied to its key, so it cannot be called here.)
 *
 * It does the work for these lines (verbs named by their StringTable keys, S(n)):
 * - hello S(17879): the welcome S(3068) salt roomHint, then the page-switch line S(17889) with the
 *   rooms it has (the hint's first), which fills the login panel's room list;
 * - login S(20006) room name hash flag: the name is taken as given (no sign-in service here); the
 *   login-ok node S(21941) with the name, the window-open line S(10199) for the room and the room's
 *   user list S(17905) go to the user, S(19957) (joined) to the others in the room;
 * - chat line S(19945) window text: S(17871) sender window text to everyone in that window. Text
 *   addressed to users (S(8524) names S(2843) text, the way the client's private windows and its
 *   user list address a line) is a private line: S(12748) sender recipients window text to the
 *   recipients and back to the sender, each recipient followed by S(853) as the client's private
 *   windows key their users (ChatWindow.toKey);
 * - window closed S(2672) window ...: the others in that window are told the user left (S(2672)
 *   name window) and the user leaves it; logout S(6424), or the connection's end: the same for
 *   every room the user is in;
 * - ping S(20084): answered with a line, which is all the client's keep-alive needs.
 * Other lines are read and left unanswered.
 *
 * The same port serves the client's HTTP fallback (HttpFallbackStream), on the path ChatApplet's
 * getServerUrl and the stream resolve (S(30432) against S(2244)); a connection whose first byte is
 * not the 0x00 lead is one HTTP request. Each applet's requests are one session, named by a cookie
 * the server sets and the applet's host sends back, as a browser does. A GET is answered with the
 * session's lines, those kept since its last answer and then each as it comes, until the client
 * closes it, which ends the session as a socket's end ends a connection (a GET naming no session
 * starts one); a POST brings the client's frames to its session, which does the same work as a
 * connection.
 *
 * Usage: java -cp target/classes chatserver.ChatServer ADDRESS PORT [ROOM_HINT]
 */
package chatserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import unnamed.AuthTokenCache;
import unnamed.AuthTokenStore;
import unnamed.ChatApplet;
import unnamed.ConfigNode;
import unnamed.StringTable;

public class ChatServer implements Runnable {

    // with -Dchatserver.log=true every line read and sent is printed, the separator shown as " | "
    static final boolean LOG = Boolean.getBoolean("chatserver.log");

    private final ServerSocket serverSocket;
    private final String roomHint;
    // rooms by lower-cased name: the members (Connections) in the order they came
    private final Hashtable rooms = new Hashtable();
    private final Vector connections = new Vector();
    // the HTTP sessions (Connections without a socket) by the cookie's value
    private final Hashtable sessions = new Hashtable();
    static final String COOKIE = "chatsession";
    private final Random random = new Random();

    public ChatServer(String address, int port, String roomHint) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName(address));
        this.roomHint = roomHint;
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : "lobby");
        System.out.println("chat server stand-in on " + server.serverSocket.getLocalSocketAddress());
        server.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts in a thread of its own. */
    public void start() {
        Thread thread = new Thread(this, "chat server");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                connections.addElement(connection);
                Thread thread = new Thread(connection, "chat connection " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
        for (int i = connections.size() - 1; i >= 0; i--)
            ((Connection) connections.elementAt(i)).close();
    }

    static String s(int key) {
        return StringTable.get(key);
    }

    // The fields joined by the client's separator.
    static String line(String[] fields) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0)
                line.append(ChatApplet.separator);
            line.append(fields[i]);
        }
        return line.toString();
    }

    // The fields of a line; empty fields are kept.
    static String[] fields(String line) {
        return line.split(Pattern.quote(ChatApplet.separator), -1);
    }

    // One frame's payload, read with the framing of ChatApplet.readXorBlock (no key); null at the end.
    static byte[] readFrame(InputStream in) throws IOException {
        int lead = in.read();
        if (lead < 0)
            return null;
        int length;
        if (lead < 0x80) {
            length = lead + 1;
        } else {
            length = (lead & 0x1f) + 1;
            int count = (lead & 0x60) >> 5;
            for (int k = 0; k < count; k++) {
                int b = in.read();
                if (b < 0)
                    return null;
                length += b << (k * 8 + 5);
            }
        }
        byte[] payload = new byte[length];
        for (int n = 0; n < length;) {
            int read = in.read(payload, n, length - n);
            if (read < 0)
                return null;
            n += read;
        }
        return payload;
    }

    private Vector members(String room) {
        synchronized (rooms) {
            Vector members = (Vector) rooms.get(room.toLowerCase());
            if (members == null) {
                members = new Vector();
                rooms.put(room.toLowerCase(), members);
            }
            return members;
        }
    }

    private Connection findUser(String name) {
        for (int i = 0; i < connections.size(); i++) {
            Connection c = (Connection) connections.elementAt(i);
            if (c.name != null && c.name.equalsIgnoreCase(name))
                return c;
        }
        return null;
    }

    // One HTTP request (its first byte already read) on the connection's socket.
    void serve(int lead, InputStream in, OutputStream out) throws IOException {
        String request = (char) lead + readHeader(in);
        String id = null;
        int length = 0;
        for (String header; (header = readHeader(in)).length() > 0;) {
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (header.regionMatches(true, 0, "Content-Length:", 0, 15))
                length = Integer.parseInt(value);
            else if (header.regionMatches(true, 0, "Cookie:", 0, 7))
                for (String cookie : value.split(";"))
                    if (cookie.trim().startsWith(COOKIE + "="))
                        id = cookie.trim().substring(COOKIE.length() + 1);
        }
        if (LOG)
            System.out.println("http " + request + (id == null ? "" : " " + COOKIE + "=" + id));
        String[] parts = request.split(" ");
        Connection session = id == null ? null : (Connection) sessions.get(id);
        String path = new URL(new URL("http", "localhost", -1, s(2244)), s(30432)).getFile();
        if (parts.length > 1 && parts[1].equals(path) && parts[0].equals("GET")) {
            if (session == null) {
                id = Long.toString(random.nextLong() >>> 1, 36);
                session = new Connection(null, new ByteArrayOutputStream());
                sessions.put(id, session);
                connections.addElement(session);
            }
            answer(out, "200 OK", "Set-Cookie: " + COOKIE + "=" + id);
            session.attach(out);
            try {
                // the client sends nothing more on it: the read ends when the client closes it
                while (in.read() >= 0) {
                }
            } finally {
                if (session.detach(out)) {
                    sessions.remove(id);
                    session.end();
                }
            }
        } else if (parts.length > 1 && parts[1].equals(path) && parts[0].equals("POST") && session != null) {
            InputStream body = new ByteArrayInputStream(in.readNBytes(length));
            // the first frame's 0x00 lead, as on a socket
            if (session.posted || body.read() == 0) {
                session.posted = true;
                session.receive(body);
            }
            answer(out, "200 OK", "Content-Length: 0");
        } else {
            answer(out, "404 Not Found", "Content-Length: 0");
        }
    }

    // A request's or header's line, without its end.
    static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n';)
            if (b != '\r')
                line.write(b);
        return line.toString("UTF-8");
    }

    static void answer(OutputStream out, String status, String header) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nConnection: close\r\n" + header + "\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private class Connection implements Runnable {

        // null for an HTTP session: out is its GET answer's stream while one is open, else a
        // buffer that keeps its lines for the next
        private final Socket socket;
        private volatile OutputStream out;
        String name;
        // the rooms this user is in, as the user named them
        private final Vector joined = new Vector();
        boolean posted;

        Connection(Socket socket) throws IOException {
            this(socket, socket.getOutputStream());
        }

        Connection(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                int lead = in.read();
                if (lead == 0)
                    receive(in);
                else if (lead > 0)
                    serve(lead, in, out);
            } catch (IOException e) {
                // the client went away
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                end();
            }
        }

        void end() {
            leaveAll();
            connections.removeElement(this);
            close();
        }

        void receive(InputStream in) throws IOException {
            AuthTokenCache decoder = new AuthTokenCache(null);
            String text;
            while ((text = decoder.decode(readFrame(in))) != null)
                handle(text);
        }

        synchronized void attach(OutputStream answer) throws IOException {
            if (out instanceof ByteArrayOutputStream)
                ((ByteArrayOutputStream) out).writeTo(answer);
            out = answer;
        }

        // True when the answer was the session's open one.
        synchronized boolean detach(OutputStream answer) {
            if (out != answer)
                return false;
            out = new ByteArrayOutputStream();
            return true;
        }

        synchronized void send(String text) {
            if (LOG)
                System.out.println((name == null ? "?" : name) + " < " + text.replace(ChatApplet.separator, " | "));
            try {
                byte[] payload = new AuthTokenStore(null).encode(text, 0);
                out.write(ChatApplet.encodeLength(payload.length));
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(String[] fields) {
            send(line(fields));
        }

        // Closes the socket, or an HTTP session's open GET answer.
        void close() {
            try {
                out.close();
            } catch (IOException e) {
            }
        }

        void handle(String text) {
            if (LOG)
                System.out.println((name == null ? "?" : name) + " > " + text.replace(ChatApplet.separator, " | "));
            String[] f = fields(text);
            String verb = f[0];
            if (verb.equals(s(17879))) {
                send(new String[] { s(3068), Long.toString(random.nextLong() >>> 1, 36), roomHint });
                send(roomList());
            } else if (verb.equals(s(20006)) && f.length > 2) {
                login(f[1], f[2]);
            } else if (verb.equals(s(19945)) && f.length > 2 && name != null) {
                chat(f[1], text.substring(f[0].length() + f[1].length() + 2 * ChatApplet.separator.length()));
            } else if (verb.equals(s(2672)) && f.length > 1) {
                leave(f[1]);
            } else if (verb.equals(s(6424))) {
                leaveAll();
            } else if (verb.equals(s(20084))) {
                send(new String[] { s(20084), s(453) });
            }
        }

        // The page-switch line S(17889) the login panel's room list is filled from: the suggested
        // room, then the others the server has, each as name, style, colour and no options.
        String[] roomList() {
            Vector list = new Vector();
            list.addElement(s(17889));
            Vector names = new Vector();
            names.addElement(roomHint);
            synchronized (rooms) {
                for (Enumeration e = rooms.keys(); e.hasMoreElements();) {
                    String room = (String) e.nextElement();
                    if (!room.equalsIgnoreCase(roomHint))
                        names.addElement(room);
                }
            }
            for (int i = 0; i < names.size(); i++) {
                list.addElement(names.elementAt(i));
                list.addElement("n");
                list.addElement("0" + s(18915) + "0" + s(18915) + "0");
                list.addElement(s(453));
            }
            String[] fields = new String[list.size()];
            list.copyInto(fields);
            return fields;
        }

        void login(String room, String nick) {
            if (name == null)
                name = nick;
            ConfigNode ok = new ConfigNode(s(21941));
            ok.put(s(1493), name);
            ConfigNode user = ok.child(s(21961));
            user.put(s(4707), name);
            ok.put(s(21961), user);
            ok.put(s(21863), ok.child(s(21863)));
            ok.setInt(s(21886), 0);
            ok.put(s(21899), String.valueOf(false));
            ok.put(s(21921), String.valueOf(false));
            ok.put(s(10173), ok.child(s(10173)));
            send(s(2843) + ChatApplet.separator + ok.format(ok));
            join(room);
        }

        void join(String room) {
            Vector members = members(room);
            Vector list = new Vector();
            list.addElement(s(17905));
            list.addElement(room);
            synchronized (members) {
                if (members.contains(this))
                    return;
                members.addElement(this);
                joined.addElement(room);
                // name, style, colour, no options
                for (int i = 0; i < members.size(); i++) {
                    list.addElement(((Connection) members.elementAt(i)).name);
                    list.addElement("n");
                    list.addElement("0" + s(18915) + "0" + s(18915) + "0");
                    list.addElement(s(453));
                }
            }
            // name, open, x, width, height, y, extra, title, font size, no banner, text colour,
            // background, prompt, echo text, size, base font size, list font size, panel background,
            // lines of ignored users hidden
            send(new String[] { s(10199), room, s(17879), "40", "600", "400", "40", "0", room, "12", s(453),
                    "16" + s(18915) + "32" + s(18915) + "48", "232" + s(18915) + "238" + s(18915) + "244",
                    s(453), s(453), "12", "12", "12", "232" + s(18915) + "238" + s(18915) + "244", "f" });
            String[] entries = new String[list.size()];
            list.copyInto(entries);
            send(entries);
            others(room, new String[] { s(19957), room, name, "n", "0" + s(18915) + "0" + s(18915) + "0", s(453) });
        }

        void chat(String window, String text) {
            Vector recipients = new Vector();
            int end = text.indexOf(s(2843));
            if (text.startsWith(s(8524)) && end > 0) {
                StringTokenizer names = new StringTokenizer(text.substring(s(8524).length(), end), s(853));
                String body = text.substring(end + s(2843).length());
                String list = "";
                while (names.hasMoreTokens()) {
                    String recipient = names.nextToken().trim();
                    Connection c = findUser(recipient);
                    if (c != null && !recipients.contains(c)) {
                        recipients.addElement(c);
                        list = list + recipient + s(853);
                    }
                }
                if (recipients.size() > 0 && !recipients.contains(this))
                    recipients.addElement(this);
                for (int i = 0; i < recipients.size(); i++)
                    ((Connection) recipients.elementAt(i)).send(new String[] { s(12748), name, list, window, body });
                return;
            }
            Vector members = members(window);
            synchronized (members) {
                if (!members.contains(this))
                    return;
                for (int i = 0; i < members.size(); i++)
                    ((Connection) members.elementAt(i)).send(new String[] { s(17871), name, window, text });
            }
        }

        void leave(String room) {
            Vector members = members(room);
            synchronized (members) {
                if (!members.removeElement(this))
                    return;
            }
            for (int i = joined.size() - 1; i >= 0; i--)
                if (((String) joined.elementAt(i)).equalsIgnoreCase(room))
                    joined.removeElementAt(i);
            others(room, new String[] { s(2672), name, room });
        }

        void leaveAll() {
            while (joined.size() > 0)
                leave((String) joined.elementAt(0));
        }

        // To everyone in the room but this user.
        void others(String room, String[] fields) {
            Vector members = members(room);
            synchronized (members) {
                for (Enumeration e = members.elements(); e.hasMoreElements();) {
                    Connection c = (Connection) e.nextElement();
                    if (c != this)
                        c.send(fields);
                }
            }
        }
    }
}
