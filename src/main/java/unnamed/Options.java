/*
 * Holds a configurable list of values plus a text; setValue fills them from config entries, and
 * pickRandom returns one value chosen at random.
 */
package unnamed;

public class Options
{
	public String[] values = null;	
	public String text = "";
	public boolean enabled = false;
	public boolean restricted = false;
	public String defaultChannel = null;
	public boolean alertLabel = false;
	public boolean muteLabel = false;
	private int lastIndex = -1;
	
	
	/**
	 * Integer settings are ignored.
	 */
	public void setValue(ConfigNode node,byte index,int value) {}

	public void setValue(ConfigNode node,byte index,String value) {
		if (Settings.matches(index,node,StringTable.get(840))) {
			if (value!=null && value.trim().length()>0)
				values=value.split(StringTable.get(853));
			else
				values=null;
		}
		if (Settings.matches(index,node,StringTable.get(855)))
			text=value;
	}

	public String pickRandom() {
		if (hasValues()) {
			// The index is drawn only when unset or out of range, so later calls return the same
			// element; e.g. 4 values and random 0.6 give index 2.
			if (lastIndex<0 || lastIndex>=values.length)
				lastIndex = (int)Math.floor(values.length*Math.random());
			return values[lastIndex];
		}
		return null;
	}
	
	public boolean hasValues() {
		if (values!=null && values.length>0)
			return true;
		return false;
	}
}
