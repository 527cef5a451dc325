package beldadex;

/**
 * A text read as a sequence of text blocks, with its own cursor for first, next and has-next.
 */
public interface CorpusText {

	public TextBlock getFirstTextBlock();
	public TextBlock getNextTextBlock();
	
	public boolean hasNextTextBlock();
	
	/**
	 * 
	 * getTextBlock(int position)
	 * 
	 * returns text block in given position (position counted from 0)
	 * 
	 * @param position
	 * @return
	 */
	public TextBlock getTextBlock(int position);
		
	public void closeCorpusText();
	
	public Corpus getCorpus();
	
	public String getPath();
	
	public Segment getFirstSegment() throws Exception;
	
}
