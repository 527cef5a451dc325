/*
 * Checks corpus-wide sense tools over the sample corpus. The tools build sense statistics for one
 * entry or for all entries, keep and narrow stored statistics, and walk sense instances with one
 * cursor per query. They also format groups as lines of orths, and a demo's printed output is
 * checked. The state held in tools carries from one call to the next within a test, so the order
 * of the calls matters.
 */
package beldadex.tei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SenseStatistics;
import beldadex.SentenceSegmentGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sample corpus holds raz.1 once and raz.2 twice, wyjsc.1 three times and one #NULL; tekst2
 * holds one raz.2 and one wyjsc.1.
 */
class TEICorpusToolsTest {

	/**
	 * Reopened before each test through the header file's path, which is also the id the
	 * statistics carry.
	 */
	private Corpus corpus;

	/**
	 * JUnit Jupiter makes a new test instance for each method by default, so each test starts with
	 * no stored statistics and no cursors.
	 */
	private TEICorpusTools tools = new TEICorpusTools();

	@BeforeEach
	void openCorpus() {
		corpus = CorpusFactory.getInstance().getCorpus("data/nowy_format.xml", true);
		corpus.open();
	}

	@Test
	void countsSensesForOneEntryAndForAll() {
		SenseStatistics raz = tools.getSenseStatistics(corpus, "raz");
		// Worked count: raz.1 once plus raz.2 twice gives 1 + 2 = 3 occurrences of the entry.
		assertEquals(3, raz.getSenseEntryCount("raz"));
		assertEquals(1, raz.getSenseCount("raz.1"));
		assertEquals(2, raz.getSenseCount("raz.2"));
		// Only raz was counted, so wyjsc is not found and the count falls back to 0.
		assertEquals(0, raz.getSenseEntryCount("wyjsc"));
		assertEquals(Collections.singleton("raz"), raz.availableSenseEntries());
		assertFalse(raz.isComplete());
		assertEquals("data/nowy_format.xml", raz.corpusId());

		// built for one entry, so counted again over all
		SenseStatistics all = tools.getSenseStatistics(corpus);
		// Only statistics built over all entries are complete.
		assertTrue(all.isComplete());
		assertEquals(3, all.getSenseEntryCount("wyjsc"));
		assertEquals(3, all.getSenseCount("wyjsc.1"));
		assertEquals(3, all.getSenseEntryCount("raz"));
		// The single #NULL instance adds nothing under the id NULL.
		assertEquals(0, all.getSenseCount("NULL"));
		// The complete statistics are stored, and the same object is given back on the next
		// request.
		assertSame(all, tools.getSenseStatistics(corpus));

		// stored statistics that hold the entry are narrowed to it
		SenseStatistics wyjsc = tools.getSenseStatistics(corpus, "wyjsc");
		// The narrowed copy comes from projectionToSenseEntries, which never sets complete.
		assertEquals(Collections.singleton("wyjsc"), wyjsc.availableSenseEntries());
		assertEquals(3, wyjsc.getSenseCount("wyjsc.1"));
		assertEquals(0, wyjsc.getSenseEntryCount("raz"));
		assertFalse(wyjsc.isComplete());
		// Narrowing leaves the stored complete statistics in place.
		assertSame(all, tools.getSenseStatistics(corpus));

		// an entry the stored statistics lack is counted alone, replacing them
		SenseStatistics zostac = tools.getSenseStatistics(corpus, "zostac");
		// zostac never occurs, so its count is 0, and the statistics built for it take the place
		// of the stored ones.
		assertEquals(0, zostac.getSenseEntryCount("zostac"));
		assertNotSame(all, tools.getSenseStatistics(corpus));
	}

	/**
	 * Calls the query until it gives null and records each instance as its sense id, "@" and its
	 * first segment id. A null query uses the overload without an entry.
	 */
	private List<String> drain(String query) {
		List<String> found = new ArrayList<String>();
		SenseSegmentGroup group;
		while ((group = query == null ? tools.getNextSenseEntryInstance(corpus)
				: tools.getNextSenseEntryInstance(corpus, query)) != null)
			found.add(group.getSenseId() + "@" + group.getFirstSegment().getId());
		return found;
	}

