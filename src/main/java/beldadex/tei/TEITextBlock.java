package beldadex.tei;

import beldadex.SegmentGroup;
import beldadex.TextBlock;
import beldadex.tei.readers.TEIReader;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * One p, ab or u element of text.xml. Its neighbours are found by position through its text, and
 * its segments through the text's segmentation reader.
 */
public class TEITextBlock implements TextBlock {

	protected TEICorpusText corpusText;

	protected String id;

	protected String type;

	/**
	 * Offset of the block's text in text.xml as TEIReader reads it, without line breaks.
	 */
	protected long filePosition;

	protected long length;

	protected boolean prevRelated;

	protected boolean nextRelated;

	/**
	 * Position of the block in its text, counted from 0.
	 */
	protected int position;

	public TEITextBlock(TEICorpusText corpusText, String id, String type, long filePosition, long length,
			boolean prevRelated, boolean nextRelated, int position) {
		this.corpusText = corpusText;
		this.id = id;
		this.type = type;
		this.filePosition = filePosition;
		this.length = length;
		this.prevRelated = prevRelated;
		this.nextRelated = nextRelated;
		this.position = position;
	}

	@Override
	public TEITextBlock getNext() {
		return corpusText.getTextBlock(position + 1);
	}

	@Override
	public TEITextBlock getPrev() {
		return corpusText.getTextBlock(position - 1);
	}

	@Override
	public boolean isNextRelated() {
		return nextRelated;
	}

	@Override
	public boolean isPrevRelated() {
		return prevRelated;
	}

	/**
	 * A read error is printed and gives 0.
	 */
	@Override
	public int getSize() {
		try {
			return TEIReader.getTEISegmentationReader(corpusText).getBlockSize(id);
		} catch (XMLStreamException | IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Steps from the block's first segment without leaving the block, so a position past its end
	 * gives null.
	 */
	@Override
	public TEISegment getSegment(int position) throws Exception {
		if (position < 0)
			return null;
		TEISegment segment = TEIReader.getTEISegmentationReader(corpusText).getFirstSegmentInBlock(id);
		for (int i = 0; i < position && segment != null; i++) {
			segment = segment.getNext();
			if (segment != null && !id.equals(segment.getTextBlockId()))
				return null;
		}
		return segment;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public TEISegmentGroup getSegmentGroup(int position, Class<? extends SegmentGroup> typeClass) throws Exception {
		TEISegment segment = getSegment(position);
		if (segment == null)
			return null;
		return segment.getSegmentGroup(typeClass);
	}

	@Override
	public TextBlockType getType() {
		return TextBlockType.valueOf(type.toUpperCase());
	}

	@Override
	public TEICorpusText getCorpusText() {
		return corpusText;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((corpusText == null) ? 0 : corpusText.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TEITextBlock other = (TEITextBlock) obj;
		if (corpusText == null) {
			if (other.corpusText != null)
				return false;
		} else if (!corpusText.equals(other.corpusText))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
