/*
 * Exercises segment groups of the sample text tekst1. It covers finding each kind of group from a
 * segment, reading a sentence by index and by cursor, and the fields of a morphosyntax group. It
 * also walks the chain of each layer in both directions, checks where each ContinueMode stops, and
 * finds the nearest group from a segment. A fresh text is opened before each test and closed after
 * it. Block 0 holds 5 segments, block 1 holds 8 (positions 0 to 7) and block 2 holds 6.
 */
package beldadex.tei;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldadex.ContinueMode;
import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.MorphoSegmentGroup;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SentenceSegmentGroup;
import beldadex.tei.readers.TEIReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Groups of the sample text tekst1. Its paragraph segm_1-p spans the first two blocks and holds
 * three sentences; the second paragraph holds the third block.
 */
@SuppressWarnings("rawtypes")
class TEISegmentGroupTest {

	private TEICorpusText text;

	@BeforeEach
	void openText() {
		Corpus corpus = CorpusFactory.getInstance().getCorpus("data", true);
		corpus.open();
		// Each getCorpusText call builds a new text, so no state read by one test reaches the
		// next.
		text = (TEICorpusText) corpus.getCorpusText("tekst1");
	}

	@AfterEach
	void closeText() {
		text.closeCorpusText();
	}

	/**
	 * Follows getNext or getPrev, both in ALWAYS_CONTINUE mode, until null, so the list runs from
	 * first to one end of the layer's chain.
	 */
	private List<String> ids(TEISegmentGroup first, boolean forward) {
		List<String> ids = new ArrayList<String>();
		for (TEISegmentGroup g = first; g != null; g = forward ? g.getNext() : g.getPrev())
			ids.add(g.getId());
		return ids;
	}

	@Test
	void getsEachKindOfGroupOfASegment() throws Exception {
		// Block and segment positions count from 0: this is the fourth segment of the second
		// block, segm_1.9-seg.
		TEISegment raz = text.getTextBlock(1).getSegment(3);
		List<SegmentGroup> groups = raz.getSegmentGroups();
		assertEquals(Arrays.asList("senses_1.9-seg", "morph_1.9-seg", "segm_1.2-s"),
				Arrays.asList(groups.get(0).getId(), groups.get(1).getId(), groups.get(2).getId()));
		// The sense id keeps the fVal as written, including its file part.
		assertEquals("NKJP_WSI.xml#raz.2", ((SenseSegmentGroup) raz.getSegmentGroup(SenseSegmentGroup.class)).getSenseId());

		TEISegment tam = text.getTextBlock(1).getSegment(1);
		// Only segments that carry a sense have a seg in the senses file, so this segment has no
		// sense group and only two groups in all.
		assertNull(tam.getSegmentGroup(SenseSegmentGroup.class));
		assertEquals(Arrays.asList(TEIMorphoSegmentGroup.class, TEISentenceSegmentGroup.class),
				Arrays.asList(tam.getSegmentGroups().get(0).getClass(), tam.getSegmentGroups().get(1).getClass()));
		assertEquals(2, tam.getSegmentGroups().size());

		assertEquals("senses_1.9-seg", text.getTextBlock(1).getSegmentGroup(3, SenseSegmentGroup.class).getId());
		assertNull(text.getTextBlock(1).getSegmentGroup(2, SenseSegmentGroup.class));
		// Block 1 ends at position 7, so getSegment gives null here and the group lookup is never
		// made.
		assertNull(text.getTextBlock(1).getSegmentGroup(8, SentenceSegmentGroup.class));
	}

	@Test
	void readsASentenceBySegmentIndexPositionAndCursor() throws Exception {
		// Position 7 is the last segment of block 1 and lies in the third sentence.
		TEISegmentGroup sentence = text.getTextBlock(1).getSegment(7).getSegmentGroup(SentenceSegmentGroup.class);
		assertEquals("segm_1.3-s", sentence.getId());
		assertEquals(Arrays.asList("segm_1.11-seg", "segm_1.12-seg", "segm_1.13-seg"), sentence.getSegmentIds());
		assertEquals(3, sentence.getSize());
		assertEquals("wyszedł", sentence.getSegment(1).getOrth());
		// positions in the block, where the sentence follows another
		assertArrayEquals(new int[] { 5, 6, 7 }, sentence.getSegmentPositions());
		List<String> orths = new ArrayList<String>();
		// getFirstSegment resets the cursor to 0, and getNextSegment gives null once all three
		// segments are read.
		for (TEISegment s = sentence.getFirstSegment(); s != null; s = sentence.getNextSegment())
			orths.add(s.getOrth());
		assertEquals(Arrays.asList("Potem", "wyszedł", "."), orths);
		assertFalse(sentence.hasNextSegment());
		// Resetting the cursor lets the sentence be read again after it was used up.
		assertEquals("Potem", sentence.getFirstSegment().getOrth());
	}