	@Test
	void findsTheInstancesOfASenseOfAnEntryAndAll() {
		// each query keeps its own cursor
		assertEquals("segm_1.9-seg", tools.getNextSenseInstance(corpus, "raz.2").getFirstSegment().getId());
		// The raz cursor is kept apart from the raz.2 cursor, so it still starts at the first raz
		// instance.
		assertEquals("segm_1.1-seg", tools.getNextSenseEntryInstance(corpus, "raz").getFirstSegment().getId());
		// the next raz.2 lies in the second text
		SenseSegmentGroup second = tools.getNextSenseInstance(corpus, "raz.2");
		// Segment ids start again in each text, so the path shows which text this segm_1.2-seg
		// comes from.
		assertEquals("segm_1.2-seg", second.getFirstSegment().getId());
		assertEquals("tekst2", new File(second.getFirstSegment().getTextBlock().getCorpusText().getPath()).getName());
		// Once a cursor has run past the last instance, every further call keeps giving null.
		assertNull(tools.getNextSenseInstance(corpus, "raz.2"));
		assertNull(tools.getNextSenseInstance(corpus, "raz.2"));

		// The raz cursor already gave raz.1 above, so draining it yields only the two raz.2
		// instances that are left.
		assertEquals(Arrays.asList("NKJP_WSI.xml#raz.2@segm_1.9-seg", "NKJP_WSI.xml#raz.2@segm_1.2-seg"), drain("raz"));
		// The walk without an entry gives all seven segs, #NULL among them, in text order: five
		// from tekst1 and then two from tekst2.
		assertEquals(Arrays.asList("NKJP_WSI.xml#raz.1@segm_1.1-seg", "NKJP_WSI.xml#wyjsc.1@segm_1.2-seg",
				"NKJP_WSI.xml#raz.2@segm_1.9-seg", "#NULL@segm_1.12-seg", "NKJP_WSI.xml#wyjsc.1@segm_2.5-seg",
				"NKJP_WSI.xml#raz.2@segm_1.2-seg", "NKJP_WSI.xml#wyjsc.1@segm_1.3-seg"), drain(null));
		assertEquals(3, drain("wyjsc").size());
		// NULL matches no entry, so its walk is empty.
		assertEquals(Collections.emptyList(), drain("NULL"));
	}

	@Test
	void formatsGroupsAsLinesOfOrths() throws Exception {
		TEICorpusText text = (TEICorpusText) corpus.getCorpusText("tekst1");
		TEISegmentGroup<?> first = text.getFirstSegmentGroup(SentenceSegmentGroup.class);
		List<List<? extends SegmentGroup>> interp = new ArrayList<List<? extends SegmentGroup>>();
		interp.add(Arrays.asList(first, first.getNext()));
		interp.add(Arrays.asList(text.getFirstSegmentGroup(SenseSegmentGroup.class)));
		// Each inner list becomes one line, with the orths of all its groups joined by spaces. The
		// first line holds the first two sentences and the second holds the first sense group.
		assertEquals("Raz wyszedł z domu . Był tam tylko raz .\nRaz\n", tools.format(corpus, interp));
		text.closeCorpusText();
	}

	@Test
	void theDemoRunsToItsEnd() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Collects everything the demo prints. The finally block puts the real stream back even if
		// main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TEICorpusTools.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the checks do not depend on the platform's line separator.
		String[] lines = printed.toString().split("\\R");
		assertEquals(Arrays.asList("3", "[raz.1, raz.2]", "raz.1:1", "raz.2:2", "NKJP_WSI.xml#wyjsc.1", "NKJP_WSI.xml#raz.1"),
				Arrays.asList(lines).subList(0, 6));
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// is the number of times the phrase occurs, even at the very end. Here it must occur
		// exactly once.
		assertEquals(1, printed.toString().split("wystapienie: NKJP_WSI.xml#raz.2 referencja do segmentu: TEISegment \\[orth=raz", -1).length - 1);
		assertEquals(Arrays.asList("OK", "OK"), Arrays.asList(lines).subList(lines.length - 2, lines.length));
	}
}
