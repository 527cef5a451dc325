/*
 * A sense of one entry, with definitions, quotes, subsenses, a coarser parent sense and a
 * coarseness level.
 */
package beldadex;

import java.util.List;

public interface Sense {
	
	public SenseEntry getSenseEntry();
	
	public String getId();

	public String getDefinition();

	public List<String> getDefinitions();
	
	public List<String> getQuotes();
	
	public List<String> getAllQuotes();
	
	public List<? extends Sense> getSubSenses();
	
	public Sense getCoarserSense();
	
	public int getCoarseness();

}
