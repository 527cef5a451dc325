/*
 * An entry that owns a list of senses and links back to its inventory.
 */
package beldadex;

import java.util.List;

public interface SenseEntry {

	public List<? extends Sense> getSenseList();
	
	public SenseInventory getSenseInventory();

}
