package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A bar chart shown over the bottom of a document: one bar per value of its tag's text (comma
 * separated), the highest reaching a third of the visible height, in the tag's colour. It grows
 * in during its first second and stays for the seconds its tag gives (for good when none), as an
 * image item does.
 */
public class ChartItem extends ImageItem {

    private final int[] values;
    private final Color color;

    public ChartItem(AnimContext context, Hashtable params) {
        super(context, params);
        String[] parts = ChatApplet.split(getParam(StringTable.get(5174), ""), ',');
        int[] parsed = new int[parts.length];
        int count = 0;
        for (int i = 0; i < parts.length; i++) {
            // Parts that are not integers are skipped, so the bars follow the order of the valid
            // values only.
            try {
                parsed[count] = Integer.parseInt(parts[i].trim());
                count++;
            } catch (NumberFormatException e) {
            }
        }
        values = new int[count];
        System.arraycopy(parsed, 0, values, 0, count);
        String colorName = getParam(StringTable.get(-30915), null);
        Color parsedColor = colorName == null ? null : BrowserPanel.parseColor(colorName);
        color = parsedColor == null ? new Color(0x31, 0x6A, 0xC5) : parsedColor;
    }

    protected boolean paintContent(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        // The scale starts at 1, so zero or negative values draw no bars and nothing is divided by
        // zero.
        int max = 1;
        for (int i = 0; i < values.length; i++)
            max = Math.max(max, values[i]);
        if (values.length > 0) {
            float grow = progress(startTime(), 1000);
            // Integer division: 7 bars in 100 pixels give slots 14 wide, each bar half a slot and
            // centred in it.
            int slot = width / values.length;
            for (int i = 0; i < values.length; i++) {
                // Example: height 300 with values 2 and 4, fully grown, gives bars of 50 and 100
                // pixels.
                int h = Math.round(grow * (height / 3) * Math.max(0, values[i]) / max);
                g.setColor(color);
                g.fillRect(i * slot + slot / 4, height - h, slot / 2, h);
                g.setColor(color.darker());
                g.drawRect(i * slot + slot / 4, height - h, slot / 2 - 1, h - 1);
            }
        }
        return isOver();
    }
}
