/*
 * Opens the sample corpus through the factory and checks what it lists and hands out. It covers
 * opening by the header file and by the folder, getting one text twice, and opening a path where
 * nothing exists.
 */
package beldadex.tei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldadex.ContinueMode;
import beldadex.Corpus;
import beldadex.CorpusFactory;
import beldadex.CorpusText;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TEICorpusTest {

	@Test
	void opensTheSampleCorpusByItsHeaderAndByItsFolder() {
		// open() takes the parent folder of a path that is not a folder, so both paths must list
		// the same texts.
		for (String path : new String[] { "data/nowy_format.xml", "data" }) {
			Corpus corpus = CorpusFactory.getInstance().getCorpus(path, true);
			assertTrue(corpus.open());
			assertEquals(path, corpus.getId());
			assertTrue(corpus.isCached());
			assertNotNull(corpus.getCorpusHeader());
			// The names are sorted by open(), so this order does not depend on the order in which
			// the file system lists the folders.
			assertEquals(Arrays.asList("tekst1", "tekst2"), corpus.getCorpusTextIds());
			for (String id : corpus.getCorpusTextIds()) {
				CorpusText text = corpus.getCorpusText(id);
				assertEquals(id, new File(text.getPath()).getName());
				assertTrue(new File(text.getPath(), "text.xml").isFile());
				assertEquals(corpus, text.getCorpus());
			}
			// An id that open() did not list gives null.
			assertNull(corpus.getCorpusText("tekst3"));
			assertTrue(corpus.close());
		}
	}

	@Test
	void givesANewTextOnEachCallSoThatAClosedOneCanBeAskedForAgain() throws Exception {
		Corpus corpus = CorpusFactory.getInstance().getCorpus("data", true);
		corpus.open();
		TEICorpusText text = (TEICorpusText) corpus.getCorpusText("tekst1");
		assertEquals("txt_1.1-ab", text.getFirstTextBlock().getId());
		text.closeCorpusText();
		TEICorpusText again = (TEICorpusText) corpus.getCorpusText("tekst1");
		// getCorpusText builds a new TEICorpusText on every call, so the text asked for after
		// closing is a different object.
		assertNotSame(text, again);
		// the segment's block steps on through the text that is open
		assertEquals("txt_1.2-ab", again.getFirstSegment().getNeighbor(5, ContinueMode.CONTINUOUS).getTextBlock().getId());
		again.closeCorpusText();
	}

	@Test
	void doesNotOpenAPathThatDoesNotExist() {
		// open() returns false before listing anything.
		assertFalse(CorpusFactory.getInstance().getCorpus("data/brak", true).open());
	}
}
