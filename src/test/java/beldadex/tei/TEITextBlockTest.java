/*
 * Opens the sample corpus in data before each test and closes tekst1 after it, so every test
 * starts from a freshly opened text. The tests check that blocks come out once each and in order,
 * whether walked, fetched by position or fetched by ID, even after a partial parse. They also
 * check that a block's start and length take in its inline markup. Finally they check how segments
 * are reached inside a block and across block edges, where ContinueMode decides whether a step may
 * pass into a block of the same div or of another div.
 */
package beldadex.tei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldadex.ContinueMode;
import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.TextBlock.TextBlockType;
import beldadex.tei.readers.TEIReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Blocks and segments of the sample text tekst1: two related blocks in one div, then one block in
 * another.
 */
class TEITextBlockTest {

	private static final List<String> BLOCK_IDS = Arrays.asList("txt_1.1-ab", "txt_1.2-ab", "txt_2.1-ab");

	private TEICorpusText text;

	@BeforeEach
	void openText() {
		Corpus corpus = CorpusFactory.getInstance().getCorpus("data", true);
		corpus.open();
		text = (TEICorpusText) corpus.getCorpusText("tekst1");
	}

	@AfterEach
	void closeText() {
		text.closeCorpusText();
	}

	@Test
	void walksTheBlocksOfATextInOrderByPositionAndById() throws Exception {
		List<String> ids = new ArrayList<String>();
		// hasNextTextBlock guards each step, so the walk ends without asking past the last block;
		// the call after the loop shows that asking anyway gives null.
		for (TEITextBlock block = text.getFirstTextBlock(); block != null; block = text.hasNextTextBlock() ? text.getNextTextBlock() : null)
			ids.add(block.getId());
		assertEquals(BLOCK_IDS, ids);
		assertNull(text.getNextTextBlock());

		TEITextBlock first = text.getTextBlock(0), second = text.getTextBlock(1), third = text.getTextBlock(2);
		assertNull(text.getTextBlock(3));
		assertEquals(second, first.getNext());
		assertEquals(second, third.getPrev());
		assertNull(first.getPrev());
		assertNull(third.getNext());
		// a div opens before the first and the third block
		assertFalse(first.isPrevRelated());
		assertTrue(first.isNextRelated());
		assertTrue(second.isPrevRelated());
		assertFalse(second.isNextRelated());
		assertFalse(third.isPrevRelated());
		assertFalse(third.isNextRelated());
		assertEquals(TextBlockType.AB, second.getType());
		// The length is the character count of the block's text, 33 here: 18 for the first
		// sentence, one space and 14 for the second.
		assertEquals("Był tam tylko raz. Potem wyszedł.".length(), second.getLength());

		// A block found by ID through the reader equals the walked one and carries the same
		// neighbour and relation links.
		TEITextBlock byId = TEIReader.getTEITextReader(text).getTextBlockById("txt_1.2-ab");
		assertEquals(second, byId);
		assertEquals(third, byId.getNext());
		assertTrue(byId.isPrevRelated());
		assertFalse(byId.isNextRelated());
	}

	@Test
	void readsEachBlockOnceWhenStartedAgainAfterAPartialParse() {
		// Fetching block 1 first leaves a partial parse behind; the walk below must still give
		// each block once.
		assertEquals("txt_1.2-ab", text.getTextBlock(1).getId());
		List<String> ids = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		for (TEITextBlock block = text.getFirstTextBlock(); block != null; block = text.getNextTextBlock()) {
			ids.add(block.getId());
			positions.add(block.position);
		}
		assertEquals(BLOCK_IDS, ids);
		assertEquals(Arrays.asList(0, 1, 2), positions);
	}

	@Test
	void measuresABlockWithMarkupFromItsStart(@TempDir Path folder) throws Exception {
		String xml = "<text><div><ab xml:id=\"a\">Raz <hi>dwa</hi> trzy</ab></div></text>";
		// The text is named by its subfolder t, as the lookup below shows.
		Files.writeString(Files.createDirectory(folder.resolve("t")).resolve("text.xml"), xml);
		Corpus corpus = CorpusFactory.getInstance().getCorpus(folder.toString(), false);
		corpus.open();
		TEICorpusText marked = (TEICorpusText) corpus.getCorpusText("t");
		try {
			for (TEITextBlock block : new TEITextBlock[] { marked.getFirstTextBlock(),
					TEIReader.getTEITextReader(marked).getTextBlockById("a") }) {
				// The start is the first character after the ab tag, 26 here (6 for text, 5 for
				// div, 15 for the ab tag); the string is ASCII, so this is also its byte offset in
				// the file.
				assertEquals(xml.indexOf("Raz"), block.filePosition);
				// The length counts the hi tags too: 3 + 1 + 4 + 3 + 5 + 1 + 4 = 21, not the 12
				// characters of the plain words.
				assertEquals("Raz <hi>dwa</hi> trzy".length(), block.getLength());
			}
		} finally {
			marked.closeCorpusText();
		}
	}

	@Test
	void getsTheSegmentsOfABlockByPosition() throws Exception {
		String[][] words = { { "Raz", "wyszedł", "z", "domu", "." },
				{ "Był", "tam", "tylko", "raz", ".", "Potem", "wyszedł", "." },
				// the rejected segment "Gdzie" is left out
				{ "Gdzieś", "zgubił", "klucze", "i", "wyszedł", "." } };
		// the last block first, then the others in order
		for (int b : new int[] { 2, 0, 1 }) {
			TEITextBlock block = text.getTextBlock(b);
			assertEquals(words[b].length, block.getSize());
			for (int i = 0; i < words[b].length; i++) {
				TEISegment segment = block.getSegment(i);
				assertEquals(words[b][i], segment.getOrth());
				assertEquals(i, segment.getPosition());
				assertEquals(block, segment.getTextBlock());
			}
			assertNull(block.getSegment(words[b].length));
			assertNull(block.getSegment(-1));
		}
	}

