/*
 * TEI implementation of CorpusTools. Sense lookups go through getNextSense, which keeps one
 * InCorpusPosition per corpus ID and query string, so repeated calls with the same query resume
 * where the last one stopped and return null once the corpus is used up. makeSenseStatistics walks
 * the sense-group chain of every text and counts entry and sense pairs. format joins segment orths
 * into lines, and main runs these on a sample corpus.
 */
package beldadex.tei;

import beldadex.ContinueMode;
import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.CorpusTools;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SenseStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TEICorpusTools  extends CorpusTools{

	/**
	 * How getNextSense matches a query against a group's sense ID.
	 */
	private enum Type {
		ALL, // special case - return all instances
		SENSE, 
		SENSE_ENTRY
	};
	
	/**
	 * Keyed by corpus ID plus "+" plus the query, so a null query gives its own key ending in
	 * "null"; each cursor only moves forward.
	 */
	HashMap<String, InCorpusPosition> corpusPositionsMap = new  HashMap<String, InCorpusPosition>();

	@Override
	protected SenseStatistics makeSenseStatistics(Corpus corpus, Set<String> senseEntries) {
			TEISenseStatistics stats = new TEISenseStatistics(corpus.getId());
			
			corpus.open();
			
			List<String> textIDs = corpus.getCorpusTextIds();
			boolean failed = false;
			
			for (String textID : textIDs) {

				TEICorpusText corpusText = (TEICorpusText) corpus.getCorpusText(textID);

				SenseSegmentGroup senseGroup = null;
				try {
					// A text whose groups cannot be read is skipped, but it marks the result
					// incomplete.
					senseGroup = (SenseSegmentGroup) corpusText.getFirstSegmentGroup(SenseSegmentGroup.class);
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
				if (senseGroup!=null)
				do {
					String sense = senseGroup.getSenseId();
					// Example: a sense ID "x#raz.2" becomes "raz.2" and is counted under entry
					// "raz"; without a '#', indexOf gives -1 and the whole string is kept.
					sense = sense.substring(sense.indexOf('#')+1);
					// In a do-while, continue jumps to the loop condition, so the next group is
					// still fetched after a "NULL" sense.
					if (sense.equals("NULL")) {
						continue;
					}
					String senseEntry = sense.substring(0, sense.lastIndexOf('.'));
					
					// A null set counts every entry.
					if (senseEntries==null || senseEntries.contains(senseEntry))
						stats.addOccurence(senseEntry, sense);
				} while ((senseGroup = (SenseSegmentGroup) senseGroup.getNext(ContinueMode.ALWAYS_CONTINUE))!=null);
				
				// Each text is closed after counting, which also closes the readers of its files.
				corpusText.closeCorpusText();
			}
			
			// Only a run over all entries that read every text is complete, which lets
			// getSenseStatistics(corpus) reuse it.
			stats.complete = senseEntries==null && !failed;
			
			return stats;
	}
	
	@Override
	public String format(Corpus corpus, List<List<? extends SegmentGroup>> interp) {
		// One line for each inner list: the orths of its groups' segments, in order.
		StringBuilder sb = new StringBuilder();
		for (List<? extends SegmentGroup> groups : interp) {
			List<String> orths = new ArrayList<String>();
			for (SegmentGroup group : groups)
				for (int i = 0; i < group.getSize(); i++)
					orths.add(group.getSegment(i).getOrth());
			sb.append(String.join(" ", orths)).append('\n');
		}
		return sb.toString();
	}

	private SenseSegmentGroup getNextSense(Corpus corpus, String senseOrSenseEntry) {
		
		Type type;
		
		// A query like "raz.2" or "raz.INNE" is tagged SENSE_ENTRY and compared with the whole
		// stripped sense ID; a query like "raz" is tagged SENSE and compared with the part before
		// the last dot.
		if (senseOrSenseEntry==null) type = Type.ALL;
		else if (senseOrSenseEntry.matches(".*\\.[0-9]+") ||
				senseOrSenseEntry.matches(".*\\.INNE")) type = Type.SENSE_ENTRY;
		else type = Type.SENSE;
		
		InCorpusPosition icp=null;
		
		// A new key starts at the first text; a known key continues from its stored cursor.
		if (!corpusPositionsMap.containsKey(corpus.getId()+"+"+senseOrSenseEntry)) {
			icp = new InCorpusPosition(corpus);
			corpusPositionsMap.put(corpus.getId()+"+"+senseOrSenseEntry, icp);
		} else
			icp = corpusPositionsMap.get(corpus.getId()+"+"+senseOrSenseEntry);
		
		TEISenseSegmentGroup s=null;
		
		// Groups that do not match are consumed for this key, so the next call continues after the
		// last match.
		while ((s = icp.getNext())!= null) {
			if (type == Type.ALL) return s;
			String toCompareFromS = s.getSenseId().substring(s.getSenseId().indexOf('#')+1);
			if (type != Type.SENSE_ENTRY) {
				// NULL senses are skipped with a warning only on the entry-prefix path; on the
				// whole-ID path "NULL" never equals a query that ends in a dot and digits or INNE.
				if(toCompareFromS.equals("NULL")){
					System.out.println("Warning! NULL sense");
					continue;
					}
				toCompareFromS = toCompareFromS.substring(0, toCompareFromS.lastIndexOf('.'));
			}
			
			if (toCompareFromS.equals(senseOrSenseEntry))
				return s;
		}
		
		return null;
	}

	/*
	 * get correct sense segment group - ie that has given sense
	 * 
	 * if sense is null returns for every senseId (id of sense group in this case)
	 * 
	 * keep counters for every corpus and sense is in HashMap somewhere in TEICorpusTools.
	 */
	
	@Override
	public SenseSegmentGroup getNextSenseEntryInstance(Corpus corpus) {
		// A null query returns every sense group in order, through its own cursor.
		return getNextSense(corpus, null);
	}
	@Override
	public SenseSegmentGroup getNextSenseEntryInstance(Corpus corpus,
			String senseEntry) {
		return getNextSense(corpus, senseEntry);
	}

	@Override
	public SenseSegmentGroup getNextSenseInstance(Corpus corpus, String sense) {
		return getNextSense(corpus, sense);
	}
	
	/**
	 * Demo: prints the counts for entry "raz", then shows that calls with the same query share a
	 * cursor while different queries keep separate ones, and finally builds full statistics over
	 * the partial ones cached earlier.
	 */
	public static void main (String[] args) {
		CorpusFactory factory = CorpusFactory.getInstance();
		
		Corpus corpus = factory.getCorpus("data/nowy_format.xml", true);
		corpus.open();
		
		TEICorpusTools ct = new TEICorpusTools();
		
		TEISenseStatistics stats = (TEISenseStatistics) ct.getSenseStatistics(corpus, "raz");
		
		System.out.println(stats.getSenseEntryCount("raz"));
		
		Set<String> ss = stats.senseEntrySenseMap.get("raz");
		
		System.out.println(ss.toString());
	
		for (String s : ss) {
			System.out.println(s+":"+stats.getSenseCount(s));
		}
		
		TEISenseSegmentGroup s = null;
		
		System.out.println(ct.getNextSenseEntryInstance(corpus,"wyjsc").getSenseId());
		System.out.println(ct.getNextSenseEntryInstance(corpus,"raz").getSenseId());
		System.out.println(ct.getNextSenseEntryInstance(corpus,"wyjsc").getSenseId());
		System.out.println(ct.getNextSenseEntryInstance(corpus,"raz").getSenseId());
		System.out.println(ct.getNextSenseEntryInstance(corpus,"raz.2").getSenseId());
		
		while((s = (TEISenseSegmentGroup)ct.getNextSenseInstance(corpus, "raz.2"))!=null) {
			System.out.println("wystapienie: "+s.getSenseId()+" referencja do segmentu: "+ s.getFirstSegment());
		}
		
		while((s = (TEISenseSegmentGroup)ct.getNextSenseEntryInstance(corpus))!=null) {
			System.out.println(s.getSenseId());
		}
		System.out.println("OK");
		ct.getSenseStatistics(corpus);
		System.out.println("OK");
		
		ct.makeSenseStatistics(corpus, null);
		
	}
}
