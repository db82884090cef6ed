package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChatServerTest.logIn;
import static unnamed.ChatServerTest.start;
import static unnamed.ChatServerTest.transcript;
import static unnamed.ChatServerTest.users;
import static unnamed.ConnectedApplet.await;
import static unnamed.ConnectedApplet.find;
import static unnamed.ConnectedApplet.type;

import java.applet.AudioClip;

import org.junit.Test;

import chatserver.ChatServer;
import host.AppletHost;

/**
 * The HTTP fallback (sockets off) through the chat server stand-in's HTTP service: the applet logs
 * in and chats both ways with an applet on the socket; once the host closes it (a logout), its
 * reader's answer ends and nothing asks again. What start began, stop ends: the looping sounds.
 */
public class HttpFallbackTest {

    @Test
    public void fallbackAppletChatsWithSocketAppletAndStopsAtLogout() throws Exception {
        ChatServer server = new ChatServer("127.0.0.1", 0, "lobby");
        server.start();
        String on = StringTable.get(2899);
        // ann's host gets two extra parameters, both set to the same table string. The assertNull
        // below checks that ann is left with no socket.
        AppletHost annHost = start(server.getPort(), "29884", on, "29891", on);
        AppletHost bobHost = start(server.getPort());
        try {
            ChatApplet ann = (ChatApplet) annHost.getApplet();
            CommandFrame annRoom = logIn(ann, "ann", "lobby");
            CommandFrame bobRoom = logIn((ChatApplet) bobHost.getApplet(), "bob", "lobby");
            // With socket null, everything ann sends and receives goes over HTTP.
            assertNull(ChatServerTest.field(ann, "socket"));
            await(() -> users(annRoom).contains("bob") ? "" : null);
            type(find(annRoom, KeyAwareTextArea.class), "sent over http");
            await(() -> transcript(bobRoom).contains("sent over http") ? "" : null);
            type(find(bobRoom, KeyAwareTextArea.class), "sent over the socket");
            await(() -> transcript(annRoom).contains("sent over the socket") ? "" : null);

            // the logout reaches the server, and the reader's open answer ends: nothing asks again
            Thread reader = (Thread) ChatServerTest.field(ann, "workerThread");
            annHost.close();
            // ann dropping out of bob's list shows that the logout reached the server.
            await(() -> users(bobRoom).contains("ann") ? null : "");
            await(() -> reader.isAlive() ? null : "");
        } finally {
            bobHost.close();
            // The try block may already have closed annHost. It is closed here only while it is
            // still displayable.
            if (annHost.isDisplayable())
                annHost.close();
            server.close();
        }
    }

    @Test
    public void stopEndsLoopingSounds() throws Exception {
        ConnectedApplet connected = new ConnectedApplet();
        boolean[] stopped = new boolean[1];
        // Only stop records a call. play and loop do nothing.
        SoundPlayer.instance.start(new AudioClip() {
            public void play() {
            }

            public void loop() {
            }

            public void stop() {
                stopped[0] = true;
            }
        });
        // Closing the applet's host must reach the stop of the clip started above.
        connected.close();
        assertTrue(stopped[0]);
    }
}
