/*
 * Subclass of ChannelListController that declares nothing, so it inherits all behaviour unchanged.
 */
package base.pPanel;

import unnamed.ChannelListController;

public class PPanelModule extends ChannelListController {

}