	@Test
	void walksTheSegmentsOfATextAcrossBlocks() throws Exception {
		List<String> walked = new ArrayList<String>();
		for (TEISegment s = text.getFirstSegment(); s != null; s = s.getNext())
			walked.add(s.getOrth() + "@" + s.getPosition());
		// Plain getNext crosses every block edge, the div edge included, so all 5 + 8 + 6 = 19
		// segments come out while positions restart at zero in each block.
		assertEquals(Arrays.asList("Raz@0", "wyszedł@1", "z@2", "domu@3", ".@4", "Był@0", "tam@1", "tylko@2", "raz@3",
				".@4", "Potem@5", "wyszedł@6", ".@7", "Gdzieś@0", "zgubił@1", "klucze@2", "i@3", "wyszedł@4", ".@5"), walked);
	}

	@Test
	void findsNeighboursAcrossBlockEdgesByContinueMode() throws Exception {
		TEISegment domu = text.getTextBlock(0).getSegment(3);
		// domu sits at 3 of 5, so +3 runs past the block; with no mode getNeighbor gives null
		// here, as ALWAYS_STOP does.
		assertNull(domu.getNeighbor(3));
		assertNull(domu.getNeighbor(3, ContinueMode.ALWAYS_STOP));
		// CONTINUOUS goes on into the related second block: '.' is +1, Był +2, tam +3.
		assertEquals("tam", domu.getNeighbor(3, ContinueMode.CONTINUOUS).getOrth());
		assertEquals("tam", domu.getNeighbor(3, ContinueMode.ALWAYS_CONTINUE).getOrth());
		assertEquals("domu", domu.getNeighbor(3, ContinueMode.CONTINUOUS).getNeighbor(-3, ContinueMode.CONTINUOUS).getOrth());
		assertEquals("Raz", domu.getNeighbor(-3).getOrth());

		TEISegment potem = text.getTextBlock(1).getSegment(5);
		// the third block opens another div
		assertNull(potem.getNeighbor(3, ContinueMode.CONTINUOUS));
		assertEquals("Gdzieś", potem.getNeighbor(3, ContinueMode.ALWAYS_CONTINUE).getOrth());
		// From Potem, two steps reach the block's end, Gdzieś is +3 and the final '.' is +8, the
		// last segment of the text.
		assertEquals(".", potem.getNeighbor(8, ContinueMode.ALWAYS_CONTINUE).getOrth());
		assertNull(potem.getNeighbor(9, ContinueMode.ALWAYS_CONTINUE));
		TEISegment gdzies = text.getTextBlock(2).getSegment(0);
		assertNull(gdzies.getNeighbor(-1, ContinueMode.CONTINUOUS));
		// Back from Gdzieś, the second block takes -1 to -8, then '.' is -9 and domu -10; Raz is
		// -13, so -14 lies before the text.
		assertEquals("domu", gdzies.getNeighbor(-10, ContinueMode.ALWAYS_CONTINUE).getOrth());
		assertNull(gdzies.getNeighbor(-14, ContinueMode.ALWAYS_CONTINUE));
	}

	@Test
	void stepsToTheNextAndPreviousSegmentByContinueMode() throws Exception {
		TEISegment lastOfFirstBlock = text.getTextBlock(0).getSegment(4);
		TEISegment firstOfSecondBlock = text.getTextBlock(1).getSegment(0);
		assertNull(lastOfFirstBlock.getNext(ContinueMode.ALWAYS_STOP));
		// both blocks lie in one paragraph
		assertEquals(firstOfSecondBlock, lastOfFirstBlock.getNext(ContinueMode.CONTINUOUS));
		assertEquals(firstOfSecondBlock, lastOfFirstBlock.getNext(ContinueMode.ALWAYS_CONTINUE));
		assertNull(firstOfSecondBlock.getPrev(ContinueMode.ALWAYS_STOP));
		assertEquals(lastOfFirstBlock, firstOfSecondBlock.getPrev(ContinueMode.CONTINUOUS));
		assertEquals(lastOfFirstBlock, firstOfSecondBlock.getPrev());

		TEISegment lastOfParagraph = text.getTextBlock(1).getSegment(7);
		TEISegment firstOfParagraph = text.getTextBlock(2).getSegment(0);
		assertNull(lastOfParagraph.getNext(ContinueMode.CONTINUOUS));
		// Plain getNext crosses this div edge, which CONTINUOUS will not, while plain getNeighbor
		// stopped even at a related edge.
		assertEquals(firstOfParagraph, lastOfParagraph.getNext());
		assertNull(firstOfParagraph.getPrev(ContinueMode.CONTINUOUS));
		assertEquals(lastOfParagraph, firstOfParagraph.getPrev(ContinueMode.ALWAYS_CONTINUE));
		// Inside a block every mode moves freely: back from position 7 to wyszedł, then forward to
		// '.' again.
		assertEquals(".", lastOfParagraph.getPrev(ContinueMode.ALWAYS_STOP).getNext(ContinueMode.ALWAYS_STOP).getOrth());
		assertNull(text.getFirstSegment().getPrev());
	}
}
