/*
 * Pairs a name with the wall-clock milliseconds captured once at construction; neither can change
 * afterwards.
 */
package unnamed;

public class NamedTimestamp {

	private final String name;
	private final long timestamp;

	public NamedTimestamp(String name) {
		super();
		this.name = name;
		this.timestamp = System.currentTimeMillis();
	}
	
	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
