/*
 * Logs in, opens the lobby room window, then sends server nodes addressed to that room and
 * inspects what the window shows. A bubble game is painted frame by frame into an offscreen image.
 * Sync nodes fill the user list, detail and title nodes fill a NodePanel, and load nodes attach
 * module classes. Every node names the room under s(1493), and results are polled for with await
 * because they arrive after the line is sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ConnectedApplet.s;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the server's nodes put into a room window: the bubble game, the base/* modules, the user
 * list's sync and the detail panel.
 */
public class ScenesAndModulesTest {

    private ConnectedApplet c;
    private CommandFrame room;
    /**
     * Offscreen graphics lets drawRegion paint frames without a shown window; its 800 × 600 size
     * matches the region each call passes.
     */
    private final Graphics g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).getGraphics();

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

    private ConfigNode node(int type) {
        ConfigNode node = new ConfigNode(s(type));
        node.put(s(1493), "lobby");
        return node;
    }

    /**
     * Takes the first child at stage index 0 whose name starts with s(23429), and null while none
     * has spawned, which keeps firstBubble polling.
     */
    private static Widget bubble(BubbleGame game) {
        for (Object w : game.stage.getChildren(0))
            if (((Widget) w).getName().startsWith(s(23429)))
                return (Widget) w;
        return null;
    }

    /** Paints frames of the game until a bubble has spawned. */
    private Widget firstBubble(BubbleGame game) throws Exception {
        // Each poll paints one frame: while drawRegion returns true the probe gives null, and once
        // it returns false the first bubble is returned, or polling goes on if none exists yet.
        return ConnectedApplet.await(() -> game.drawRegion(g, 0, 0, 800, 600, null, null) ? null : bubble(game));
    }

    @Test
    public void bubbleGameStepsAndPaintsFrames() throws Exception {
        // Seed 7, 3 seconds, 4 bubbles and rate 1000, in the order startBubbleGame puts them on
        // the node.
        BubbleGame game = c.startBubbleGame("lobby", 7, 3, 4, 1000);
        Widget bubble = firstBubble(game);
        double y = bubble.getPosition().getY();
        Thread.sleep(200);
        // A frame painted 200 ms later must return false, and the bubble's larger y shows the game
        // moved it between frames.
        assertFalse(game.drawRegion(g, 0, 0, 800, 600, null, null));
        assertTrue(bubble.getPosition().getY() > y);
    }

    @Test
    public void aBubbleClickedAfterTheLastSpawnIsSentAlsoAfterTheStop() throws Exception {
        // A count of 1 means the first bubble is the last to spawn.
        BubbleGame game = c.startBubbleGame("lobby", 7, 3, 1, 100);
        Widget bubble = firstBubble(game);
        game.drawRegion(g, 0, 0, 800, 600, null, null); // no bubble is left to spawn
        Thread.sleep(2500); // the first round of sending is over
        // The press has the bubble widget as its source, so it counts as a click on that bubble.
        game.mousePressed(new MouseEvent(bubble, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
        // Node 22946 arrives after the click; the s(28549) line is then expected to carry the
        // bubble's name without its s(23429) prefix.
        c.sendNode(node(22946));
        assertTrue(c.readLineStartingWith(s(28549)).contains(bubble.getName().substring(s(23429).length())));
    }

    /**
     * One s(23104) child per name, each with two s(1903) values, so every listed row should show
     * exactly two pictures.
     */
    private ConfigNode sync(String... names) {
        ConfigNode sync = node(23087);
        for (String name : names) {
            ConfigNode user = sync.child(s(23104));
            user.put(s(4707), name);
            user.putValue(s(1903), "star");
            user.putValue(s(1903), "moon");
            sync.putValue(s(23104), user);
        }
        sync.put(s(23109), "true");
        return sync;
    }

    /**
     * Icons in a row of the room's first panel list; row numbers follow the listing order, bob at
     * 0.
     */
    private int pictures(int row) {
        return room.panels[0].list.get(row).icons.size();
    }

    /** Each name of a sync is listed with its pictures; a later sync adds none it already shows. */
    @Test
    public void syncWithPicturesListsEveryNameWithItsPictures() throws Exception {
        c.sendNode(sync("bob", "cat"));
        ConnectedApplet.await(() -> ChatServerTest.users(room).size() == 2 ? "" : null);
        // The second sync repeats bob and cat and adds dan, so the list must grow to three rows,
        // not five, and bob and cat keep two pictures each, not four.
        c.sendNode(sync("bob", "cat", "dan"));
        ConnectedApplet.await(() -> ChatServerTest.users(room).size() == 3 && pictures(2) == 2 ? "" : null);
        assertEquals(Arrays.asList("bob", "cat", "dan"), ChatServerTest.users(room));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(pictures(0), pictures(1)));
    }

    /** A title node sets the title and status of the detail panel and leaves its header. */
    @Test
    public void titleNodeShowsOnTheDetailPanel() throws Exception {
        ConfigNode detail = node(23051);
        detail.put(s(3306), "the header");
        c.sendNode(detail);
        ConfigNode title = node(12265);
        title.put(s(3306), "the title");
        title.put(s(3315), "the status");
        c.sendNode(title);
        // The panel is found by its status label because the title node comes last; the header
        // from the earlier detail node must still be in that same panel.
        NodePanel panel = ConnectedApplet.await(() -> ConnectedApplet.find(room, NodePanel.class,
                p -> ConnectedApplet.find(p, Label.class, l -> l.getText().equals("the status")) != null));
        for (String text : new String[] { "the header", "the title" })
            assertNotNull(text, ConnectedApplet.find(panel, Label.class, l -> l.getText().equals(text)));
    }

    @Test
    public void aButtonOfAPPanelUpdateSendsItsCommand() throws Exception {
        // A load node gives the class under s(22753) and the module's name under s(656); one
        // module must be attached before the update is sent.
        ConfigNode load = node(8620);
        load.put(s(22753), "base.pPanel.PPanelModule");
        load.put(s(656), "p");
        c.sendNode(load);
        ConnectedApplet.await(() -> room.getModules().length == 1 ? "" : null);
        ConfigNode update = node(22977); // named by the module, it goes to the module
        update.put(s(656), "p");
        // The item's label goes under s(1588) and its command under s(3167); the Block showing it
        // is then found by getAction.
        ConfigNode item = update.child(s(3160));
        item.put(s(1588), "Join");
        item.put(s(3167), "/join games");
        update.putValue(s(3160), item);
        c.sendNode(update);
        Block join = ConnectedApplet.await(() -> ConnectedApplet.find(room, Block.class, b -> "/join games".equals(b.getAction())));
        // Unlike ConnectedApplet.click, the events carry BUTTON1_DOWN_MASK; the command must go
        // out as an s(19945) chat line in lobby.
        EventQueue.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                join.dispatchEvent(new MouseEvent(join, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(ConnectedApplet.join(s(19945), "lobby", "/join games"), c.readLineStartingWith(s(19945)));
    }

    @Test
    public void eachBaseModuleIsLoadedAndAttachesToTheRoom() throws Exception {
        // Modules are named m0 to m3, so the check maps each loaded module back to its class by
        // the index after m (m2 gives HeaderBoxModule), whatever order getModules returns.
        String[] classes = { "base.nextdate.NextDate", "base.fotomeet.FotoMeet", "base.headerbox.HeaderBoxModule", "base.pPanel.PPanelModule" };
        for (int i = 0; i < classes.length; i++) {
            ConfigNode load = node(8620);
            load.put(s(22753), classes[i]);
            load.put(s(656), "m" + i);
            c.sendNode(load);
        }
        ConnectedApplet.await(() -> room.getModules().length == classes.length ? "" : null);
        for (ChatModule module : room.getModules())
            assertEquals(classes[Integer.parseInt(module.getName().substring(1))], module.getClass().getName());
    }
}
