package unnamed;

import java.util.Hashtable;

/**
 * Plugin contract; attach returns whether the module took the host.
 */
public interface ChatModule {
    boolean attach(String name, AnimContext context, Scrollable host, ConfigNode config, Hashtable params);

    void handleUpdate(ConfigNode node);

    void detach();

    String getName();

    boolean isPersistent();

    boolean isDockable();
}
