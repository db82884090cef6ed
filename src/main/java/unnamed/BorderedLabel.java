/*
 * Paints a text label inside an optional nine-slice frame of images, with an optional outline,
 * underline and pressed shift. The constructor loads the frame slices through the static
 * imageLoader and fixes the width from text, frame and padding; paint then stretches the slices to
 * width and height and centres the text. Hovering switches to the focus frame set when one was
 * loaded, and pressing with the mouse over the label moves frame and text down two pixels. paint
 * and setFrameKey are synchronized on the label, so frames are not replaced during drawing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class BorderedLabel extends Widget {
    /**
     * Must be set before any label is built with a non-null key, since loadFrames calls it
     * directly.
     */
    private static AnimContext imageLoader = null;

    public static void setImageLoader(AnimContext loader) {
        imageLoader = loader;
    }

    /**
     * Nine name endings, one per frame slice, in the order paint uses them: three top, three
     * middle, three bottom, each row left to right.
     */
    private static final String[] suffixes = new String[]{
            StringTable.get(6773), StringTable.get(6781), StringTable.get(6789), StringTable.get(6797), StringTable.get(6805), StringTable.get(6813), StringTable.get(6821), StringTable.get(6829), StringTable.get(6837)};

    private String text;
    private String value;
    private ImageHolder[] frameImages;
    private ImageHolder[] focusFrameImages;
    private int fontSize;
    private int width;
    private int height;
    private int padding;
    private Color textColor;
    private Color outlineColor = null;
    private Font font;
    private int outlineWidth = 2;
    private boolean shiftOnPress = true;
    /**
     * When true, the text width is left out of the width the constructor computes.
     */
    private boolean fixedWidth = false;
    private boolean visible = true;
    private boolean underlined;
    private int textOffsetY = 0;

    public BorderedLabel(int type, String id, String key, String focusKey, int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String value, boolean fixedWidth) {
        super(type, id);

        // A null text throws here.
        this.text = text.trim();
        this.value = value;
        this.fontSize = fontSize;
        this.height = height;
        setTextColor(textColor);
        this.outlineColor = outlineColor;
        this.padding = padding;

        if (key != null) {
            loadFrames(key, focusKey);
        }

        font = BrowserPanel.makeFont(true, false, this.fontSize);

        Rectangle2D bounds = font.getStringBounds(this.text, new FontRenderContext(null, true, false));

        this.fixedWidth = fixedWidth;
        // width is the text width, unless fixedWidth, plus twice the top-left slice width and
        // twice the padding. Example: text 60, slice 8 and padding 5 give 60 + 16 + 10 = 86.
        width = (int) (this.fixedWidth ? 0 : bounds.getWidth()) + ((key != null) ? (frameImages[0].getWidth(getPanel()) << 1) : 0) + (this.padding << 1);
    }

    public BorderedLabel(int type, String id, String key, String focusKey, int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String value) {
        this(type, id, key, focusKey, height, padding, text, fontSize, textColor, outlineColor, value, false);
    }

    /**
     * Replaces frameImages on every call; focusFrameImages is replaced only when focusKey is not
     * null.
     */
    private final void loadFrames(String key, String focusKey) {
        frameImages = new ImageHolder[9];
        for (int i = 0; i < 9; i++) {
            frameImages[i] = imageLoader.loadImage(StringTable.get(6845) + key + suffixes[i]);
        }
        if (focusKey != null) {
            focusFrameImages = new ImageHolder[9];
            for (int i = 0; i < 9; i++) {
                focusFrameImages[i] = imageLoader.loadImage(StringTable.get(6845) + focusKey + suffixes[i]);
            }
        }
    }

    @Override
    protected synchronized void paint(Painter painter) {
        int applyOffset = 0;
        boolean hovered = false;
        Graphics2D graphics = painter.getGraphics();

        // Hover and press are checked only while the painter has the mouse and the label is
        // visible.
        if (painter.hasMouse() && visible) {
            hovered = contains(painter.getMouseX(), painter.getMouseY());
            applyOffset = hovered && (painter.isMouseDown() && shiftOnPress) ? 1 : 0;
        }

        // Focus frames replace the normal ones only on hover and only if they were loaded.
        ImageHolder[] images = frameImages;

        if (hovered && focusFrameImages != null && visible) {
            images = focusFrameImages;
        }

        if (images != null) {
            ImageObserver observer = painter.getObserver(images[0]);
            graphics.drawImage(images[0].getImage(), 0, (applyOffset != 0 ? 2 : 0), observer);
            // All slice sizes come from the top-left slice, so corners are taken as equal in size;
            // the middle slices stretch to width − 2 × slice width and height − 2 × slice height.
            int imageX = images[0].getWidth(null);
            observer = painter.getObserver(images[1]);
            graphics.drawImage(images[1].getImage(), imageX, (applyOffset != 0 ? 2 : 0), width - (imageX << 1), images[1].getHeight(observer), observer);
            observer = painter.getObserver(images[2]);
            graphics.drawImage(images[2].getImage(), width - imageX, (applyOffset != 0 ? 2 : 0), observer);
            int imageY = images[0].getHeight(null);
            observer = painter.getObserver(images[3]);
            graphics.drawImage(images[3].getImage(), 0, (applyOffset != 0 ? 2 : 0) + imageY, imageX, height - (imageY << 1), observer);
            observer = painter.getObserver(images[4]);
            graphics.drawImage(images[4].getImage(), imageX, (applyOffset != 0 ? 2 : 0) + imageY, width - (imageX << 1), height - (imageY << 1), observer);
            observer = painter.getObserver(images[5]);
            graphics.drawImage(images[5].getImage(), width - imageX, (applyOffset != 0 ? 2 : 0) + imageY, imageX, height - (imageY << 1), observer);
            int dstY = height - imageY;
            observer = painter.getObserver(images[6]);
            graphics.drawImage(images[6].getImage(), 0, (applyOffset != 0 ? 2 : 0) + dstY, observer);
            observer = painter.getObserver(images[7]);
            graphics.drawImage(images[7].getImage(), imageX, (applyOffset != 0 ? 2 : 0) + dstY, width - (imageX << 1), images[7].getHeight(observer), observer);
            observer = painter.getObserver(images[8]);
            graphics.drawImage(images[8].getImage(), width - imageX, (applyOffset != 0 ? 2 : 0) + dstY, observer);
        }

        graphics.setFont(font);

        Rectangle2D textBounds = graphics.getFontMetrics().getStringBounds(text, graphics);
        double textHeight = textBounds.getHeight();
        // Centres the text horizontally. Example: width 86 and text width 60 give (26 + 1) / 2 =
        // 13.
        int textX = (int) ((width - textBounds.getWidth()) + 1) / 2;
        // Places the baseline at half the text height plus 45 % of the label height, less one.
        // Example: height 30 and text height 14 give 7 + 13.5 = 20.5, truncated to 20, then 19.
        int textY = ((applyOffset != 0 ? 2 : 0)) + (int) (textHeight / 2 + height * 0.45) - 1 + textOffsetY;

        // Text ending in a character with code 9 or below moves one pixel right.
        if (hasTrailingControl(text)) {
            textX++;
        }

        if (outlineColor != null) {
            float alpha = painter.getAlpha();
            graphics.setColor(outlineColor);
            // Draws the text at every offset within outlineWidth except the centre, 24 copies for
            // width 2, each fainter further out diagonally: with alpha 1, a side neighbour gets
            // 1/1.5 ≈ 0.67, (1,1) gets 1/2.5 = 0.4 and (2,2) gets 1/5.5 ≈ 0.18. The painter's
            // alpha is restored afterwards.
            for (int i = -outlineWidth; i <= outlineWidth; i++) {
                for (int j = -outlineWidth; j <= outlineWidth; j++) {
                    if ((i | j) != 0) {
                        painter.setAlpha((alpha * alpha * alpha) / (1.5f + Math.abs(i) * Math.abs(j)));
                        graphics.drawString(text, textX + i, textY + j);
                        if (underlined) {
                            graphics.drawLine(textX + i, textY + 2 + j, (int) (textX + i + textBounds.getWidth()), textY + 2 + j);
                        }
                    }
                }
            }
            painter.setAlpha(alpha);
        }

        graphics.setColor(getTextColor());
        graphics.drawString(text, textX, textY);
        if (underlined) {
            // The underline sits two pixels below the baseline.
            graphics.drawLine(textX, textY + 2, (int) (textX + textBounds.getWidth()), textY + 2);
        }
    }

    public void setTextOffsetY(int newOffset) {
        textOffsetY = newOffset;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Overrides the width computed by the constructor; paint stretches the frame to it.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setValue(Object value) {
        // Stores the value's string form, or null.
        this.value = value == null ? null : value.toString();
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setOutlineWidth(int width) {
        outlineWidth = width;
    }

    public void setShiftOnPress(boolean shiftOnPress) {
        this.shiftOnPress = shiftOnPress;
    }

    public void setText(String text) {
        // Unlike the constructor, the text is not trimmed here, and width is not recomputed.
        this.text = text;
    }

    /**
     * Reloads only the normal frames; the focus frames stay as they were.
     */
    public synchronized void setFrameKey(String key) {
        loadFrames(key, null);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The argument only gates the empty case; the character tested is the last one of the stored
     * text.
     */
    public boolean hasTrailingControl(String text) {
        if (!text.equals("")) {
            String t = this.text;
            if (t.charAt(t.length() - 1) >= 0) {
                t = this.text;
                if (t.charAt(t.length() - 1) <= 9) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void collectImages(Set set) {
        // Adds both frame sets.
        addImages(set, focusFrameImages);
        addImages(set, frameImages);
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Color getTextColor() {
        return textColor;
    }
}
