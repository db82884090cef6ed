/*
 * Shows one image on a canvas, scaled to the canvas's size. createView builds the canvas and loads
 * the image named by a parameter. handleUpdate swaps in the image a node names, and nodes without
 * that name leave the current image in place.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * Shows a photo beside the host window's chat: the image named in the parameters, then the one
 * each update names.
 */
public class PhotoBase extends BoxModuleBase {
    private AnimContext context;
    private volatile ImageHolder photo;
    private Canvas view;

    protected Component createView(AnimContext context, Hashtable params) {
        this.context = context;
        view = new Canvas() {
            public void paint(Graphics g) {
                // Read once into a local, since an update may replace the volatile field between
                // the null check and the draw.
                ImageHolder shown = photo;
                if (shown != null) {
                    shown.draw(g, 0, 0, getWidth(), getHeight(), this);
                }
            }
        };
        if (params.containsKey(StringTable.get(1903))) {
            show(params.get(StringTable.get(1903)).toString());
        }
        return view;
    }

    // beside the chat
    protected String getRegion() {
        return StringTable.get(3039);
    }

    private final void show(String imageName) {
        photo = context.loadImage(imageName);
        view.repaint();
    }

    public void handleUpdate(ConfigNode node) {
        String imageName = node.getString(StringTable.get(1903));
        if (imageName != null) {
            show(imageName);
        }
    }
}
