/*
 * Applied to a CheckBox, the rule text is parsed into a map and an action listener is attached. On
 * each action, the listener picks an include regex keyed by the checkbox's current value, plus an
 * optional shared exclude regex. It then walks the panel children at the widget's index. For each
 * Row whose component is a Block with a toggle, it checks the toggle when the row text matches the
 * include pattern, leaves it alone on an exclude match, and unchecks it otherwise. For other
 * widget types only the rules are parsed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class RegexCheckboxRules extends WidgetRule {

    /**
     * Each applyRules call replaces this field, and listeners read it at action time, so a later
     * call changes the rules for listeners added earlier.
     */
    private Map rules = null;

    public void applyRules(final Widget widget, final String rulesText) {
        this.rules = parseRules(rulesText);

        if (widget instanceof CheckBox) {
            final CheckBox checkBox = (CheckBox) widget;
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The key joins a fixed prefix with the checkbox value, so each value can
                    // select different rows; with no such entry the action changes nothing.
                    final String includeKey = StringTable.lookup(27954) + String.valueOf(checkBox.getValue());
                    if (rules.containsKey(includeKey)) {
                        // Patterns are compiled case-insensitively on every action, and matches()
                        // needs the whole row text to match, not just a part of it.
                        Pattern includePattern = Pattern.compile((String) rules.get(includeKey), Pattern.CASE_INSENSITIVE);
                        Pattern excludePattern = null;
                        final String excludeKey = StringTable.lookup(27958);
                        if (rules.containsKey(excludeKey)) {
                            excludePattern = Pattern.compile((String) rules.get(excludeKey), Pattern.CASE_INSENSITIVE);
                        }

                        final Vector children = widget.getPanel().getChildren(widget.getIndex());
                        for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
                            Widget sibling = (Widget) iterator.next();
                            if (sibling instanceof Row) {
                                Row row = (Row) sibling;
                                if (row.getComponent() instanceof Block) {
                                    Block block = (Block) row.getComponent();
                                    if (block.getToggle() != null) {
                                        // Include wins over exclude: a row matching both patterns
                                        // ends up checked.
                                        if (includePattern.matcher(row.getText()).matches()) {
                                            block.getToggle().setChecked(true);
                                            continue;
                                        }
                                        // rows matching the exclude pattern keep their current state
                                        if (excludePattern != null && excludePattern.matcher(row.getText()).matches()) {
                                            continue;
                                        }
                                        block.getToggle().setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
