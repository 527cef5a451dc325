package beldadex.tei;

import beldadex.ContinueMode;
import beldadex.MorphoSegmentGroup;
import beldadex.Segment;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SentenceSegmentGroup;
import beldadex.tei.readers.TEIMorphoReader;
import beldadex.tei.readers.TEIReader;
import beldadex.tei.readers.TEISegmentationReader;
import beldadex.tei.readers.TEISenseReader;
import beldadex.tei.readers.TEITextReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * This class represents a segment of a text block. It links to the
 * neighbouring segments, its sentence, its paragraph and its text block. <br>
 * 
 */
public class TEISegment implements Segment {

	protected String segmentId;/* segment id */

	protected TEICorpusText corpusText;

	protected String nextSegmentId;/* id of the next segment */

	protected String prevSegmentId;/* id of the previous segment */

	protected String textBlockId = null;/* id of the textblock */

	protected String sentenceId = null; /* segment is a part of this sentence */

	protected String pId; /* id of the paragraph, the segment appears in */

	protected int startIdx;

	protected int endIdx;/* index within textblock on which the segment ends */

	protected int segmentPosition;

	protected String orth = null;/* textrepresentation of the actual segment */

	protected TEITextBlock textBlock = null;/* link to textblock */

	/**
	 * Segment constructor
	 *
	 * @param segmentId	the segment id
	 * @param corpusText the corpus text the segment belongs to
	 * @param nextSegmentId id of the next segment
	 * @param prevSegmentId id of the previous segment
	 * @param textBlockId id of the textblock
	 * @param sentenceId segment is a part of this sentence
	 * @param startIdx the index within textblock on which the segment starts
	 * @param endIdx the index within textblock on which the segment ends
	 * @param segmentPosition position/index of this segment
	 * @param pId id of the paragraph, the segment appears in
	 * @param resultOrth textrepresentation of the actual segment
	 */
	public TEISegment(String segmentId, TEICorpusText corpusText, String nextSegmentId, String prevSegmentId,
			String textBlockId, String sentenceId, int startIdx, int endIdx, int segmentPosition, String pId,
			String resultOrth) {
		this.segmentId = segmentId;
		this.corpusText = corpusText;
		this.nextSegmentId = nextSegmentId;
		this.prevSegmentId = prevSegmentId;
		this.textBlockId = textBlockId;
		this.sentenceId = sentenceId;
		this.endIdx = endIdx;
		this.startIdx = startIdx;
		this.segmentPosition = segmentPosition;
		this.pId = pId;
		this.orth = resultOrth;
	}

	/**
	 * If this segment belongs to a group of the type, the result is that group's neighbour in the
	 * direction, not the group itself. Otherwise the segments are scanned in that direction until
	 * one belongs to such a group. A dir of 0 returns null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public TEISegmentGroup getFirstSegmentGroup(int dir, @SuppressWarnings("rawtypes") Class<? extends SegmentGroup> type, ContinueMode mode)
			throws Exception {

		TEISegmentGroup currentSegmentGroup = getSegmentGroup(type);
		if (currentSegmentGroup == null) {
			if (dir > 0) {

				TEISegment s = getNext(mode);
				while (s != null) {
					TEISegmentGroup segmentGroup = s.getSegmentGroup(type);
					if (segmentGroup != null) {
						return segmentGroup;
					}
					s = s.getNext(mode);
				}

				return null;

			} else if (dir < 0) {

				TEISegment s = getPrev(mode);
				while (s != null) {
					TEISegmentGroup segmentGroup = s.getSegmentGroup(type);
					if (segmentGroup != null) {
						return segmentGroup;
					}
					s = s.getPrev(mode);
				}

				return null;

			}
		} else { // currentSegmentGroup != null
			if (dir > 0) {
				return currentSegmentGroup.getNext(mode);
			} else if (dir < 0) {
				return currentSegmentGroup.getPrev(mode);
			}
		}

		return null;

	}

	@Override
	public TEISegment getNeighbor(int dist) throws Exception {
		// This defaults to ALWAYS_STOP, while getNext() and getPrev() default to ALWAYS_CONTINUE.
		return getNeighbor(dist, ContinueMode.ALWAYS_STOP);
	}

	/**
	 * The index is relative to this segment's block; it is carried into neighbouring blocks by
	 * subtracting or adding their sizes. Example: position 8, dist 5 in a block of 10 gives 3 in
	 * the next block. Position 2, dist -5 with a previous block of 10 gives 7.
	 */
	@Override
	public TEISegment getNeighbor(int dist, ContinueMode mode) throws Exception {
		int newIdx = segmentPosition + dist;
		TEITextBlock blockWithSegment = getTextBlock();

		do {
			// The same as newIdx < size, so negative indices take this branch and are resolved by
			// the backward loop.
			if (newIdx + 1 <= blockWithSegment.getSize()) {
				// Each pass moves one block back, so a distance spanning several blocks keeps
				// looping. ALWAYS_STOP never leaves the block, and CONTINUOUS crosses only into a
				// related block.
				while (newIdx < 0) {
					if (mode.equals(ContinueMode.ALWAYS_STOP)) {
						return null;
					} else if (mode.equals(ContinueMode.CONTINUOUS) && !blockWithSegment.isPrevRelated()) {
						return null;
					}

					blockWithSegment = blockWithSegment.getPrev();
					if (blockWithSegment == null) {
						return null;
					}
					newIdx = blockWithSegment.getSize() + newIdx;
				}
				return blockWithSegment.getSegment(newIdx);
			} else {
				if (mode.equals(ContinueMode.ALWAYS_STOP)) {
					return null;
				} else if (mode.equals(ContinueMode.CONTINUOUS) && !blockWithSegment.isNextRelated()) {
					return null;
				}
				// Reduce the index by the size of the block being left before stepping forward,
				// mirroring the backward case.
				newIdx -= blockWithSegment.getSize();
				blockWithSegment = blockWithSegment.getNext();
			}
		} while (blockWithSegment != null);
		return null;
	}

