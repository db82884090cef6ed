package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * Shows a photo beside the host window's chat: the image named in the parameters, then the one
 * each update names.
 */
public class PhotoBase implements ChatModule {
    private String name;
    private AnimContext context;
    private CommandFrame host;
    private volatile ImageHolder photo;
    private Canvas view;

    public String getName() {
        return name;
    }

    public boolean attach(String name, AnimContext context, Scrollable host, ConfigNode config, Hashtable params) {
        this.name = name;
        this.context = context;
        this.host = (CommandFrame) host;
        view = new Canvas() {
            public void paint(Graphics g) {
                ImageHolder shown = photo;
                if (shown != null) {
                    shown.draw(g, 0, 0, getWidth(), getHeight(), this);
                }
            }
        };
        view.setSize(readInt(params, StringTable.get(7128), 300), readInt(params, StringTable.get(27300), 200));
        view.setPreferredSize(view.getSize());
        if (params.containsKey(StringTable.get(1903))) {
            show(params.get(StringTable.get(1903)).toString());
        }
        this.host.getRootPanel().add(view, StringTable.get(3039));
        ChatApplet.refreshLayout(this.host);
        return true;
    }

    private final int readInt(Hashtable params, String key, int fallback) {
        if (params.containsKey(key)) {
            fallback = Integer.parseInt(params.get(key).toString().trim());
        }
        return fallback;
    }

    private final void show(String image) {
        photo = context.loadImage(image);
        view.repaint();
    }

    public void handleUpdate(ConfigNode node) {
        String image = node.getString(StringTable.get(1903));
        if (image != null) {
            show(image);
        }
    }

    public void detach() {
        host.getRootPanel().remove(view);
        ChatApplet.refreshLayout(host);
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isDockable() {
        return false;
    }
}
