/*
 * One segment of a text block, with a position, orth, ID and the groups it belongs to. It can step
 * to previous, next or offset neighbors, either plainly or under a ContinueMode, and it can search
 * by direction for the first group of a given type.
 */
package beldadex;

import java.util.List;

public interface Segment {
	
	public Segment getNext() throws Exception;
	
	public Segment getNext(ContinueMode mode) throws Exception;

	public Segment getPrev() throws Exception;
	
	public Segment getPrev(ContinueMode mode) throws Exception;
	
	public Segment getNeighbor(int difference) throws Exception;
	
	public Segment getNeighbor(int difference, ContinueMode mode) throws Exception;
	
	public int getPosition();
	
	public List<SegmentGroup> getSegmentGroups();
	
	public SegmentGroup getSegmentGroup(Class<? extends SegmentGroup> type);
	
	public SegmentGroup getFirstSegmentGroup(int dir, Class<? extends SegmentGroup> type, ContinueMode mode) throws Exception;
	
	public TextBlock getTextBlock();

	public String getOrth();
	
	public String getId();
}
