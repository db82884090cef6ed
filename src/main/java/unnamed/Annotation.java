package unnamed;

import java.util.Hashtable;

/**
 * A check box (or, in a group, a radio option) of a document. Its option bit in the canvas holds
 * whether it is checked; the document's form text reports it. A box can also drive an opacity
 * level (Cell) registered under a key: while the owner option is set, the level is its percent.
 */
public class Annotation {

    // attribute keys of the check box tag: the group word (as the canvas keys its groups), the
    // opacity word (as an image cell's), the level tag's word and the id word (as a panel's)
    private static final String GROUP = StringTable.get(18764);
    private static final String PERCENT = StringTable.get(-29297);
    private static final String LEVEL_KEY = StringTable.get(-30355);
    private static final String OWNER = StringTable.get(27951);

    private final int id;
    private final short optionBit;
    private final int group;
    private final int percent;
    private final String key;
    private final short owner;
    private final boolean enabled;
    // images for the unchecked and the checked box, null for the drawn box
    private String uncheckedImage = null;
    private String checkedImage = null;
    private boolean checked = false;

    public Annotation(int id, short optionBit, BrowserPanel.DocumentCanvas canvas, Hashtable attributes) {
        this.id = id;
        this.optionBit = optionBit;
        // The group is 0 when the attribute is missing or not a number.
        group = intValue(attributes.get(GROUP), 0);
        // The percent is -1 when the tag sets none.
        percent = intValue(attributes.get(PERCENT), -1);
        String level = (String) attributes.get(LEVEL_KEY);
        // The key is empty when the tag names no level.
        key = level == null ? "" : level;
        // The owner defaults to the box's own option bit.
        owner = (short) intValue(attributes.get(OWNER), optionBit);
        // disabled as a label is disabled
        enabled = !StringTable.get(9091).equals(attributes.get(StringTable.get(7134)));
        // "unchecked~checked", the state list form of a label's state backgrounds
        String images = (String) attributes.get(StringTable.get(-30922));
        if (images != null) {
            // "a~b" gives a for unchecked and b for checked. A single name such as "box" serves
            // both states, and parts after the second are ignored.
            String[] parts = ChatApplet.split(images, '~');
            uncheckedImage = parts[0];
            checkedImage = parts.length > 1 ? parts[1] : parts[0];
        }
    }

    /**
     * Surrounding spaces are trimmed, so " 3 " gives 3. A null or non-numeric value gives the
     * default.
     */
    private static int intValue(Object text, int defaultValue) {
        if (text != null) {
            try {
                return Integer.parseInt(text.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    // the group number, 0 when the box is on its own
    public int count() {
        return group;
    }

    public int id() {
        return id;
    }

    // the option bit of this box
    public short value() {
        return optionBit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // the canvas repaints once the option is toggled
    public void setState(boolean state) {
        // This only records the state; the option bit in the canvas is not touched here.
        this.checked = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPercent() {
        return percent;
    }

    public String getKey() {
        return key;
    }

    // the option bit that decides whether the level applies; the box's own by default
    public short getOwner() {
        return owner;
    }

    public String getCheckedImage() {
        return checkedImage;
    }

    public String getUncheckedImage() {
        return uncheckedImage;
    }
}
