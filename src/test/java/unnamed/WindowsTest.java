/*
 * Logs in as ann, opens the lobby window as the server's window-open line does, and checks room
 * behaviour end to end. It covers typed lines going out as chat lines, private windows, the
 * recent-windows list, output markup, renaming and closing a second room, and repainting and image
 * loading for inline items. Outgoing lines are matched with readLineStartingWith, which skips
 * pings and other lines in between. One test calls ChatApplet's static timed-entry methods
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ConnectedApplet.await;
import static unnamed.ConnectedApplet.find;
import static unnamed.ConnectedApplet.join;
import static unnamed.ConnectedApplet.s;
import static unnamed.ConnectedApplet.type;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Windows opened as the server's lines open them, and what is typed or written into them. */
public class WindowsTest {

    private ConnectedApplet c;
    private CommandFrame room;

    @Before
    public void openRoom() throws Exception {
        c = new ConnectedApplet();
        c.logIn("ann");
        room = c.openWindow("lobby");
    }

    @After
    public void close() throws Exception {
        c.close();
    }

    @Test
    public void roomWindowTakesItsColoursAndSendsTypedLine() throws Exception {
        // openWindow sends the background as 255, 255 and 255 joined by s(18915), which the output
        // panel must show as Color.white.
        assertEquals(Color.white, room.getOutput().getCurrentBackground());
        type(find(room, KeyAwareTextArea.class), "hello all");
        assertEquals(join(s(19945), "lobby", "hello all"), c.readLineStartingWith(s(19945)));
    }

    @Test
    public void privateWindowOpenedByCommandSendsTypedLine() throws Exception {
        // Typing s(31596) and a name opens a private window found by that name. A line typed there
        // goes out in the room with the s(8524) name s(2843) text addressing that ChatServer.chat
        // treats as private.
        type(find(room, KeyAwareTextArea.class), s(31596) + " bob");
        ChatWindow query = ConnectedApplet.await(() -> ChatWindow.findByName("bob"));
        type(find(query, KeyAwareTextArea.class), "hi bob");
        assertEquals(join(s(19945), "lobby", s(8524) + "bob" + s(2843) + "hi bob"), c.readLineStartingWith(s(19945)));
    }

    /** A window opened after the page-switch line lists its rooms under the recent windows; a
     * room picked there and sent with the window's button goes out as a join. */
    @Test
    public void roomPickedInTheWindowsListGoesOutAsAJoin() throws Exception {
        String black = "0" + s(18915) + "0" + s(18915) + "0";
        // Two rooms, each as name, style, colour and s(453), the field order ChatServer.roomList
        // writes.
        c.send(join(s(17889), "lobby", "n", black, s(453), "games", "n", black, s(453)));
        CommandFrame games = c.openWindow("games");
        // After five items are listed, the last is picked; the window's button must send a chat
        // line in games whose text is s(12431) followed by the room name.
        await(() -> games.choice.getItemCount() == 5 ? "" : null);
        EventQueue.invokeAndWait(() -> games.choice.select(4));
        ConnectedApplet.click(games.firstButton);
        assertEquals(join(s(19945), "games", s(12431) + "games"), c.readLineStartingWith(s(19945)));
    }

    /** Commands typed in the room that insert text with no text field focused, or report the
     * pings with none counted, throw nothing: the report shows in the room. */
    @Test
    public void insertAndPingReportCommandsRunWithNothingFocusedOrCounted() throws Exception {
        KeyAwareTextArea input = find(room, KeyAwareTextArea.class);
        // s(31175) inserts text although no text field has focus, and s(31429) reports pings with
        // none counted; neither may throw, and the report's s(31439) must reach the transcript.
        type(input, s(31175) + "x");
        type(input, s(31429));
        await(() -> ChatServerTest.transcript(room).contains(s(31439)) ? "" : null);
    }

    /** A room line's entry added while a menu key polls the entries: neither waits on the other. */
    @Test(timeout = 10000)
    public void timedEntryAddedWhileOneIsPolledGoesOn() throws Exception {
        Thread menu = Thread.currentThread();
        // Each array holds a single Vector, the shape addTimedEntry and pollTimedEntry take.
        Vector[] names = { new Vector() }, times = new Vector[1];
        // Whenever the test thread reads an entry of times, a second thread adds bob and the read
        // waits up to 500 ms for it; the 10 s timeout fails a poll that cannot go on.
        times[0] = new Vector() {
            @Override
            public Object elementAt(int index) {
                if (Thread.currentThread() == menu) {
                    Thread line = new Thread(() -> ChatApplet.addTimedEntry(names, times, "bob", 0));
                    line.setDaemon(true);
                    line.start();
                    try {
                        line.join(500);
                    } catch (InterruptedException e) {
                    }
                }
                return super.elementAt(index);
            }
        };
        ChatApplet.addTimedEntry(names, times, "ann", 0);
        // With 0 and -1L the poll must still give back ann, the entry added first.
        assertEquals("ann", ChatApplet.pollTimedEntry(names, times, 0, -1L));
    }

