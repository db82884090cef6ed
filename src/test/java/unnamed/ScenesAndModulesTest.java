package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ConnectedApplet.s;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What the server's nodes put into a room window: the bubble game and the base/* modules. */
public class ScenesAndModulesTest {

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

    private ConfigNode node(int type) {
        ConfigNode node = new ConfigNode(s(type));
        node.put(s(1493), "lobby");
        return node;
    }

    private static Widget bubble(BubbleGame game) {
        for (Object w : game.stage.getChildren(0))
            if (((Widget) w).getName().startsWith(s(23429)))
                return (Widget) w;
        return null;
    }

    @Test
    public void bubbleGameStepsAndPaintsFrames() throws Exception {
        BubbleGame game = c.startBubbleGame("lobby", 7, 3, 4, 1000);
        Graphics g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).getGraphics();
        Widget bubble = ConnectedApplet.await(() -> game.drawRegion(g, 0, 0, 800, 600, null, null) ? null : bubble(game));
        double y = bubble.getPosition().getY();
        Thread.sleep(200);
        assertFalse(game.drawRegion(g, 0, 0, 800, 600, null, null));
        assertTrue(bubble.getPosition().getY() > y);
    }

    @Test
    public void eachBaseModuleIsLoadedAndAttachesToTheRoom() throws Exception {
        String[] classes = { "base.nextdate.NextDate", "base.fotomeet.FotoMeet", "base.headerbox.HeaderBoxModule", "base.pPanel.PPanelModule" };
        for (int i = 0; i < classes.length; i++) {
            ConfigNode load = node(8620);
            load.put(s(22753), classes[i]);
            load.put(s(656), "m" + i);
            c.sendNode(load);
        }
        ConnectedApplet.await(() -> room.getTabs().length == classes.length ? "" : null);
        for (ChatModule module : room.getTabs())
            assertEquals(classes[Integer.parseInt(module.getName().substring(1))], module.getClass().getName());
    }
}
