package beldadex.tei;

import beldadex.Corpus;
import beldadex.CorpusHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A folder of texts, opened by the folder's path or by the path of a file in it, such as its TEI
 * header. Each subfolder holding a text.xml is a text, whose id is the subfolder's name.
 */
public class TEICorpus implements Corpus {

	private String path;
	private boolean cached;
	private File folder;
	private List<String> textIds;

	public TEICorpus(String path, boolean cached) {
		this.path = path;
		this.cached = cached;
	}

	/**
	 * Lists the texts in name order; false when nothing exists at the path.
	 */
	@Override
	public boolean open() {
		File file = new File(path);
		if (!file.exists())
			return false;
		folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		textIds = new ArrayList<String>();
		for (File textFolder : folder.listFiles()) {
			if (new File(textFolder, "text.xml").isFile())
				textIds.add(textFolder.getName());
		}
		Collections.sort(textIds);
		return true;
	}

	@Override
	public boolean close() {
		textIds = null;
		return true;
	}

	@Override
	public CorpusHeader getCorpusHeader() {
		return new TEICorpusHeader();
	}

	/**
	 * Each call builds a new text, so a text closed by closeCorpusText can be asked for again.
	 */
	@Override
	public TEICorpusText getCorpusText(String textID) {
		if (!textIds.contains(textID))
			return null;
		return new TEICorpusText(this, textID, folder.getPath() + File.separator + textID);
	}

	@Override
	public List<String> getCorpusTextIds() {
		return textIds;
	}

	@Override
	public boolean isCached() {
		return cached;
	}

	@Override
	public String getId() {
		return path;
	}
}
