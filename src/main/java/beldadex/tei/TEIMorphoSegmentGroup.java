package beldadex.tei;

import beldadex.MorphoSegmentGroup;
import beldadex.tei.readers.TEIReader;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * One seg of ann_morphosyntax.xml: the orth, the interpretations and the disambiguation report
 * that TEIMorphoReader fills in.
 */
public class TEIMorphoSegmentGroup extends TEISegmentGroup<TEIMorphoSegmentGroup> implements MorphoSegmentGroup {

	public String orth;

	/**
	 * Id of the msd chosen, without its leading '#'.
	 */
	public String disambChoice;

	public String disambTool;

	public String disambDate;

	public String disambResp;

	private List<TEIMorphLex> interps;

	public TEIMorphoSegmentGroup(String id, TEICorpusText corpusText, List<String> segmentIds, String nextGroupId,
			String prevGroupId) {
		super(id, corpusText, segmentIds, nextGroupId, prevGroupId);
	}

	@Override
	protected TEIMorphoSegmentGroup getGroupById(String groupId) throws XMLStreamException, IOException {
		return TEIReader.getTEIMorphoReader(corpusText).getMorphoSegmentGroupById(groupId);
	}

	public List<TEIMorphLex> getInterps() {
		return interps;
	}

	public void setInterps(List<TEIMorphLex> interps) {
		this.interps = interps;
	}
}
