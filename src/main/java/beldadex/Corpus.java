/*
 * Corpus contract: it is opened and closed, has an ID and a header, lists its text IDs and returns
 * each text by ID.
 */
package beldadex;

import java.util.List;

public interface Corpus {
	public boolean open();
	public boolean close();
	public CorpusHeader getCorpusHeader();

	public CorpusText getCorpusText(String textID);
	
	public List<String> getCorpusTextIds();
	public boolean isCached();
	public String getId();
}
