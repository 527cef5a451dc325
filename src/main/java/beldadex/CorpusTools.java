/*
 * Abstract base for corpus-wide sense tools: subclasses find successive sense instances, format
 * groups and build statistics, while this class caches one statistics object per corpus ID. Both
 * getSenseStatistics methods share that cache, so a request for one entry can replace a complete
 * result.
 */
package beldadex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CorpusTools {
	
	private HashMap<String, SenseStatistics> statisticsMap = new HashMap<String, SenseStatistics>();

	abstract public SenseSegmentGroup getNextSenseInstance(Corpus corpus, String sense);
	
	abstract public SenseSegmentGroup getNextSenseEntryInstance(Corpus corpus);
	
	abstract public SenseSegmentGroup getNextSenseEntryInstance(Corpus corpus, String senseEntry);
	
	public SenseStatistics getSenseStatistics(Corpus corpus, String senseEntry) {
		// The cache answers only when the stored statistics already list this entry, and the
		// caller gets a projection rather than the stored object.
		if (statisticsMap.containsKey(corpus.getId()) && statisticsMap.get(corpus.getId()).availableSenseEntries().contains(senseEntry)) {
			return statisticsMap.get(corpus.getId()).projectionToSenseEntries(Arrays.asList(senseEntry));
		}

		// On a miss, statistics are built for this entry alone and overwrite whatever the corpus
		// had cached, so the next all-entries call sees isComplete false and rebuilds.
		SenseStatistics s = makeSenseStatistics(corpus, new HashSet<String>(Arrays.asList(senseEntry)));
		statisticsMap.put(corpus.getId(), s);

		return statisticsMap.get(corpus.getId());
	}

	public SenseStatistics getSenseStatistics(Corpus corpus) {
		// A null entry set asks the subclass for every entry, which is the only kind of result it
		// marks complete.
		if (!statisticsMap.containsKey(corpus.getId()) || !statisticsMap.get(corpus.getId()).isComplete()) {
			SenseStatistics s = makeSenseStatistics(corpus, null);
			statisticsMap.put(corpus.getId(), s);
		}

		return statisticsMap.get(corpus.getId());
	}
	
	public abstract String format(Corpus corpus, List<List<? extends SegmentGroup>> interp);

	protected abstract SenseStatistics makeSenseStatistics(Corpus corpus, Set<String> senseEntries);
}
