/*
 * Paints columns by rows copies of one image, each copy offset by the image size plus the gap on
 * its axis.
 */
package unnamed;

import java.util.Set;

/**
 * An image repeated over a grid: columns by rows copies with the given gaps between them.
 */
public class Ruler extends Widget {
    private final ImageHolder image;
    private final int columns;
    private final int rows;
    private final int gapX;
    private final int gapY;

    public Ruler(int layer, String id, ImageHolder image, int columns, int rows, int gapX, int gapY) {
        super(layer, id);
        this.image = image;
        this.columns = columns;
        this.rows = rows;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    public int getWidth() {
        // No gap after the last copy: 3 columns of a 10-pixel image with gap 2 give 3 * 12 - 2 =
        // 34.
        return columns * (image.getWidth(getPanel()) + gapX) - gapX;
    }

    public int getHeight() {
        return rows * (image.getHeight(getPanel()) + gapY) - gapY;
    }

    protected void paint(Painter painter) {
        // The size is read with the painter's observer here, while getWidth and getHeight use
        // getPanel().
        int w = image.getWidth(painter.getObserver(image));
        int h = image.getHeight(painter.getObserver(image));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                image.draw(painter.getGraphics(), column * (w + gapX), row * (h + gapY), w, h, painter.getObserver(image));
            }
        }
    }

    public void collectImages(Set set) {
        addImages(set, new ImageHolder[] {image});
    }
}
