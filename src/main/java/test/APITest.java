/*
 * Runs command-line checks against the corpus API: main opens the corpus named by the first
 * argument, times testMorfo and prints the elapsed nanoseconds and seconds. The whole-corpus tests
 * walk every text's segments with ALWAYS_CONTINUE until getNext returns null, and they close each
 * text before opening the next. The checking tests print their mismatches tab-separated, together
 * with the text's path. The remaining tests walk text blocks, segment groups or the sense
 * inventory and print what they find.
 */
package test;

import beldadex.ContinueMode;
import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.MorphoSegmentGroup;
import beldadex.Segment;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SentenceSegmentGroup;
import beldadex.TextBlock;
import beldadex.tei.TEICorpusText;
import beldadex.tei.TEIMorphoSegmentGroup;
import beldadex.tei.TEISegment;
import beldadex.tei.TEISense;
import beldadex.tei.TEISenseEntry;
import beldadex.tei.TEISenseInventory;
import beldadex.tei.TEITextBlock;
import beldadex.tei.readers.TEIReader;
import beldadex.tei.readers.TEITextReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

public class APITest {
	
	static private CorpusFactory factory = CorpusFactory.getInstance();
	static private Corpus corpus;
	static private TEICorpusText corpusText;

	public static void main(String[] args) {
		// args[0] names the corpus; running with no argument fails here with
		// ArrayIndexOutOfBoundsException.
		corpus = factory.getCorpus(args[0], true);
		corpus.open();

		long start = System.nanoTime();
		// Only testMorfo runs. The timing covers just the test, not opening the corpus, and it is
		// still printed when the test throws.
		try {
			testMorfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long end = System.nanoTime();
		
		long total = end - start;
		System.out.println("\tNanos: " + total);

		double seconds = ((double) total) / 1000000000;
		System.out.println("\tSeconds: " + seconds);
	}

	@SuppressWarnings("unused")
	static private void testMorphReader() throws Exception {
		testSegmentGroup(MorphoSegmentGroup.class, 1, 1, ContinueMode.CONTINUOUS);
	}
	
	@SuppressWarnings("unused")
	static private void testSentenceReader() throws Exception {
		// Integer.MAX_VALUE lets the forward and backward walks run until no further group exists.
		testSegmentGroup(SentenceSegmentGroup.class, 1, Integer.MAX_VALUE, ContinueMode.CONTINUOUS);
	}
	
	@SuppressWarnings("unused")
	static private void testSenseReader() throws Exception {
		testSegmentGroup(SenseSegmentGroup.class, 20, 2, ContinueMode.CONTINUOUS);
	}
	
	/**
	 * Walks text blocks from the first via getNext. For the first segmentsPerBlock segments of
	 * each block, it prints the segment's own group of the given type, then up to
	 * groupsForwardAndBackward groups after and before it, stepping with mode. cnt counts only the
	 * visited segments that carry a group.
	 */
	@SuppressWarnings("unused")
	static private void testSegmentGroup(Class<? extends SegmentGroup> type,
			int segmentsPerBlock, int groupsForwardAndBackward, ContinueMode mode) throws Exception {
		TextBlock tb = corpusText.getFirstTextBlock();
		int cnt = 0;
		// Przesuwanie między blokami tekstu. 
		do {
			System.out.println("\n" + tb);
			// Przesuwanie między segmentami w bloku tekstu.
			for (int i = 0; i < tb.getSize() && i < segmentsPerBlock; i++ ) {
				Segment segment = tb.getSegment(i);
				SegmentGroup group = segment.getSegmentGroup(type);
				SegmentGroup next = null;
				try {
					// Direction 1 asks for the nearest group ahead and -1 for the one behind; a
					// failure is printed and leaves the variable null, which skips that walk.
					next = segment.getFirstSegmentGroup(1, type, mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SegmentGroup prev = null;
				try {
					prev = segment.getFirstSegmentGroup(-1, type, mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(" " + segment);
				System.out.println("    Its " + type.getSimpleName() + ": " + group);
				if (group != null) {
					cnt++;
				}
				
				if (groupsForwardAndBackward > 0) {
					
					int max = groupsForwardAndBackward;
					// Przesuwanie między obiektami w obrębie segmentu.
					while (next != null && max > 0) {
						System.out.println("   Next " + type.getSimpleName() + ": " + next);
						next = next.getNext(mode);
						max--;
					}
					
					max = groupsForwardAndBackward;
					// Przesuwanie między obiektami w obrębie segmentu.
					while (prev != null && max > 0) {
						System.out.println("   Prev " + type.getSimpleName() + ": " + prev);
						prev = prev.getPrev(mode);
						max--;
					}
					
				}
				
				System.out.println("");
			}
			System.out.println("");
		} while ((tb = tb.getNext()) != null);
		System.out.println("Ilosc grup (tylko na segmentach):" + cnt);
	}

	/**
	 * Reads every block in order and prints each one beside the same block fetched again by id
	 * through a TEITextReader, then fetches 20 blocks at random positions below the count c.
	 */
	static private void testTextBlocks() {
		TEITextBlock tb = null;

		System.out.println("\nTEST Pobieranie kolejnych wszystkich blokow z tekstu.");
		TEITextReader reader = TEIReader.getTEITextReader(corpusText);
		int c = 0;
		while (corpusText.hasNextTextBlock()) {
			c++;
			tb = corpusText.getNextTextBlock();
			tb.getSize();

			System.out.println(tb);
			try {
				System.out.println(reader.getTextBlockById(tb.getId()));
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println();
		}
		System.out.println("Ilość pobranych bloków:" + c);

		System.out.println("\nTEST Pobieranie 20 losowych blokow z tekstu.");
		Random r = new Random();
		int b = 0;
		while (b < 20) {
			b++;
			// nextInt(c) needs c above zero; if no blocks were read, it throws
			// IllegalArgumentException.
			tb = corpusText.getTextBlock(r.nextInt(c));
			tb.getSize();
		}
		System.out.println("Ilość pobranych bloków:" + b);
	}

	/**
	 * Prints each entry of the inventory loaded from ../config.xml with every sense's id and
	 * definition, then inspects the entry keyed "zostac".
	 */
	static private void testSenseInventory() {
		TEISenseInventory si = (TEISenseInventory) factory
				.getSenseInventory("../config.xml");
		System.out.println(si.getTitle());

		Set<String> keys = si.getSenseEntries().keySet();
		Iterator<String> ite = keys.iterator();
		while (ite.hasNext()) {
			TEISenseEntry senseEntry = si.getSenseEntries().get(ite.next());
			System.out.println(senseEntry.getOrthForm());
			for (TEISense sense : senseEntry.getSenseList()) {
				System.out.println("\t" +
						sense.getId() + ":" + sense.getDefinition());
			}
		}

		TEISenseEntry entry = si.getSenseEntries().get("zostac");
		// Requires that entry to exist with at least one sense: a missing key gives a null entry,
		// and an empty list throws IndexOutOfBoundsException, as do the sub-sense and
		// multi-definition lookups below.
		List<String> defs = entry.getSenseList().get(0).getAllQuotes();
		for (String string : defs) {
			System.out.println(string);
		}

		System.out.println(entry);
		System.out.println(entry.getSenseList().get(0).getSubSenses().get(0)
				.getMultiDefinition().get(0).getKeyword());
	}

	/**
	 * Test wszystkich segmentów we wszystkich tekstach pod katem poprawnego ustalenia znaczników XPointer
	 * 
	 * @throws Exception
	 */
	static private void testXpointers() throws Exception {
		List<String> ctIds = corpus.getCorpusTextIds();
		System.out.println("Ilość wszystkich tekstów:" + ctIds.size());
		int segmentsCount = 0;
		for (String ctId : ctIds) {
			TEICorpusText ct = (TEICorpusText) corpus.getCorpusText(ctId);

			int segmentsInText = 0;
			TEISegment s = ct.getFirstSegment();
			if (s == null) {
				System.out.println("TEKST bez segmentów! " + ct.getPath());
			}
			while (s != null) {
				segmentsInText++;
				// This test treats an empty text block id as a failed XPointer and reports that
				// segment with its id and text path.
				if (s.getTextBlockId().equals("")) {
					System.out.println("Xpoin \t" + s.getId() + "\t" + ct.getPath());
				}
				s = s.getNext(ContinueMode.ALWAYS_CONTINUE);
			}
			segmentsCount += segmentsInText;

			ct.closeCorpusText();
		}
		System.out.println("  Segmentów w korpusie:" + segmentsCount);
	}

	/**
	 * Test wszystkich segmentów we wszystkich tekstach pod katem poprawnego ustalenia znaczników XPointer
	 * @throws Exception
	 */
	static private void testTextBlocksForSegments() throws Exception {
		List<String> ctIds = corpus.getCorpusTextIds();
		System.out.println("Ilość wszystkich tekstów:" + ctIds.size());
		int segmentsCount = 0;
		for (String ctId : ctIds) {
			TEICorpusText ct = (TEICorpusText) corpus.getCorpusText(ctId);

			// Ids of the blocks that segments reference, compared afterwards with the ids
			// reachable from the first block through getNext.
			Set<String> textBlocksIdsInSegm = new HashSet<String>();

			int segmentsInText = 0;
			TEISegment s = ct.getFirstSegment();
			if (s == null) {
				System.out.println("TEKST bez segmentów! " + ct.getPath());
			}
			while (s != null) {
				segmentsInText++;
				textBlocksIdsInSegm.add(s.getTextBlockId());
				s = s.getNext(ContinueMode.ALWAYS_CONTINUE);
			}
			segmentsCount += segmentsInText;

			Set<String> textBlocksIdsInText = new HashSet<String>();
			TEITextBlock tb = ct.getFirstTextBlock();
			while (tb != null) {
				textBlocksIdsInText.add(tb.getId());
				tb = tb.getNext();
			}

			if (!textBlocksIdsInText.containsAll(textBlocksIdsInSegm)) {
				// Once the subset check fails, removing the known ids leaves only the referenced
				// ids the text lacks; for example, {b1,b9} minus {b1,b2} prints [b9].
				textBlocksIdsInSegm.removeAll(textBlocksIdsInText);
				System.out.println(textBlocksIdsInSegm + "\t" + ct.getPath());
			}

			ct.closeCorpusText();
		}
		System.out.println("  Segmentów w korpusie:" + segmentsCount);
	}
	
	/**
	 * Compares each segment's orth with the orth of its morphological group and prints mismatching
	 * pairs; segments without a group are skipped.
	 */
	static private void testMorfo() throws Exception {
		List<String> ctIds = corpus.getCorpusTextIds();
		System.out.println("Ilość wszystkich tekstów:" + ctIds.size());
		int segmentsCount = 0;
		for (String ctId : ctIds) {
			TEICorpusText ct = (TEICorpusText) corpus.getCorpusText(ctId);

			int segmentsInText = 0;
			TEISegment s = ct.getFirstSegment();
			if (s == null) {
				System.out.println("TEKST bez segmentów! " + ct.getPath());
			}
			while (s != null) {
				segmentsInText++;
				TEIMorphoSegmentGroup morph = (TEIMorphoSegmentGroup) s.getSegmentGroup(MorphoSegmentGroup.class);
				
				if (morph != null) {
					String morport = morph.orth.replace('\u2013', '-');
					// Both sides map the en dash U+2013 to a hyphen, and the segment side also
					// drops spaces and no-break spaces U+00A0. So a segment "a – b" and a group
					// "a–b" both become "a-b" and match.
					String or = s.getOrth().replace('\u2013', '-').replace(" ", "").replace("\u00a0", "");
					if (!morport.equals(or))
						System.out.println(morport + "\t" + or + "\t" + s.getId() + "\t" + ct.getPath());
				}
				s = s.getNext(ContinueMode.ALWAYS_CONTINUE);
			}
			segmentsCount += segmentsInText;

			ct.closeCorpusText();
		}
		System.out.println("  Segmentów w korpusie:" + segmentsCount);
	}

	/**
	 * Walks every segment only to request its TEIMorphoSegmentGroup, discards the result and
	 * counts the segments.
	 */
	@SuppressWarnings("unused")
	static private void testWypluwka() throws Exception {
		List<String> ctIds = corpus.getCorpusTextIds();
		System.out.println("Ilość wszystkich tekstów:" + ctIds.size());

		int segmentsCount = 0;
		for (String ctId : ctIds) {
			TEICorpusText ct = (TEICorpusText) corpus.getCorpusText(ctId);

			int segmentsInText = 0;

			int prevSegEndIdx = -1;
			String prevTextBId = "";

			TEISegment s = ct.getFirstSegment();
			if (s == null) {
				System.out.println("TEKST bez segmentów!");
			}
			while (s != null) {
				segmentsInText++;

				s.getSegmentGroup(TEIMorphoSegmentGroup.class);
				s = s.getNext(ContinueMode.ALWAYS_CONTINUE);
			}
			segmentsCount += segmentsInText;

			ct.closeCorpusText();
		}
		System.out.println("  Segmentów w korpusie:" + segmentsCount);
	}
}
