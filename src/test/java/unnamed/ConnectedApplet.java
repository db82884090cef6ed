package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import host.AppletHost;

/**
 * The applet started through the host stand-in and connected to a socket of the test's own. Lines
 * go both ways in the program's framing: out through encode and encodeLength, in through the
 * applet's readXorBlock and decode.
 */
final class ConnectedApplet {

    static final String SEP = ChatApplet.separator;

    final ChatApplet applet;
    final int lead;
    final String hello;
    private final AppletHost host;
    private final ServerSocket server;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final Method readBlock;

    ConnectedApplet() throws Exception {
        this("http://127.0.0.1/");
    }

    ConnectedApplet(String codeBase) throws Exception {
        // Port 0 takes any free port. The test accepts only one connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // With the 30-second timeout, accept and the reads throw instead of hanging when the
        // applet never connects or falls silent.
        server.setSoTimeout(30000);
        File parameters = File.createTempFile("applet", ".properties");
        parameters.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(parameters), "UTF-8");
        // The chosen port goes into the applet's parameters, so the applet's connection reaches
        // this server socket.
        w.write("code=unnamed.ChatApplet\ncodebase=" + codeBase + "\n30106=" + server.getLocalPort() + "\n29865=lobby\n29884=\n");
        w.close();
        host = new AppletHost(AppletHost.readSettings(parameters.getPath()));
        host.begin();
        applet = (ChatApplet) host.getApplet();
        socket = server.accept();
        socket.setSoTimeout(30000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        // readXorBlock is private. Calling it through reflection reads each frame with the
        // applet's own framing and key.
        readBlock = ChatApplet.class.getDeclaredMethod("readXorBlock", InputStream.class);
        readBlock.setAccessible(true);
        // This byte must be read off before the first readLine; otherwise it would be taken as the
        // first frame's length header.
        lead = in.read(); // the byte before the first frame
        hello = readLine();
    }

    static String join(Object... tokens) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < tokens.length; i++)
            line.append(i > 0 ? SEP : "").append(tokens[i]);
        return line.toString();
    }

    static String s(int key) {
        return StringTable.get(key);
    }

    void send(String line) throws Exception {
        // The header from encodeLength comes first, then the encoded payload. A single flush sends
        // the frame whole.
        byte[] payload = new AuthTokenStore(null).encode(line, 0);
        out.write(ChatApplet.encodeLength(payload.length));
        out.write(payload);
        out.flush();
    }

    void sendNode(ConfigNode node) throws Exception {
        // This is the layout ConfigNodeTest loads from: the prefix, the separator, then the node's
        // format text, read from prefix.length().
        send(s(2843) + SEP + node.format(node));
    }

    String readLine() throws Exception {
        return new AuthTokenCache(null).decode((byte[]) readBlock.invoke(applet, in));
    }

    /** Reads lines until one starts with the prefix (pings and the like are passed over). */
    String readLineStartingWith(String prefix) throws Exception {
        String line;
        // When no line matches, the loop ends only when the socket's 30-second timeout makes
        // readLine throw.
        while (!(line = readLine()).startsWith(prefix)) {
        }
        return line;
    }

    /** Logs in as the nick: the server's login-ok node, which opens a window under the nick. */
    void logIn(String nick) throws Exception {
        ConfigNode ok = new ConfigNode(s(21941));
        ok.put(s(1493), nick);
        ConfigNode user = ok.child(s(21961));
        user.put(s(4707), nick);
        ok.put(s(21961), user);
        ok.put(s(21863), ok.child(s(21863)));
        ok.setInt(s(21886), 0);
        ok.put(s(10173), ok.child(s(10173)));
        sendNode(ok);
        // The wait is for actionHandler to be set, which is taken as the sign that the login node
        // has been handled.
        await(() -> applet.actionHandler);
    }

    /** Opens a room window as the server's openWindow line does, and waits for it. */
    CommandFrame openWindow(String name) throws Exception {
        // join appends the numbers, so they go out in decimal. The colours are three numbers
        // joined by s(18915).
        send(join(s(10199), name, s(17879), 10, 400, 300, 10, 0, name, 12, s(19939),
                "0" + s(18915) + "0" + s(18915) + "0", "255" + s(18915) + "255" + s(18915) + "255",
                s(453), s(453), 12, 12, 0, "0" + s(18915) + "0" + s(18915) + "255", "f"));
        return await(() -> (CommandFrame) applet.windows.get(name));
    }

    /** Starts a bubble game in the room as the server's node does, and waits for it. */
    BubbleGame startBubbleGame(String room, int seed, int seconds, int count, int rate) throws Exception {
        ConfigNode start = new ConfigNode(s(22904));
        start.put(s(1493), room);
        start.setInt(s(22921), seed);
        start.setInt(s(3076), seconds);
        start.setInt(s(22929), count);
        start.setInt(s(22942), rate);
        sendNode(start);
        BrowserPanel output = ((CommandFrame) applet.windows.get(room)).getOutput();
        // await keeps returning null until a BubbleGame appears among the output's decorations.
        return await(() -> (BubbleGame) output.getDecorations().stream().filter(d -> d instanceof BubbleGame).findFirst().orElse(null));
    }

    static <T> T await(Callable<T> probe) throws Exception {
        // 200 tries, 50 ms apart, wait about 10 seconds before failing. An exception thrown by the
        // probe ends the wait at once.
        for (int i = 0; i < 200; i++) {
            T value = probe.call();
            if (value != null)
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** The first component of the type under root that passes the test. */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // The search is depth first, and each component is tested before its children. root itself
        // is never tested.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Types the text into the input field and presses Enter, as a user does. */
    static void type(Component field, String text) throws Exception {
        // Both steps run on the event thread, and invokeAndWait returns only after both have been
        // dispatched.
        EventQueue.invokeAndWait(() -> {
            ((TextComponent) field).setText(text);
            // Only KEY_PRESSED is sent. No KEY_TYPED or KEY_RELEASED follows it.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    /** Clicks the button with the mouse, as a user does. */
    static void click(Component button) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The events go in the order entered, pressed, released. No MOUSE_CLICKED is
            // dispatched here.
            for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** The server's end of the stream. */
    void endStream() throws Exception {
        // This closes only the test's sending side: the applet reads end of stream, and the test
        // can still read what the applet sends back.
        socket.shutdownOutput();
    }

    void close() throws Exception {
        // The socket closes first, then the host, then the server. Every frame is disposed, so no
        // window carries over into the next test.
        socket.close();
        host.close();
        server.close();
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }
}
