package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ConnectedApplet.await;
import static unnamed.ConnectedApplet.find;
import static unnamed.ConnectedApplet.type;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import chatserver.ChatServer;
import host.AppletHost;

/**
 * Two applets in the host stand-in against the chat server stand-in: both log in to one room
 * through the login panel, each sees the other in the user list, a room line shows in both
 * transcripts, a private line reaches only its recipient's private window, and an empty name
 * logs in as the client's own code sends it.
 */
public class ChatServerTest {

    @Test
    public void twoUsersChatInOneRoom() throws Exception {
        ChatServer server = new ChatServer("127.0.0.1", 0, "lobby");
        server.start();
        AppletHost annHost = start(server.getPort());
        AppletHost bobHost = start(server.getPort());
        AppletHost guestHost = null;
        try {
            ChatApplet ann = (ChatApplet) annHost.getApplet();
            ChatApplet bob = (ChatApplet) bobHost.getApplet();
            CommandFrame annRoom = logIn(ann, "ann", "lobby");
            CommandFrame bobRoom = logIn(bob, "bob", "lobby");
            assertEquals("ann", ann.currentChannel);
            assertEquals("bob", bob.currentChannel);
            await(() -> users(annRoom).contains("bob") ? "" : null);
            assertEquals(Arrays.asList("ann", "bob"), users(annRoom));
            assertEquals(Arrays.asList("ann", "bob"), users(bobRoom));

            type(find(annRoom, KeyAwareTextArea.class), "good morning everyone");
            await(() -> transcript(annRoom).contains("good morning everyone") ? "" : null);
            await(() -> transcript(bobRoom).contains("good morning everyone") ? "" : null);

            // ann opens a private window for bob (a typed command), bob one for ann
            type(find(annRoom, KeyAwareTextArea.class), StringTable.get(31596) + " bob");
            ChatWindow annToBob = await(() -> privateWindow(ann, "bob"));
            type(find(bobRoom, KeyAwareTextArea.class), StringTable.get(31596) + " ann");
            ChatWindow bobToAnn = await(() -> privateWindow(bob, "ann"));
            type(find(annToBob, KeyAwareTextArea.class), "just for you");
            await(() -> transcript(bobToAnn.getChatView()).contains("just for you") ? "" : null);
            type(find(annRoom, KeyAwareTextArea.class), "after the private line");
            await(() -> transcript(bobRoom).contains("after the private line") ? "" : null);
            await(() -> transcript(annRoom).contains("after the private line") ? "" : null);
            assertFalse(transcript(bobRoom).contains("for you"));
            assertFalse(transcript(annRoom).contains("for you"));
            assertFalse(transcript(annToBob.getChatView()).contains("for you"));

            // an empty name: the client sends its placeholder name, which the server takes
            guestHost = start(server.getPort());
            ChatApplet guest = (ChatApplet) guestHost.getApplet();
            CommandFrame guestRoom = logIn(guest, "", "lobby");
            assertEquals(StringTable.get(3361), guest.currentChannel);
            await(() -> users(annRoom).contains(StringTable.get(3361)) ? "" : null);
            assertTrue(users(guestRoom).containsAll(Arrays.asList("ann", "bob", StringTable.get(3361))));
        } finally {
            // the private windows are frames of their own, listed in ChatWindow.windows
            for (int i = ChatWindow.windows.size() - 1; i >= 0; i--) {
                ChatWindow window = (ChatWindow) ChatWindow.windows.elementAt(i);
                if (window.getClient() == annHost.getApplet() || window.getClient() == bobHost.getApplet())
                    window.dispose();
            }
            if (guestHost != null)
                guestHost.close();
            bobHost.close();
            annHost.close();
            server.close();
        }
    }

    /** Starts an applet against the server's port; more parameters come as key, value pairs. */
    static AppletHost start(int port, String... parameters) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("code", "unnamed.ChatApplet");
        settings.setProperty("codebase", "http://127.0.0.1/");
        settings.setProperty("30106", String.valueOf(port));
        settings.setProperty("29865", "lobby");
        settings.setProperty("29884", "");
        for (int i = 0; i < parameters.length; i += 2)
            settings.setProperty(parameters[i], parameters[i + 1]);
        AppletHost host = new AppletHost(settings);
        host.begin();
        return host;
    }

    /** Fills the login panel's fields and presses login, then waits for the room window. */
    static CommandFrame logIn(ChatApplet applet, String name, String room) throws Exception {
        await(() -> Boolean.TRUE.equals(field(applet, "connected")) ? "" : null);
        EventQueue.invokeAndWait(() -> {
            ((TextField) field(applet, "chatField")).setText(name);
            ((TextField) field(applet, "passwordField")).setText("secret");
            ((TextField) field(applet, "confirmField")).setText(room);
            Component button = (Component) field(applet, "loginButton");
            for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
        return await(() -> (CommandFrame) applet.windows.get(room));
    }

    static Object field(Object object, String name) {
        try {
            Field field = ChatApplet.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static List<String> users(CommandFrame room) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < room.panels[0].itemCount(); i++)
            names.add(room.panels[0].itemAt(i));
        return names;
    }

    static String transcript(CommandFrame room) {
        return transcript(room.output);
    }

    static String transcript(BrowserPanel panel) {
        return String.join("", panel.chunkText());
    }

    static ChatWindow privateWindow(ChatApplet applet, String name) {
        for (int i = 0; i < ChatWindow.windows.size(); i++) {
            ChatWindow window = (ChatWindow) ChatWindow.windows.elementAt(i);
            if (window.getClient() == applet && window.getNameList().contains(name))
                return window;
        }
        return null;
    }
}