	@Override
	public TEISegment getNext() throws Exception {
		return getNext(ContinueMode.ALWAYS_CONTINUE);
	}

	@Override
	public TEISegment getNext(ContinueMode mode) throws Exception {

		if (nextSegmentId == null)
			return null;
		
		TEISegment nextSegment = null;
		TEISegmentationReader segmentationReader = TEIReader.getTEISegmentationReader(corpusText);
		nextSegment = segmentationReader.getSegmentById(nextSegmentId);

		// ALWAYS_STOP keeps the result within the same text block. CONTINUOUS keeps it within the
		// same paragraph.
		if (mode.equals(ContinueMode.ALWAYS_STOP)) {
			if (!getTextBlock().equals(nextSegment.getTextBlock())) {
				return null;
			}
		} else if (mode.equals(ContinueMode.CONTINUOUS)) {
			if (!isRelatedToSuccessor(nextSegment)) {
				return null;
			}
		}

		return nextSegment;
	}

	@Override
	public TEISegment getPrev() throws Exception {
		return getPrev(ContinueMode.ALWAYS_CONTINUE);
	}

	@Override
	public TEISegment getPrev(ContinueMode mode) throws Exception {
		if (prevSegmentId == null) {
			return null;
		}

		TEISegment prevSegment = null;
		TEISegmentationReader segmentationReader = TEIReader.getTEISegmentationReader(corpusText);
		prevSegment = segmentationReader.getSegmentById(prevSegmentId);

		if (mode.equals(ContinueMode.ALWAYS_STOP)) {
			if (!getTextBlock().equals(prevSegment.getTextBlock())) {
				return null;
			}
		} else if (mode.equals(ContinueMode.CONTINUOUS)) {
			// The relation is asked of the earlier segment, as in getNext, so both directions
			// apply the same test.
			if (!prevSegment.isRelatedToSuccessor(this)) {
				return null;
			}
		}

		return prevSegment;
	}

	@Override
	public int getPosition() {
		return this.segmentPosition;
	}

