package beldadex;

/**
 * A block of text linked to its neighbours; in the TEI reader it is one p, ab or u element.
 */
public interface TextBlock {

	public TextBlock getNext();
	
	public TextBlock getPrev();
	
	/**
	 * 
	 * isNextRelated()
	 * 
	 * returns informating if next TextBlock is related to self TextBlock.
	 * 
	 * @return
	 */
	public boolean isNextRelated();
	
	/**
	 * 
	 * isPrevRelated()
	 * 
	 * returns informating if prev TextBlock is related to self TextBlock.
	 * 
	 * @return
	 */
	public boolean isPrevRelated();
	
	/**
	 * 
	 * getSize()
	 * 
	 * returns number of segments in TextBlock
	 * 
	 * @return
	 */
	public int getSize();
	
	/**
	 * 
	 * getSegment(int position)
	 * 
	 * returns segment in given position (position counted from 0)
	 * 
	 * @param position
	 * @return
	 * @throws Exception 
	 */
	public Segment getSegment(int position) throws Exception;
	
	/**
	 * 
	 * getSegmentGroup(int position, Class typeClass)
	 * 
	 * returns segment group of given type in given position
	 * 
	 * @param position
	 * @param typeClass
	 * @return
	 * @throws Exception 
	 */	
	public SegmentGroup getSegmentGroup(int position, Class<? extends SegmentGroup> typeClass) throws Exception;
	
	/**
	 * 
	 * getType()
	 * 
	 * returns type of TextBlock (p, ab, u, etc.)
	 * @return
	 */
	public TextBlockType getType();

	/**
	 * 
	 * getCorpusText()
	 * 
	 * return CorpusText that contains this TextBlock
	 * 
	 * @return
	 */
	public CorpusText getCorpusText();
	
	public enum TextBlockType {
		P, AB, U
	}
	
	/**
	 * In the TEI reader this is the end tag offset minus the offset of the first character event
	 * inside the block.
	 */
	public long getLength();
	
	public String getId();
}
