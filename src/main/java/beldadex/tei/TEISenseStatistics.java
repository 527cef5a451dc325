package beldadex.tei;

import beldadex.SenseStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Occurrence counts of the senses and entries of one corpus. It is complete only when built over
 * all entries.
 */
public class TEISenseStatistics implements SenseStatistics {

	private String corpusId;

	boolean complete = false;

	/**
	 * Each entry counted, with the senses of it that were seen.
	 */
	Map<String, Set<String>> senseEntrySenseMap = new HashMap<String, Set<String>>();

	private Map<String, Integer> senseEntryCounts = new HashMap<String, Integer>();

	private Map<String, Integer> senseCounts = new HashMap<String, Integer>();

	public TEISenseStatistics(String corpusId) {
		this.corpusId = corpusId;
	}

	@Override
	public String corpusId() {
		return corpusId;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public Set<String> availableSenseEntries() {
		return senseEntrySenseMap.keySet();
	}

	/**
	 * The new statistics hold only the given entries that were counted here, and are not complete.
	 */
	@Override
	public TEISenseStatistics projectionToSenseEntries(List<String> senseEntries) {
		TEISenseStatistics projection = new TEISenseStatistics(corpusId);
		for (String senseEntry : senseEntries) {
			if (!senseEntrySenseMap.containsKey(senseEntry))
				continue;
			projection.senseEntrySenseMap.put(senseEntry, new TreeSet<String>(senseEntrySenseMap.get(senseEntry)));
			projection.senseEntryCounts.put(senseEntry, senseEntryCounts.get(senseEntry));
			for (String sense : senseEntrySenseMap.get(senseEntry))
				projection.senseCounts.put(sense, senseCounts.get(sense));
		}
		return projection;
	}

	@Override
	public void addOccurence(String senseEntryId, String senseId) {
		senseEntrySenseMap.computeIfAbsent(senseEntryId, k -> new TreeSet<String>()).add(senseId);
		senseEntryCounts.merge(senseEntryId, 1, Integer::sum);
		senseCounts.merge(senseId, 1, Integer::sum);
	}

	@Override
	public int getSenseCount(String senseId) {
		return senseCounts.getOrDefault(senseId, 0);
	}

	@Override
	public int getSenseEntryCount(String senseEntryId) {
		return senseEntryCounts.getOrDefault(senseEntryId, 0);
	}
}