	/**
	 * Both the interface class and its TEI class are accepted. Read errors are printed and yield
	 * null, so null means either no group or a failed read.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public TEISegmentGroup getSegmentGroup(@SuppressWarnings("rawtypes") Class<? extends SegmentGroup> type) {

		if (type.equals(SentenceSegmentGroup.class) || type.equals(TEISentenceSegmentGroup.class)) {
			try {
				TEISegmentationReader reader = TEIReader.getTEISegmentationReader(corpusText);
				// Sentence groups are found by sentenceId, while sense and morpho groups are
				// looked up by segmentId.
				return reader.getSentenceSegmentGroupById(sentenceId);
			} catch (XMLStreamException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else if (type.equals(SenseSegmentGroup.class) || type.equals(TEISenseSegmentGroup.class)) {

			TEISenseReader reader = TEIReader.getTEISenseReader(corpusText);
			try {
				return reader.getSenseSegmentGroupBySegmentId(segmentId);
			} catch (XMLStreamException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				System.out.println("Error reading file: " + getTextBlock().getCorpusText().getSensesFilePath());
				return null;
			}

		} else if (type.equals(MorphoSegmentGroup.class) || type.equals(TEIMorphoSegmentGroup.class)) {

			TEIMorphoReader reader = TEIReader.getTEIMorphoReader(corpusText);
			try {
				return reader.getMorphoSegmentGroupBySegmentId(segmentId);
			} catch (XMLStreamException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				System.out.println("Error reading file: " + getTextBlock().getCorpusText().getSensesFilePath());
				return null;
			}
		} else
			return null;
	}

	/**
	 * Groups are collected in the order sense, morpho, sentence, and types with no group are left
	 * out.
	 */
	@Override
	public List<SegmentGroup> getSegmentGroups() {

		List<SegmentGroup> l = new ArrayList<>();

		List<Class<? extends TEISegmentGroup>> types = new ArrayList<>();
		types.add(TEISenseSegmentGroup.class);
		types.add(TEIMorphoSegmentGroup.class);
		types.add(TEISentenceSegmentGroup.class);

		for (Class<? extends TEISegmentGroup> type : types) {
			@SuppressWarnings("rawtypes")
			TEISegmentGroup s = getSegmentGroup(type);
			if (s != null)
				l.add(s);
		}

		return l;
	}

	/*
	 * Loads the text block lazily on first access.
	 */
	@Override
	public TEITextBlock getTextBlock() {
		// A failed read leaves the field null, so the next call tries again. Callers such as
		// getNeighbor dereference the result.
		if (textBlock == null) {
			try {
				TEITextReader reader = TEIReader.getTEITextReader(corpusText);
				textBlock = reader.getTextBlockById(textBlockId);
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return textBlock;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TEISegment [orth=" + getOrth() + ", indx=" + segmentPosition + ", seg.id=" + segmentId
				+ ", nextSegment=" + nextSegmentId + ", prevSegment=" + prevSegmentId + ", sentence.id = " + sentenceId
				+ ", textblockId=" + textBlockId + "]";
	}

	@Override
	public String getOrth() {
		if (orth == null) {
			try {
				/* get string representative for this segment */
				TEITextReader textReader = TEIReader.getTEITextReader(corpusText);
				Reader reader = textReader.getTextReaderForOrth();

				// The reader is shared and positioned absolutely. Example: filePosition 100,
				// startIdx 5, endIdx 9 skips 105 chars and reads 4.
				reader.reset();
				reader.skip(getTextBlock().filePosition + startIdx);
				char[] buf = new char[endIdx - startIdx];

				int length = buf.length;
				int read_chars = reader.read(buf, 0, length);

				// A short read gives null rather than a partial string.
				if (read_chars != length) {
					return null;
				}

				return new String(buf, 0, length);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The text read above is not stored in orth, so each call reads it again. After an
		// exception, null is returned unless orth was set.
		return orth;
	}

	/**
	 * @param successor the segment following this one
	 * @return true if both segments appear in the same paragraph
	 */
	public boolean isRelatedToSuccessor(TEISegment successor) {
		// This segment's pId must not be null.
		return this.getPId().equals(successor.getPId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Identity is corpusText plus segmentId, matching equals. Position, indices and orth are
		// ignored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((corpusText == null) ? 0 : corpusText.hashCode());
		result = prime * result + ((segmentId == null) ? 0 : segmentId.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TEISegment other = (TEISegment) obj;
		if (corpusText == null) {
			if (other.corpusText != null)
				return false;
		} else if (!corpusText.equals(other.corpusText))
			return false;
		if (segmentId == null) {
			if (other.segmentId != null)
				return false;
		} else if (!segmentId.equals(other.segmentId))
			return false;
		return true;
	}

	@Override
	public String getId() {
		return this.segmentId;
	}

	/**
	 * @return the endIdx
	 */
	public int getEndIdx() {
		return endIdx;
	}

	/**
	 * @return the startIdx
	 */
	public int getStartIdx() {
		return startIdx;
	}

	/**
	 * @return the segmentPosition
	 */
	public int getSegmentPosition() {
		return segmentPosition;
	}

	/**
	 * @return the nextSegmentId
	 */
	public String getNextSegmentId() {
		return nextSegmentId;
	}

	/**
	 * @return the textBlockId
	 */
	public String getTextBlockId() {
		return textBlockId;
	}

	/**
	 * @return the sentenceId
	 */
	public String getSentenceId() {
		return sentenceId;
	}

	/**
	 * @return the pId
	 */
	public String getPId() {
		return pId;
	}

}
