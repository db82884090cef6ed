/*
 * Subclass of ChatModuleImpl that declares nothing, so it inherits all behaviour unchanged.
 */
package base.nextdate;

import unnamed.ChatModuleImpl;

public class NextDate extends ChatModuleImpl {
}
