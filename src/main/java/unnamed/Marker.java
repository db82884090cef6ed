/*
 * Exactly two instances exist, made by the private constructor, and each returns itself as its
 * value.
 */
package unnamed;

/**
 * Two distinct marker values
 * 
 */
public class Marker implements Packet {

	public static final Marker FIRST  = new Marker();
	public static final Marker SECOND = new Marker();
	
	private Marker() {};
	
	@Override
	public Object getValue() {
		return this;
	}

}
