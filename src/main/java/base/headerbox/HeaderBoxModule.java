/*
 * Subclass of BoxModuleBase that declares nothing, so it inherits all behaviour unchanged.
 */
package base.headerbox;

import unnamed.BoxModuleBase;

public class HeaderBoxModule extends BoxModuleBase {
}
