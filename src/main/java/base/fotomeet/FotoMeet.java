/*
 * Subclass of PhotoBase that declares nothing, so it inherits all behaviour unchanged.
 */
package base.fotomeet;

import unnamed.PhotoBase;

public class FotoMeet extends PhotoBase {
}
