/*
 * Sentence groups read from the segmentation layer. A neighbouring sentence is looked up by its id
 * through the same segmentation reader of the text that also resolves the sentence's segments.
 */
package beldadex.tei;

import beldadex.SentenceSegmentGroup;
import beldadex.tei.readers.TEIReader;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * The segments of one s element of ann_segmentation.xml.
 */
public class TEISentenceSegmentGroup extends TEISegmentGroup<TEISentenceSegmentGroup>
		implements SentenceSegmentGroup {

	/**
	 * The text comes last here, while the superclass constructor takes it second.
	 */
	public TEISentenceSegmentGroup(String id, List<String> segmentIds, String nextGroupId, String prevGroupId,
			TEICorpusText corpusText) {
		super(id, corpusText, segmentIds, nextGroupId, prevGroupId);
	}

	@Override
	protected TEISentenceSegmentGroup getGroupById(String groupId) throws XMLStreamException, IOException {
		return TEIReader.getTEISegmentationReader(corpusText).getSentenceSegmentGroupById(groupId);
	}
}
