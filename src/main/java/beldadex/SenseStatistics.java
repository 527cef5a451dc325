/*
 * Per-corpus occurrence counts by sense and by sense entry, filled through addOccurence;
 * isComplete and projectionToSenseEntries let CorpusTools cache and narrow the counts.
 */
package beldadex;

import java.util.List;
import java.util.Set;

public interface SenseStatistics {
	
	public String corpusId();
	
	public boolean isComplete();
	
	public Set<String> availableSenseEntries();
	
	public SenseStatistics projectionToSenseEntries(List<String> senseEntries);
	
	public void addOccurence(String senseEntryId, String senseId);
	
	public int getSenseCount(String senseId);
	
	public int getSenseEntryCount(String senseEntryId);

}
