package unnamed;

import java.util.Map;

/**
 * A rule tied to a form widget, configured by a '|'-separated list of key=value pairs.
 */
public abstract class WidgetRule {

    public abstract void applyRules(Widget widget, String rules);

    protected Map parseRules(String rules) {
        // The same StringTable entry goes before and after the rules, so the first and last pair
        // are split like the inner ones.
        return ChatApplet.parseAttributes(StringTable.get(6410) + rules + StringTable.get(6410), '|', '=');
    }
}
