/*
 * A visual theme held as colors, four-color palettes and a few flags, starting from built-in
 * defaults and optionally overwritten from a ConfigNode tree. load reads four sections in turn:
 * style palettes through parseColors; button colors with optional icon, opacity, border style,
 * label color and alpha; input colors with a base palette and shifted lighter and darker copies;
 * and a section for disabled and selected colors. loadExtraColors separately replaces the hover,
 * pressed and selected palettes, which otherwise keep Block's palettes. Getters return the stored
 * arrays themselves, so callers share them with the theme.
 */
package unnamed;

import java.awt.Color;

public class StyleTheme {

    private String styleName;
    private Color[] normalColors;
    private Color[] focusColors;
    private Color[] activeColors;
    private Color[] disabledColors;
    private Color textColor;
    private Color hoverColor;
    private Color backgroundColor;
    private Color borderColor;
    private Color focusBackground;
    private Color selectionColor;
    /**
     * Stays null until load reads a value, and load's fallback sets it back to null.
     */
    private String borderStyle = null;
    /**
     * The pressed, hover and selected palettes start from Block's shared arrays and change only
     * through loadExtraColors.
     */
    private Color[] pressedColors = Block.palette1;

    private Color[] baseColors;
    private Color[] darkColors;
    private Color[] lightColors;
    private Color disabledColor;
    private Color[] selectedColors;
    private String iconName;
    private boolean opaque;
    private Color labelColor;

    private Color[] hoverBaseColors = Block.palette2;
    private Color[] hoverLightColors = Block.palette3;
    private Color[] hoverDarkColors = Block.palette4;
    private Color[] selectedBaseColors = Block.palette2;
    private Color[] selectedLightColors = Block.palette3;
    private Color[] selectedDarkColors = Block.palette4;

    /**
     * Not touched by resetDefaults; 240 remains unless load reads a value.
     */
    private short alpha = 240;

    public void load(ConfigNode config) {
        final ConfigNode styleNode = config.get((Object) StringTable.lookup(1872));
        styleName = styleNode.get((Object) StringTable.lookup(1890)).getString(StringTable.lookup(1903));
        normalColors = parseColors(styleNode.get((Object) StringTable.lookup(1909)));
        focusColors = parseColors(styleNode.get((Object) StringTable.lookup(1924)));
        activeColors = parseColors(styleNode.get((Object) StringTable.lookup(1944)));
        disabledColors = parseColors(styleNode.get((Object) StringTable.lookup(1957)));

        final ConfigNode buttonNode = config.get((Object) StringTable.lookup(1971));
        backgroundColor = BrowserPanel.parseColor(buttonNode.get((Object) StringTable.lookup(1991)));
        hoverColor = BrowserPanel.parseColor(buttonNode.get((Object) StringTable.lookup(2002)));
        borderColor = BrowserPanel.parseColor(buttonNode.get((Object) StringTable.lookup(2019)));
        textColor = BrowserPanel.parseColor(buttonNode.get((Object) StringTable.lookup(2044)));

        // The four optional entries share one try, so if any read throws, all four take fallbacks.
        // For example, if the border style read fails, the icon name and opacity already read are
        // overwritten.
        try {
            iconName = buttonNode.get((Object) StringTable.lookup(2063)).getString(StringTable.lookup(1903));
            opaque = buttonNode.getBoolean(StringTable.lookup(2091));
            borderStyle = buttonNode.getString(StringTable.lookup(2112));
            labelColor = BrowserPanel.parseColor(buttonNode.get((Object) StringTable.lookup(2133)));
        } catch (java.lang.Exception e) {
            // These fallbacks differ from the constructor defaults: opaque becomes true and the
            // label color white, where resetDefaults gives false and selectionColor.
            iconName = StringTable.lookup(2146);
            opaque = true;
            borderStyle = null;
            labelColor = Color.white;
        }

        // A separate try lets a missing alpha keep its previous value (240 at first, or one from
        // an earlier load) without affecting the entries above.
        try {
            alpha = buttonNode.getShort(StringTable.lookup(2165));
        } catch (java.lang.Exception e) {
        }

        final ConfigNode inputNode = config.get((Object) StringTable.lookup(2190));
        focusBackground = BrowserPanel.parseColor(inputNode.get((Object) StringTable.lookup(1991)));
        selectionColor = BrowserPanel.parseColor(inputNode.get((Object) StringTable.lookup(2133)));
        baseColors = Block.parsePalette(inputNode);
        // The light and dark palettes come from the base palette with offsets +20 and -15, the
        // same offsets loadExtraColors uses.
        lightColors = Block.shiftPalette(baseColors, 20);
        darkColors = Block.shiftPalette(baseColors, -15);

        final ConfigNode defaultNode = config.get((Object) StringTable.lookup(2213));
        disabledColor = BrowserPanel.parseColor(defaultNode.get((Object) StringTable.lookup(2002)));
        selectedColors = Block.parsePalette(defaultNode.get((Object) StringTable.lookup(2232)));
    }

    public StyleTheme() {
        // Gives most fields a value before any load; iconName and borderStyle remain null.
        this.resetDefaults();
    }