    @Test
    public void roomLineNamingTheUserShowsAndLaterLinesToo() throws Exception {
        // Two lines from bob in lobby, the first naming ann; both must show in the transcript.
        c.send(join(s(17871), "bob", "lobby", "hi ann how are you"));
        c.send(join(s(17871), "bob", "lobby", "still there"));
        await(() -> ChatServerTest.transcript(room).contains("still there") ? "" : null);
        assertTrue(ChatServerTest.transcript(room).contains("how are you"));
    }

    @Test
    public void roomOutputRendersMarkupAndGivesTextBack() throws Exception {
        BrowserPanel output = room.getOutput();
        output.write("first line");
        // the canvas laid out again, as its paint does after a resize, gives no line twice
        EventQueue.invokeAndWait(() -> output.canvas.invalidateLayout(true));
        output.write("a _bold_ word");
        // In the °>text|url<° link markup only the link text, our site, stays visible.
        output.write("see °>our site|http://example.org/<° now");
        // Lines are joined without breaks, and s(3361) sits between a markup span and the word
        // after it; visibleText and the first chunkText entry must agree.
        String text = "first line" + "a bold" + s(3361) + "word" + "see our site" + s(3361) + "now";
        ConnectedApplet.await(() -> text.equals(output.visibleText()) ? "" : null);
        assertEquals(text, output.chunkText()[0]);
    }

    @Test
    public void secondRoomIsRenamedAndClosedWhileTheFirstStays() throws Exception {
        CommandFrame second = c.openWindow("games");
        // This s(6424) line renames games to quiz: the same CommandFrame must then be found under
        // quiz, take quiz room lines and send typed lines as quiz.
        c.send(join(s(6424), "games", "quiz"));
        assertEquals(second, await(() -> (CommandFrame) c.applet.windows.get("quiz")));
        c.send(join(s(17871), "bob", "quiz", "quiz time"));
        await(() -> ChatServerTest.transcript(second).contains("quiz time") ? "" : null);
        type(find(second, KeyAwareTextArea.class), "ready");
        assertEquals(join(s(19945), "quiz", "ready"), c.readLineStartingWith(s(19945)));

        type(find(second, KeyAwareTextArea.class), s(31596) + " bob");
        ChatWindow query = await(() -> ChatWindow.findByName("bob"));
        // Closing through WINDOW_CLOSING must send s(2672) naming quiz, mark the frame closed and
        // drop the private window opened from it, while lobby still takes lines.
        EventQueue.invokeAndWait(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
        assertTrue(c.readLineStartingWith(s(2672)).startsWith(join(s(2672), "quiz")));
        assertTrue(second.isClosed());
        assertFalse(ChatWindow.windows.contains(query));
        c.send(join(s(17871), "bob", "lobby", "still open"));
        await(() -> ChatServerTest.transcript(room).contains("still open") ? "" : null);
    }

    @Test
    public void documentLabelStopsRepaintingOnceNothingChanges() throws Exception {
        BrowserPanel output = room.getOutput();
        // A link whose text starts with s(-30417); a second passes before paints are counted, so
        // the first layout is over.
        output.write("°>" + s(-30417) + "press|<° here");
        ConnectedApplet.await(() -> output.visibleText().contains("here") ? "" : null);
        Thread.sleep(1000);
        AtomicInteger paints = new AtomicInteger();
        // Counts PAINT events on the output panel for a full second; none are expected while
        // nothing changes.
        AWTEventListener counter = e -> {
            if (e.getSource() == output)
                paints.incrementAndGet();
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(counter, AWTEvent.PAINT_EVENT_MASK);
        Thread.sleep(1000);
        Toolkit.getDefaultToolkit().removeAWTEventListener(counter);
        assertEquals(0, paints.get());
    }

    @Test
    public void inlineItemsOfOneSizeEachShowTheirOwnImage() throws Exception {
        BrowserPanel output = room.getOutput();
        // Both items share the size setting s(5201):16 and differ only in their s(5188) file, so
        // the static image cache, read by reflection, must end up holding both file names.
        String item = "°>" + s(-30269) + "|" + s(5201) + ":16|" + s(5188) + ":";
        output.write(item + "first.png|<° and " + item + "second.png|<°");
        Field field = ChatApplet.class.getDeclaredField("imageCache");
        field.setAccessible(true);
        Map images = (Map) field.get(null);
        ConnectedApplet.await(() -> images.containsKey("first.png") ? "" : null);
        ConnectedApplet.await(() -> images.containsKey("second.png") ? "" : null);
    }

    @Test
    public void closingLinkClosesItsWindow() throws Exception {
        BrowserPanel output = room.getOutput();
        // A link whose text is _bclose; after half a second for layout, a press at (6, 8) on the
        // canvas is meant to land on it.
        output.write("°>_bclose|http://example.org/<°");
        ConnectedApplet.await(() -> output.visibleText().length() > 0 ? "" : null);
        Thread.sleep(500);
        EventQueue.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                output.canvas.dispatchEvent(new MouseEvent(output.canvas, id, 0, InputEvent.BUTTON1_MASK, 6, 8, 1, false, MouseEvent.BUTTON1));
        });
        // The click on that link must close the room window, so the frame is no longer
        // displayable.
        assertFalse(room.isDisplayable());
    }
}
