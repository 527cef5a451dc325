package beldadex.tei.readers;

import beldadex.tei.TEICorpusText;
import beldadex.tei.TEISenseSegmentGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamReader2;

/**
 * Reads a senses file: each seg names a segment through corresp, and its fs of type sense holds an
 * f named sense whose fVal is the sense. Only segments that carry a sense have a seg.
 */
public class TEISenseReader extends TEIReader {

	protected TEISenseReader(String fileName, TEICorpusText corpusText) {
		super(fileName, corpusText);
	}

	public TEISenseSegmentGroup getFirstSenseSegmentGroup() throws XMLStreamException, IOException {
		return getSenseSegmentGroup(null, null);
	}

	public TEISenseSegmentGroup getSenseSegmentGroupById(String groupId) throws XMLStreamException, IOException {
		return getSenseSegmentGroup(groupId, null);
	}

	/**
	 * Returns null when the segment carries no sense.
	 */
	public TEISenseSegmentGroup getSenseSegmentGroupBySegmentId(String segmentId) throws XMLStreamException, IOException {
		return getSenseSegmentGroup(null, segmentId);
	}

	/**
	 * Always parses from the start on a fresh stream reader, which it closes. The group is the
	 * first seg whose xml:id is groupId, or whose corresp names segmentId, or the first seg of all
	 * when both are null; the segs around it give its previous and next group ids.
	 */
	private TEISenseSegmentGroup getSenseSegmentGroup(String groupId, String segmentId) throws XMLStreamException, IOException {

		XMLStreamReader2 sr = createStreamReader();
		String resultId = null;
		List<String> segmentIdList = new ArrayList<String>();
		String senseId = null;
		String prevSenseId = null;
		String nextSenseId = null;

		while (sr.hasNext()) {

			if (sr.next() != XMLStreamConstants.START_ELEMENT)
				continue;

			String local = sr.getLocalName();

			if ("f".equals(local) && resultId != null && "sense".equals(sr.getAttributeValue(null, "name"))) {
				senseId = sr.getAttributeValue(null, "fVal");
				continue;
			}
			else if (!"seg".equals(local))
				continue;

			String id = sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");

			// A seg after the match ends it and names the next group.
			if (resultId != null) {
				nextSenseId = id;
				break;
			}

			String currentSegmentId = sr.getAttributeValue(null, "corresp").split("#")[1];

			if ((groupId == null && segmentId == null) || id.equals(groupId) || currentSegmentId.equals(segmentId)) {
				resultId = id;
				segmentIdList.add(currentSegmentId);
			} else
				prevSenseId = id;
		}
		sr.close();

		if (resultId == null)
			return null;
		return new TEISenseSegmentGroup(resultId, corpusText, segmentIdList, nextSenseId, prevSenseId, senseId);
	}
}