    /**
     * labelColor is assigned last because it copies selectionColor set just above. Alpha and the
     * hover, pressed and selected palettes are left to their field initializers.
     */
    private final void resetDefaults() {
        this.normalColors = StyleTheme.redPalette;
        this.focusColors = StyleTheme.orangePalette;
        this.activeColors = StyleTheme.yellowPalette;
        this.disabledColors = StyleTheme.greenPalette;
        this.textColor = StyleTheme.whiteColor;
        this.backgroundColor = StyleTheme.whiteColor;
        this.focusBackground = StyleTheme.whiteColor;
        this.hoverColor = StyleTheme.blackColor;
        this.borderColor = StyleTheme.darkGrayColor;
        this.selectionColor = StyleTheme.whiteAlt;
        this.styleName = StringTable.lookup(1853);
        this.baseColors = Block.palette2;
        this.lightColors = Block.palette3;
        this.darkColors = Block.palette4;
        this.selectedColors = Block.palette3;
        this.disabledColor = Color.lightGray;
        this.iconName = null;
        this.opaque = false;
        this.labelColor = this.selectionColor;
    }


    /**
     * Each call returns a separate instance holding the defaults.
     */
    public static StyleTheme create() {
        return new StyleTheme();
    }

    public Color[] getFocusColors() {
        return this.focusColors;
    }

    public Color[] getNormalColors() {
        return this.normalColors;
    }

    public Color[] getDisabledColors() {
        return this.disabledColors;
    }

    public Color[] getActiveColors() {
        return this.activeColors;
    }

    public String getStyleName() {
        return this.styleName;
    }

    public Color getHoverColor() {
        return this.hoverColor;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public Color getBorderColor() {
        return this.borderColor;
    }

    public Color getDisabledColor() {
        return this.disabledColor;
    }

    public short getAlpha() {
        return this.alpha;
    }

    /**
     * Reads a fixed child section of node and always returns four colors in a fixed key order, the
     * same shape as the built-in palettes below.
     */
    public static Color[] parseColors(ConfigNode node) {
        final ConfigNode paletteNode = node.get((Object) StringTable.lookup(1790));
        return new Color[]
            {
                BrowserPanel.parseColor(paletteNode.get((Object) StringTable.lookup(1805))),
                BrowserPanel.parseColor(paletteNode.get((Object) StringTable.lookup(1819))),
                BrowserPanel.parseColor(paletteNode.get((Object) StringTable.lookup(1829))),
                BrowserPanel.parseColor(paletteNode.get((Object) StringTable.lookup(1839)))
            };
    }

    public Color[] getSelectedColors() {
        return this.selectedColors;
    }

    public Color[] getBaseColors() {
        return this.baseColors;
    }

    public Color[] getLightColors() {
        return this.lightColors;
    }

    public Color[] getDarkColors() {
        return this.darkColors;
    }

    public Color getLabelColor() {
        return this.labelColor;
    }

    public String getIconName() {
        return this.iconName;
    }

    public boolean isOpaque() {
        return this.opaque;
    }

    /**
     * Independent of load, so the two can run in either order; only the hover, pressed and
     * selected palettes change.
     */
    public void loadExtraColors(ConfigNode settings) {
        this.hoverBaseColors = Block.parsePalette(settings.get((Object) StringTable.lookup(1754)));
        this.hoverLightColors = Block.shiftPalette(hoverBaseColors, 20);
        this.hoverDarkColors = Block.shiftPalette(hoverBaseColors, -15);
        this.pressedColors = Block.parsePalette(settings.get((Object) StringTable.lookup(1767)));
        this.selectedBaseColors = Block.parsePalette(settings.get((Object) StringTable.lookup(1777)));
        this.selectedLightColors = Block.shiftPalette(selectedBaseColors, 20);
        this.selectedDarkColors = Block.shiftPalette(selectedBaseColors, -15);
    }

    public Color[] getSelectedLightColors() {
        return this.selectedLightColors;
    }

    public Color[] getSelectedBaseColors() {
        return this.selectedBaseColors;
    }

    public Color[] getSelectedDarkColors() {
        return this.selectedDarkColors;
    }

    public Color[] getPressedColors() {
        return this.pressedColors;
    }

    public Color[] getHoverBaseColors() {
        return this.hoverBaseColors;
    }

    public Color[] getHoverLightColors() {
        return this.hoverLightColors;
    }

    public Color[] getHoverDarkColors() {
        return this.hoverDarkColors;
    }

    /**
     * Each built-in palette has four colors to match parseColors output; within this class only
     * resetDefaults uses them.
     */
    private static final Color[] greenPalette = new Color[] {new Color(24, 100, 0), Color.white, new Color(190, 210, 183), new Color(64, 128, 44)};
    private static final Color[] orangePalette = new Color[] {new Color(205, 110, 2), Color.white, new Color(255, 183, 3), new Color(226, 120, 0)};
    private static final Color[] yellowPalette = new Color[] {new Color(230, 185, 1), new Color(254, 255, 237), new Color(233, 207, 0), new Color(190, 138, 0)};
    private static final Color[] redPalette = new Color[] {new Color(226, 0, 24), Color.white, new Color(246, 183, 191), new Color(230, 44, 65)};
    /**
     * whiteColor and whiteAlt are both Color.white: resetDefaults uses whiteColor for text and
     * backgrounds and whiteAlt for selection, which labelColor then copies.
     */
    private static final Color whiteColor = Color.white;
    private static final Color blackColor = Color.black;
    private static final Color darkGrayColor = Color.darkGray;
    private static final Color whiteAlt = Color.white;
}