	@Test
	void readsTheMorphosyntaxOfASegment() throws Exception {
		TEIMorphoSegmentGroup morpho = (TEIMorphoSegmentGroup) text.getTextBlock(1).getSegment(3)
				.getSegmentGroup(MorphoSegmentGroup.class);
		assertEquals("raz", morpho.orth);
		List<TEIMorphLex> interps = morpho.getInterps();
		assertEquals(2, interps.size());
		assertEquals("raz", interps.get(0).base);
		assertEquals("subst", interps.get(0).ctag);
		// The msd map is keyed by msd id. Because disambChoice is kept without its '#', it can be
		// used as a key in this map as it is.
		assertEquals("sg:acc:m3", interps.get(0).msd.get("morph_1.9.1.2-msd"));
		assertEquals(2, interps.get(0).msd.size());
		assertEquals("adv", interps.get(1).ctag);
		assertEquals("morph_1.9.1.2-msd", morpho.disambChoice);
		assertEquals("Anotatornia", morpho.disambTool);
		assertEquals("anotator", morpho.disambResp);
		assertEquals("segm_1.9-seg", morpho.getSegment(0).getId());
		// the next group is read on from where the last lookup stopped
		assertEquals(".", morpho.getNext().orth);
		assertEquals("tylko", morpho.getPrev().orth);
		assertEquals("Potem", morpho.getNext().getNext().orth);
		// a cached group is the one given when it is reached again
		assertSame(morpho, morpho.getPrev().getNext());
	}

	@Test
	void walksEachKindOfGroupThroughTheWholeText() throws Exception {
		assertEquals(Arrays.asList("segm_1.1-s", "segm_1.2-s", "segm_1.3-s", "segm_2.1-s"),
				ids(text.getFirstSegmentGroup(SentenceSegmentGroup.class), true));
		assertEquals(Arrays.asList("senses_1.1-seg", "senses_1.2-seg", "senses_1.9-seg", "senses_1.12-seg", "senses_2.5-seg"),
				ids(text.getFirstSegmentGroup(SenseSegmentGroup.class), true));
		List<String> morphos = ids(text.getFirstSegmentGroup(MorphoSegmentGroup.class), true);
		// There is one morphosyntax group per segment: 5 + 8 + 6 = 19.
		assertEquals(19, morphos.size());
		assertEquals("morph_2.6-seg", morphos.get(18));

		// Position 5 of block 2 is the text's last segment, so walking back from its group must
		// give the forward list in reverse.
		TEISegmentGroup last = text.getTextBlock(2).getSegment(5).getSegmentGroup(MorphoSegmentGroup.class);
		List<String> back = ids(last, false);
		java.util.Collections.reverse(back);
		assertEquals(morphos, back);
		// Segment 4 of block 2 carries the last sense group, so the backward walk covers all five
		// sense groups.
		assertEquals(Arrays.asList("senses_2.5-seg", "senses_1.12-seg", "senses_1.9-seg", "senses_1.2-seg", "senses_1.1-seg"),
				ids(text.getTextBlock(2).getSegment(4).getSegmentGroup(SenseSegmentGroup.class), false));
	}

