package beldadex.tei;

import beldadex.ContinueMode;
import beldadex.SegmentGroup;
import beldadex.tei.readers.TEIReader;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * Segments of one text that an annotation layer groups together. Neighbouring groups are named by
 * nextGroupId and prevGroupId and fetched through the reader of the subtype T.
 */
public abstract class TEISegmentGroup<T extends TEISegmentGroup<T>> implements SegmentGroup {

	protected String id;

	protected TEICorpusText corpusText;

	protected List<String> segmentIds;

	/**
	 * Set by the readers, which also resume their streams from the group it names.
	 */
	public String nextGroupId;

	public String prevGroupId;

	private int segmentIterator = 0;

	protected TEISegmentGroup(String id, TEICorpusText corpusText, List<String> segmentIds, String nextGroupId,
			String prevGroupId) {
		this.id = id;
		this.corpusText = corpusText;
		this.segmentIds = segmentIds;
		this.nextGroupId = nextGroupId;
		this.prevGroupId = prevGroupId;
	}

	/**
	 * Looks up the group of this type with the given id in the subtype's reader.
	 */
	protected abstract T getGroupById(String groupId) throws XMLStreamException, IOException;

	@Override
	public int[] getSegmentPositions() {
		int[] positions = new int[getSize()];
		for (int i = 0; i < positions.length; i++)
			positions[i] = getSegment(i).getPosition();
		return positions;
	}

	/**
	 * A read error is printed and gives null.
	 */
	@Override
	public TEISegment getSegment(int i) {
		try {
			return TEIReader.getTEISegmentationReader(corpusText).getSegmentById(segmentIds.get(i));
		} catch (XMLStreamException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int getSize() {
		return segmentIds.size();
	}

	@Override
	public TEISegment getFirstSegment() {
		segmentIterator = 0;
		return getNextSegment();
	}

	@Override
	public TEISegment getNextSegment() {
		if (!hasNextSegment())
			return null;
		return getSegment(segmentIterator++);
	}

	@Override
	public boolean hasNextSegment() {
		return segmentIterator < getSize();
	}

	@Override
	public T getNext() {
		return getNext(ContinueMode.ALWAYS_CONTINUE);
	}

	@Override
	public T getNext(ContinueMode mode) {
		T next = getNeighbour(nextGroupId);
		if (next == null || !isContinued(this, next, mode))
			return null;
		return next;
	}

	@Override
	public T getPrev() {
		return getPrev(ContinueMode.ALWAYS_CONTINUE);
	}

	@Override
	public T getPrev(ContinueMode mode) {
		T prev = getNeighbour(prevGroupId);
		if (prev == null || !isContinued(prev, this, mode))
			return null;
		return prev;
	}

	/**
	 * A read error is printed and gives null.
	 */
	private T getNeighbour(String groupId) {
		if (groupId == null)
			return null;
		try {
			return getGroupById(groupId);
		} catch (XMLStreamException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Applies to the last segment of earlier and the first of later the rule of
	 * TEISegment.getNext(mode): ALWAYS_STOP keeps to one text block, CONTINUOUS to one paragraph.
	 */
	private static boolean isContinued(TEISegmentGroup<?> earlier, TEISegmentGroup<?> later, ContinueMode mode) {
		if (mode.equals(ContinueMode.ALWAYS_CONTINUE))
			return true;
		TEISegment last = earlier.getSegment(earlier.getSize() - 1);
		TEISegment first = later.getSegment(0);
		if (mode.equals(ContinueMode.ALWAYS_STOP))
			return last.getTextBlockId().equals(first.getTextBlockId());
		return last.isRelatedToSuccessor(first);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<String> getSegmentIds() {
		return segmentIds;
	}
}
