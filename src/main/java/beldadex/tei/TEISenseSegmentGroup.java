package beldadex.tei;

import beldadex.SenseSegmentGroup;
import beldadex.tei.readers.TEIReader;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * One seg of ann_senses.xml, holding the sense of its segment.
 */
public class TEISenseSegmentGroup extends TEISegmentGroup<TEISenseSegmentGroup> implements SenseSegmentGroup {

	private String senseId;

	public TEISenseSegmentGroup(String id, TEICorpusText corpusText, List<String> segmentIds, String nextGroupId,
			String prevGroupId, String senseId) {
		super(id, corpusText, segmentIds, nextGroupId, prevGroupId);
		this.senseId = senseId;
	}

	@Override
	protected TEISenseSegmentGroup getGroupById(String groupId) throws XMLStreamException, IOException {
		return TEIReader.getTEISenseReader(corpusText).getSenseSegmentGroupById(groupId);
	}

	/**
	 * The fVal as written, such as NKJP_WSI.xml#raz.2 or #NULL.
	 */
	@Override
	public String getSenseId() {
		return senseId;
	}
}