	@Test
	void stopsAtABlockOrParagraphEdgeByContinueMode() throws Exception {
		TEISegmentGroup first = text.getTextBlock(0).getSegment(0).getSegmentGroup(SentenceSegmentGroup.class);
		// the second sentence lies in the next block of the same paragraph
		assertNull(first.getNext(ContinueMode.ALWAYS_STOP));
		// CONTINUOUS allows the step because both blocks belong to the paragraph segm_1-p.
		TEISegmentGroup second = first.getNext(ContinueMode.CONTINUOUS);
		assertEquals("segm_1.2-s", second.getId());
		assertNull(second.getPrev(ContinueMode.ALWAYS_STOP));
		assertEquals("segm_1.1-s", second.getPrev(ContinueMode.CONTINUOUS).getId());
		// The second and third sentences share block 1, so ALWAYS_STOP lets this step through.
		TEISegmentGroup third = second.getNext(ContinueMode.ALWAYS_STOP);
		assertEquals("segm_1.3-s", third.getId());
		assertEquals("segm_1.2-s", third.getPrev(ContinueMode.ALWAYS_STOP).getId());
		// the fourth sentence opens another paragraph
		assertNull(third.getNext(ContinueMode.CONTINUOUS));
		TEISegmentGroup fourth = third.getNext(ContinueMode.ALWAYS_CONTINUE);
		assertEquals("segm_2.1-s", fourth.getId());
		// The stop applies backwards too, because the check looks at the last segment of the
		// earlier group and the first segment of the later one.
		assertNull(fourth.getPrev(ContinueMode.CONTINUOUS));
		// The last sentence has no next group id, so no mode can go further.
		assertNull(fourth.getNext(ContinueMode.ALWAYS_CONTINUE));
		// An id that no s element has gives null.
		assertNull(TEIReader.getTEISegmentationReader(text).getSentenceSegmentGroupById("segm_9.9-s"));

		TEISegmentGroup sense = text.getTextBlock(0).getSegment(0).getSegmentGroup(SenseSegmentGroup.class);
		// senses_1.1-seg and senses_1.2-seg both lie in block 0. The one after them,
		// senses_1.9-seg, lies in block 1, so the second step is refused.
		assertEquals("senses_1.2-seg", sense.getNext(ContinueMode.ALWAYS_STOP).getId());
		assertNull(sense.getNext(ContinueMode.ALWAYS_STOP).getNext(ContinueMode.ALWAYS_STOP));
		// Position 6 of block 1 is segm_1.12-seg, whose sense group holds #NULL. The next sense
		// group lies in the second paragraph, so CONTINUOUS stops there.
		TEISegmentGroup nullSense = text.getTextBlock(1).getSegment(6).getSegmentGroup(SenseSegmentGroup.class);
		assertNull(nullSense.getNext(ContinueMode.CONTINUOUS));
		assertEquals("senses_1.9-seg", nullSense.getPrev(ContinueMode.ALWAYS_STOP).getId());
	}

	@Test
	void findsTheNearestGroupInADirection() throws Exception {
		// "z" carries no sense group. Forward, the search passes segments without a group until it
		// reaches block 1, which ALWAYS_STOP does not allow. Backward, it finds the group of the
		// segment just before it.
		TEISegment z = text.getTextBlock(0).getSegment(2);
		assertEquals("senses_1.9-seg", z.getFirstSegmentGroup(1, SenseSegmentGroup.class, ContinueMode.ALWAYS_CONTINUE).getId());
		assertNull(z.getFirstSegmentGroup(1, SenseSegmentGroup.class, ContinueMode.ALWAYS_STOP));
		assertEquals("senses_1.2-seg", z.getFirstSegmentGroup(-1, SenseSegmentGroup.class, ContinueMode.ALWAYS_STOP).getId());
		// Direction 0 points neither way and finds nothing.
		assertNull(z.getFirstSegmentGroup(0, SenseSegmentGroup.class, ContinueMode.ALWAYS_CONTINUE));

		// from a segment with a group, the group's neighbour
		TEISegment raz = text.getFirstSegment();
		// When the segment has its own group, the result is that group's neighbour in the given
		// direction, not the group itself.
		assertEquals("senses_1.2-seg", raz.getFirstSegmentGroup(1, SenseSegmentGroup.class, ContinueMode.ALWAYS_STOP).getId());
		assertNull(raz.getFirstSegmentGroup(-1, SenseSegmentGroup.class, ContinueMode.ALWAYS_CONTINUE));
		// The next sentence lies in block 1, and CONTINUOUS allows it because block 1 is in the
		// same paragraph.
		assertEquals("segm_1.2-s", raz.getFirstSegmentGroup(1, SentenceSegmentGroup.class, ContinueMode.CONTINUOUS).getId());
	}
}
