/*
 * Sense entries held in a map, also looked up by orth.
 */
package beldadex;

import java.util.Map;

public interface SenseInventory {
	
	public Map<String, ? extends SenseEntry> getSenseEntries();
	
	public SenseEntry getSenseEntryByOrth(String orth);
	
}
