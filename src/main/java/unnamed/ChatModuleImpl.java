package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Hashtable;

public class ChatModuleImpl implements ChatModule {
    private String name;
    private BrowserPanel view;
    private String channelId;
    private Scrollable host;

    public String getName() {
        return name;
    }

    /**
     * Rebuilds the host: the view goes into the root panel, the bottom panel is detached from its
     * parent, and the root panel fills the frame. The host must be a CommandFrame.
     */
    public boolean attach(String name, AnimContext context, Scrollable host, ConfigNode config, Hashtable params) {
        this.host = host;
        channelId = this.host.getId();
        this.name = name;
        view = createView(context, params, host);
        ((CommandFrame) this.host).getRootPanel().add(view, StringTable.get(3062));
        Panel panel = ((CommandFrame) this.host).getBottomPanel();
        if (panel.getParent() != null) {
            panel.getParent().remove(panel);
        }
        // The emptied content panel the root panel leaves would cover it.
        ((CommandFrame) this.host).remove(((CommandFrame) this.host).getRootPanel().getParent());
        ((CommandFrame) this.host).setLayout(new StackedBorderLayout());
        ((CommandFrame) this.host).add(((CommandFrame) this.host).getRootPanel(), StringTable.get(3044));
        // A standalone frame keeps its main panel where it is; an embedded one shows it only here.
        if (((CommandFrame) this.host).getContentPanel() != null) {
            ((CommandFrame) this.host).getRootPanel().add(((CommandFrame) this.host).getContentPanel(), StringTable.get(3044));
        }
        ((CommandFrame) this.host).setVisible(true);
        ChatApplet.refreshLayout((CommandFrame) this.host);
        // The optional parameter is split on ';' and each entry is marked seen on the host.
        if (params.containsKey(StringTable.get(76168))) {
            String[] entries = ChatApplet.split(params.get(StringTable.get(76168)).toString(), ';');
            for (int i = 0; i < entries.length; i++) {
                ((CommandFrame) this.host).addSeen(entries[i]);
            }
        }
        return true;
    }

    /**
     * Width defaults to 300 and height to 200. A view is reused if one already exists, and a
     * background is set only when that parameter is given.
     */
    private final BrowserPanel createView(AnimContext context, Hashtable params, Scrollable owner) {
        int width = readInt(params, StringTable.get(7128), 300);
        int height = readInt(params, StringTable.get(27300), 200);
        BrowserPanel panel = view == null ? new BrowserPanel((ChatApplet) context, 10000, 10000, false, false, false, null, null, null, true) : view;
        if (params.containsKey(StringTable.get(3652))) {
            Color color = BrowserPanel.colorByCode(StringTable.get(2728) + params.get(StringTable.get(3652)) + StringTable.get(2730));
            panel.setBackground(color);
            panel.setBackgroundColor(color);
        }
        panel.setOwnerFrame((CommandFrame) owner);
        panel.setSize(width, height);
        panel.setPreferredSize(new Dimension(width, height));
        panel.setScrollingEnabled(false);
        panel.suspendPainting();
        return panel;
    }

    /**
     * A present but non-numeric value throws NumberFormatException and is not replaced by the
     * fallback.
     */
    private final int readInt(Hashtable params, String key, int fallback) {
        if (params.containsKey(key)) {
            fallback = Integer.parseInt(params.get(key).toString().trim());
        }
        return fallback;
    }

    public void detach() {
        ((CommandFrame) host).getRootPanel().remove(view);
    }

    /**
     * Applies only to nodes aimed at this channel id. The view is paused while it is reset and
     * re-rendered so that no half-drawn state shows. The method is synchronized with other
     * updates.
     */
    public synchronized void handleUpdate(ConfigNode node) {
        if (node.hasKey(StringTable.get(76152))
                && channelId.equals(node.getString(StringTable.get(1493)))) {
            view.suspendPainting();
            view.reset();
            view.renderMarkup(node.getString(StringTable.get(1588)), true, true);
            view.resumePainting();
        }
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean isDockable() {
        return false;
    }


}
