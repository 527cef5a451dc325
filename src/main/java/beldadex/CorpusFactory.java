package beldadex;

import beldadex.tei.TEICorpus;
import beldadex.tei.TEISenseInventory;

/**
 * The one entry point that opens corpora and sense inventories, both read from TEI files.
 */
public class CorpusFactory {

	private static CorpusFactory instance = new CorpusFactory();

	private CorpusFactory() {
	}

	public static CorpusFactory getInstance() {
		return instance;
	}

	/**
	 * Returns a corpus over path, a corpus folder or a file in it; it is read on open().
	 */
	public Corpus getCorpus(String path, boolean cached) {
		return new TEICorpus(path, cached);
	}

	public SenseInventory getSenseInventory(String file) {
		return TEISenseInventory.createFromXML(file);
	}
}
