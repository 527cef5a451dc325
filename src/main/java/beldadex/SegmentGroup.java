/*
 * A run of segments reached by index, by a position array or by a first/next cursor, and linked to
 * the neighboring groups in either direction.
 */
package beldadex;

import java.util.List;

public interface SegmentGroup {
	
	public int[] getSegmentPositions();
	
	public Segment getSegment(int i);
	
	public int getSize();
	
	public Segment getFirstSegment();
	
	public Segment getNextSegment();
	
	public boolean hasNextSegment();

	public SegmentGroup getNext();
	
	public SegmentGroup getNext(ContinueMode mode);

	public SegmentGroup getPrev();
	
	public SegmentGroup getPrev(ContinueMode mode);
	
	public String getId();
	
	public List<String> getSegmentIds();
}
