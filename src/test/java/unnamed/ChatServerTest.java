package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.ConnectedApplet.await;
import static unnamed.ConnectedApplet.find;
import static unnamed.ConnectedApplet.type;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.KeyEvent;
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
 * transcripts, an empty name logs in as the client's own code sends it, and a private line reaches
 * only its recipient, also while the sender has a third user picked in the room's user list.
 */
public class ChatServerTest {

    @Test
    public void twoUsersChatInOneRoom() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort.
        ChatServer server = new ChatServer("127.0.0.1", 0, "lobby");
        server.start();
        AppletHost annHost = start(server.getPort());
        AppletHost bobHost = start(server.getPort());
        // Started later, so the finally block closes it only if it is set.
        AppletHost guestHost = null;
        try {
            ChatApplet ann = (ChatApplet) annHost.getApplet();
            ChatApplet bob = (ChatApplet) bobHost.getApplet();
            // the login panel lists the rooms the server sends after its welcome
            await(() -> ((DocumentContext) field(ann, "roomList")).matches("lobby") ? "" : null);
            CommandFrame annRoom = logIn(ann, "ann", "lobby");
            CommandFrame bobRoom = logIn(bob, "bob", "lobby");
            assertEquals("ann", ann.ownName);
            assertEquals("bob", bob.ownName);
            // The user lists fill in the background, so both are awaited before the exact checks.
            await(() -> users(annRoom).contains("bob") && users(bobRoom).contains("ann") ? "" : null);
            // Both windows list the users in the same order.
            assertEquals(Arrays.asList("ann", "bob"), users(annRoom));
            assertEquals(Arrays.asList("ann", "bob"), users(bobRoom));

            type(find(annRoom, KeyAwareTextArea.class), "good morning everyone");
            await(() -> transcript(annRoom).contains("good morning everyone") ? "" : null);
            await(() -> transcript(bobRoom).contains("good morning everyone") ? "" : null);

            // an empty name: the client sends its placeholder name, which the server takes
            guestHost = start(server.getPort());
            ChatApplet guest = (ChatApplet) guestHost.getApplet();
            CommandFrame guestRoom = logIn(guest, "", "lobby");
            String guestName = StringTable.get(3361);
            assertEquals(guestName, guest.ownName);
            await(() -> users(annRoom).contains(guestName) ? "" : null);
            await(() -> users(guestRoom).containsAll(Arrays.asList("ann", "bob", guestName)) ? "" : null);

            // ann picks the guest in the room's user list (arrow keys on the list); ann and bob
            // open private windows for each other (a typed command); a line ann types in hers
            // shows in both private windows, and in no room
            Component list = find(annRoom.panels[0], Canvas.class);
            // Key events are sent on the event thread, one press more than the guest's index, so
            // index 2 takes three presses.
            EventQueue.invokeAndWait(() -> {
                for (int i = users(annRoom).indexOf(guestName); i >= 0; i--)
                    list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            });
            // The selection must be the guest alone.
            assertEquals(Arrays.asList(guestName), Arrays.asList(annRoom.panels[0].getItems()));
            type(find(annRoom, KeyAwareTextArea.class), StringTable.get(31596) + " bob");
            ChatWindow annToBob = await(() -> privateWindow(ann, "bob"));
            type(find(bobRoom, KeyAwareTextArea.class), StringTable.get(31596) + " ann");
            ChatWindow bobToAnn = await(() -> privateWindow(bob, "ann"));
            type(find(annToBob, KeyAwareTextArea.class), "only for bob");
            for (ChatWindow window : new ChatWindow[] { annToBob, bobToAnn })
                await(() -> transcript(window.getChatView()).contains("only for bob") ? "" : null);
            type(find(bobRoom, KeyAwareTextArea.class), "after the private line");
            // Waiting for a later room line first gives a misrouted private line time to show
            // before the absence check.
            for (CommandFrame room : new CommandFrame[] { annRoom, bobRoom, guestRoom })
                await(() -> transcript(room).contains("after the private line") ? "" : null);
            for (CommandFrame room : new CommandFrame[] { annRoom, bobRoom, guestRoom })
                assertFalse(transcript(room).contains("for bob"));
        } finally {
            // the private windows are frames of their own, listed in ChatWindow.windows
            for (int i = ChatWindow.windows.size() - 1; i >= 0; i--) {
                ChatWindow window = (ChatWindow) ChatWindow.windows.elementAt(i);
                // Only the private windows of this test's two applets are closed.
                if (window.getClient() == annHost.getApplet() || window.getClient() == bobHost.getApplet())
                    window.dispose();
            }
            // The hosts are closed before the server they connect to.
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
        // Parameters come in key, value pairs; an odd count throws.
        for (int i = 0; i < parameters.length; i += 2)
            settings.setProperty(parameters[i], parameters[i + 1]);
        AppletHost host = new AppletHost(settings);
        host.begin();
        return host;
    }

    /** Fills the login panel's fields and presses login, then waits for the room window. */
    static CommandFrame logIn(ChatApplet applet, String name, String room) throws Exception {
        // The login needs the connection up, so the fields are not filled before it.
        await(() -> Boolean.TRUE.equals(field(applet, "connected")) ? "" : null);
        EventQueue.invokeAndWait(() -> {
            ((TextField) field(applet, "nameField")).setText(name);
            ((TextField) field(applet, "passwordField")).setText("secret");
            ((TextField) field(applet, "roomField")).setText(room);
        });
        ConnectedApplet.click((Component) field(applet, "loginButton"));
        // The room window is found under the room's name once it exists.
        return await(() -> (CommandFrame) applet.windows.get(room));
    }

    static Object field(Object object, String name) {
        try {
            // The field is looked up on ChatApplet, whatever object is passed.
            Field field = ChatApplet.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            // Wraps checked exceptions so the helper can be used inside lambdas.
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
            // The first window of this applet whose name list holds the name.
            if (window.getClient() == applet && window.getNameList().contains(name))
                return window;
        }
        return null;
    }
}
