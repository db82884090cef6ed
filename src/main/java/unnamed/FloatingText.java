package unnamed;

import java.awt.Color;

/**
 * Outlined text without a frame, e.g. a score that floats up from where something was hit.
 */
public class FloatingText extends BorderedLabel {

    public FloatingText(String text, int layer, String id, String frameKey, int fontSize, int outlineWidth, Color textColor, Color outlineColor, int padding, int textOffsetY) {
        // The fifth argument is the font size plus twice the padding; e.g. size 12 with padding 3
        // gives 18.
        super(layer, id, frameKey, null, fontSize + (padding << 1), padding, text, fontSize, textColor, outlineColor, null);
        setOutlineWidth(outlineWidth);
        setTextOffsetY(textOffsetY);
    }
}
