/*
 * Reads a TEI morphosyntax XML file and turns each seg element into a TEIMorphoSegmentGroup. The
 * seg's corresp attribute names a segment after a '#' and its xml:id names the group, and the
 * group is filled from the morph feature structure that follows it. A group can be fetched as the
 * first in the file, by group id or by segment id. The last two lookups each keep their own
 * stream, so asking for the group right after the one just returned continues the open stream
 * instead of reparsing from the top. When the corpus is cached, groups are also kept in a bounded
 * map keyed by their first segment id; createMorpho fills it and the segment lookup reads it.
 */
package beldadex.tei.readers;

import beldadex.tei.TEICorpusText;
import beldadex.tei.TEIMorphLex;
import beldadex.tei.TEIMorphoSegmentGroup;
import beldadex.tei.TEISegmentGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamReader2;

public class TEIMorphoReader extends TEIReader {
	
	/**
	 * Keyed by first segment id and only created when the corpus is cached, which is why every use
	 * checks the cached flag first.
	 */
	private HashMap<String, TEIMorphoSegmentGroup> morphoCacheSegmentId;
	
	/**
	 * Group returned by the last id lookup; its nextGroupId tells setStreamReaderForGroupId
	 * whether streamReader1 is already sitting on the requested seg.
	 */
	protected TEISegmentGroup lastSegmentGroup1 = null;
	protected XMLStreamReader2 streamReader1;
	protected TEISegmentGroup lastSegmentGroup2 = null;
	/**
	 * Segment id of the seg on which streamReader2 stopped after the last segment lookup; null
	 * forces a fresh stream on the next call.
	 */
	protected String currentSegmentId2 = null;
	protected XMLStreamReader2 streamReader2;
	
	protected TEIMorphoReader(String fileName, TEICorpusText corpusText) {
		super(fileName, corpusText);
		if (cached) {
			if (cacheMaxItems == null)
				morphoCacheSegmentId = new LinkedHashMap<String, TEIMorphoSegmentGroup>();
			else {
				// Insertion-ordered, so the entry dropped is the oldest one put, not the least
				// recently read; with the base limit of 100, the 101st put makes size 101 and
				// evicts the first, leaving 100.
				morphoCacheSegmentId = new LinkedHashMap<String, TEIMorphoSegmentGroup>() {
					private static final long serialVersionUID = -6839392540762832442L;

					@Override
				    protected boolean removeEldestEntry(Map.Entry<String, TEIMorphoSegmentGroup> eldest) {
				        if (size() > cacheMaxItems)
				            return true;
				        return false;
				    }
				};
			}
		}
	}
	
	@Override
	public void close() throws XMLStreamException, IOException {
		currentSegmentId2 = null;
		lastSegmentGroup1 = null;
		lastSegmentGroup2 = null;
		// Both lookup streams are separate parsers over the same text, so each is closed on its
		// own.
		if (streamReader1 != null) {
			streamReader1.close();
			streamReader1 = null;
		}
		if (streamReader2 != null) {
			streamReader2.close();
			streamReader2 = null;
		}
		if (morphoCacheSegmentId != null) {
			morphoCacheSegmentId.clear();
			morphoCacheSegmentId = null;
		}
		super.close();
	}
	
	/**
	 * When cached, a group already stored under the first entry of segmentIdList is returned as is
	 * and the other arguments are ignored, so segmentIdList needs at least one id; callers then
	 * fill the returned object, refilling a cached group in place.
	 */
	public TEIMorphoSegmentGroup createMorpho(String id, TEICorpusText corpusText, List<String> segmentIdList, String nextGroupId, String prevGroupId) {
		if (cached) {
			TEIMorphoSegmentGroup morpho = null;
			if ((morpho = morphoCacheSegmentId.get(segmentIdList.get(0))) == null) {
				morpho = new TEIMorphoSegmentGroup(id, corpusText, segmentIdList, nextGroupId, prevGroupId);
				morphoCacheSegmentId.put(segmentIdList.get(0), morpho);
			}
			return morpho;
		}
		else {
			return new TEIMorphoSegmentGroup(id, corpusText, segmentIdList, nextGroupId, prevGroupId);
		}
	}
	
	/**
	 * Opens its own stream and closes it before returning, leaving both lookup streams untouched;
	 * it stops at the second seg only to record its id as nextGroupId, and returns null if the
	 * file has no seg.
	 */
	public TEIMorphoSegmentGroup getFirstMorphoSegmentGroup() throws XMLStreamException, IOException {

		XMLStreamReader2 sr = createStreamReader();
		List<String> segmentIdList = new ArrayList<String>();
		String segmentId = null;
		TEIMorphoSegmentGroup result = null;

		while (sr.hasNext()) {

			int event = sr.next();

			switch (event) {
			case XMLStreamConstants.START_ELEMENT: {

				QName name = sr.getName();
				String local = name.getLocalPart();

				// An fs met before any seg reaches getMorphoInfo with a null group, which ignores
				// it.
				if ("fs".equals(local)) { //gather morpho information for the word
					getMorphoInfo(sr, result);
					continue;
				}
				else if (!"seg".equals(local))
					continue;

				String corresp = sr.getAttributeValue(null, "corresp");
				String id = sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");

				// This break leaves the switch and the trailing break then ends the while loop;
				// the other branches use continue to avoid it.
				if (result != null) { //finish other words morpho info

					result.nextGroupId = id;
					break;
				}

				// corresp must contain '#': "a.xml#s1" gives "s1".
				segmentId = corresp.split("#")[1];
				segmentIdList.add(segmentId);
				result = createMorpho(id, corpusText, segmentIdList, null, null);
				continue;
			}

			default:
				continue;
			}

			break;
		}
		sr.close();
		return result;
	}

	/**
	 * True means the requested group is the one recorded as following the last result, so
	 * streamReader1 is still on that seg's start tag; otherwise streamReader1 is replaced by a
	 * fresh parser at the top of the file.
	 */
	protected boolean setStreamReaderForGroupId(String groupId) throws XMLStreamException, IOException {

		if (lastSegmentGroup1 != null && groupId.equals(lastSegmentGroup1.nextGroupId))
			return true;

		if (streamReader1 != null)
			streamReader1.close();
		streamReader1 = createStreamReader();
		
		return false;
	}

	/**
	 * Requesting ids in file order costs one pass overall, since each call stops on the next seg;
	 * any other order restarts from the top. Returns null if the id is absent, and storing that
	 * null also disables the next resume.
	 */
	public TEIMorphoSegmentGroup getMorphoSegmentGroupById(String morphoId) throws XMLStreamException, IOException {

		boolean oldStream = setStreamReaderForGroupId(morphoId);

		List<String> segmentIdList = new ArrayList<String>();
		String segmentId = null;
		TEIMorphoSegmentGroup result = null;
		String prevMorphoId = null;

		// When resuming, the current event is already the wanted seg, so one pass runs without
		// advancing even if hasNext is false.
		while (streamReader1.hasNext() || oldStream) {

			int event = 0;
			if (!oldStream)
				event = streamReader1.next();

			if (event != XMLStreamConstants.START_ELEMENT && !oldStream)
				continue;
			
			if (oldStream) {
				oldStream = false;
				// The group returned by the previous call is the seg just before this one.
				prevMorphoId = lastSegmentGroup1.getId();
			}

			QName name = streamReader1.getName();
			String local = name.getLocalPart();

			if ("fs".equals(local)) { //gather morpho information for the word
				getMorphoInfo(streamReader1, result);
				continue;
			}
			else if (!"seg".equals(local))
				continue;

			String corresp = streamReader1.getAttributeValue(null, "corresp");
			String id = streamReader1.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");

			if (id.equals(morphoId)) {

				segmentId = corresp.split("#")[1];
				segmentIdList.add(segmentId);
				result = createMorpho(morphoId, corpusText, segmentIdList, null, prevMorphoId);
				continue;
			}

			if (segmentId != null) { //finish other words morpho info

				result.nextGroupId = id;
				break;
			}
			
			// Earlier segs are skipped whole, their fs included, and each id is remembered so the
			// found group knows its predecessor.
			prevMorphoId = id;
			streamReader1.skipElement();
		}
		
		lastSegmentGroup1 = result;
		
		return result;
	}

	/**
	 * Resume only when the wanted segment is the one seen on the seg where the last successful
	 * scan stopped.
	 */
	protected boolean setStreamReaderForSegmentId(String segmentId) throws XMLStreamException, IOException {
		
		if (lastSegmentGroup2 != null && segmentId.equals(currentSegmentId2))
			return true;
		
		if (streamReader2 != null)
			streamReader2.close();
		streamReader2 = createStreamReader();
		
		return false;
	}
	
	/**
	 * Works like the id lookup but matches the segment part of corresp. The resume state is set
	 * only once a following seg is found, so a group at the end of the file makes the next call
	 * start from the top.
	 */
	public TEISegmentGroup getMorphoSegmentGroupBySegmentId(String segmentId) throws XMLStreamException, IOException {
		
		if (cached && morphoCacheSegmentId.containsKey(segmentId))
			return morphoCacheSegmentId.get(segmentId);

		boolean oldStream = setStreamReaderForSegmentId(segmentId);
		
		// Cleared before scanning so a scan that finds nothing or throws leaves no stale resume
		// point.
		currentSegmentId2 = null;
		List<String> segmentIdList = new ArrayList<String>();
		segmentIdList.add(segmentId);
		TEIMorphoSegmentGroup result = null;
		String prevMorphoId = null;

		while (streamReader2.hasNext() || oldStream) {

			int event = 0;
			if (!oldStream)
				event = streamReader2.next();

			if (event != XMLStreamConstants.START_ELEMENT && !oldStream)
				continue;

			if (oldStream) {
				oldStream = false;
				prevMorphoId = lastSegmentGroup2.getId();
			}

			QName name = streamReader2.getName();
			String local = name.getLocalPart();

			if ("fs".equals(local)) { //gather morpho information for the word
				getMorphoInfo(streamReader2, result);
				continue;
			}
			else if (!"seg".equals(local))
				continue;

			// Example: corresp "a.xml#s7" yields "s7", compared with the requested segment id.
			String currentSegmentId = streamReader2.getAttributeValue(null, "corresp").split("#")[1];
			String id = streamReader2.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");

			if (currentSegmentId.equals(segmentId)) {

				// With the cache on, this also stores the group, so the check at the top answers
				// later calls for the same segment.
				result = createMorpho(id, corpusText, segmentIdList, null, prevMorphoId);
				continue;
			}
			
			if (result != null) { //finish other words morpho info

				result.nextGroupId = id;
				lastSegmentGroup2 = result;
				currentSegmentId2 = currentSegmentId;
				break;
			}
			
			prevMorphoId = id;
			streamReader2.skipElement();
		}

		return result;
	}
	
	/**
	 * Reads one fs of type morph with a state machine over start and end tags, writing orth, the
	 * disambiguation report and the list of TEIMorphLex interpretations into result. For another
	 * type or a null result it returns at once, leaving the reader on the fs start tag; otherwise
	 * it consumes events through the closing tag of that structure, so the caller resumes after
	 * it.
	 */
	private void getMorphoInfo(XMLStreamReader2 sr, TEIMorphoSegmentGroup result) throws XMLStreamException {
		
		String type = sr.getAttributeValue("", "type");

		if (type.equals("morph") && result != null) {

			List<TEIMorphLex> interps = new ArrayList<TEIMorphLex>();
			TEIMorphLex interpretation = null;
			State state = State.OUTSIDE;

			// Start tags choose a state from the f name or the nested fs type; getElementText
			// consumes the string's end tag, and end tags of f and fs step back out, so OUTSIDE is
			// reached again only when a top-level feature closes.
			while ( sr.hasNext() ) {

				int event = sr.next();

				if (event == XMLStreamConstants.START_ELEMENT) {
					
					QName name = sr.getName();
					String local = name.getLocalPart();
					
					switch (state) {
					
					case OUTSIDE:
						if ("f".equals(local)) {
							String fname = sr.getAttributeValue("", "name");
							if (fname.equals("orth"))
								state = State.ORTH;
							else if (fname.equals("interps"))
								state = State.INTERPS;
							else if (fname.equals("disamb"))
								state = State.DISAMB;
						}
						break;
						
					case ORTH:
						if ("string".equals(local)) {
							result.orth = sr.getElementText();
							state = State.OUTSIDE;
						}
						break;
						
					case INTERPS:
						if ("fs".equals(local)) {
							String fstype = sr.getAttributeValue("", "type");
							if (fstype.equals("lex")) {
								state = State.INTERPS_LEX;
								String id = sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
								interpretation = new TEIMorphLex(id);
							}
						}
						break;
					
					case INTERPS_LEX:
						if ("f".equals(local)) {
							String fname = sr.getAttributeValue("", "name");
							if (fname.equals("base"))
								state = State.INTERPS_LEX_BASE;
							else if (fname.equals("ctag"))
								state = State.INTERPS_LEX_CTAG;
							else if (fname.equals("msd"))
								state = State.INTERPS_LEX_MSD;
						}
						break;
					
					case INTERPS_LEX_BASE:
						if ("string".equals(local)) {
							interpretation.base = sr.getElementText();
							state = State.INTERPS_LEX;
						}
						break;
					
					case INTERPS_LEX_CTAG:
						if ("symbol".equals(local)) {
							interpretation.ctag = sr.getAttributeValue("", "value");
							state = State.INTERPS_LEX;
						}
						break;
					
					case INTERPS_LEX_MSD:
						// Stays in INTERPS_LEX_MSD so every symbol under one msd feature is
						// recorded, keyed by its xml:id; only the end of the f leaves it.
						if ("symbol".equals(local)) {
							String id = sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
							String value = sr.getAttributeValue("", "value");
							interpretation.msd.put(id, value);
						}
						break;
					
					case DISAMB:
						if ("fs".equals(local)) {
							if (sr.getAttributeValue("", "type").equals("tool_report"))
								state = State.DISAMB_TOOL_REPORT;
						}
						break;
					
					case DISAMB_TOOL_REPORT:
						if ("f".equals(local)) {
							String fname = sr.getAttributeValue("", "name");
							if (fname.equals("tool"))
								state = State.DISAMB_TOOL;
							else if (fname.equals("date"))
								state = State.DISAMB_DATE;
							else if (fname.equals("resp"))
								state = State.DISAMB_RESP;
							else if (fname.equals("choice")) {
								// Drops the first character of fVal: "#c2" becomes "c2".
								String choice = sr.getAttributeValue("", "fVal");
								result.disambChoice = choice.substring(1);
							}
						}
						break;
					
					case DISAMB_TOOL:
						if ("string".equals(local)) {
							result.disambTool = sr.getElementText();
							state = State.DISAMB_TOOL_REPORT;
						}
						break;
					
					case DISAMB_DATE:
						if ("string".equals(local)) {
							result.disambDate = sr.getElementText();
							state = State.DISAMB_TOOL_REPORT;
						}
						break;
					
					case DISAMB_RESP:
						if ("string".equals(local)) {
							result.disambResp = sr.getElementText();
							state = State.DISAMB_TOOL_REPORT;
						}
						break;
					}
				}
				else if (event == XMLStreamConstants.END_ELEMENT) {
					
					QName name = sr.getName();
					String local = name.getLocalPart();

					switch (state) {
					
					case OUTSIDE:
						if (local.equals("fs")) {
							break;
						}
						break;

					case INTERPS:
						if (local.equals("f"))
							state = State.OUTSIDE;
						break;

					case INTERPS_LEX:
						if (local.equals("fs")) {
							// A lex fs is added only at its end tag, after base, ctag and msd have
							// been read.
							interps.add(interpretation);
							state = State.INTERPS;
						}
						break;

					case INTERPS_LEX_MSD:
						if (local.equals("f"))
							state = State.INTERPS_LEX;
						break;

					case DISAMB:
						if (local.equals("f"))
							state = State.OUTSIDE;
						break;

					case DISAMB_TOOL_REPORT:
						// Closing the tool_report goes back to DISAMB, not OUTSIDE, so this end
						// tag does not trigger the loop exit below.
						if (local.equals("fs"))
							state = State.DISAMB;
						break;
					}

					// the closing tag of the outer "morph" feature structure ends the word
					if (state == State.OUTSIDE && local.equals("fs"))
						break;
				}
			}

			// Set even when no lex structure was found, giving an empty list.
			result.setInterps(interps);
		}
	}

	/**
	 * The INTERPS_LEX_* and DISAMB_* states mark which field a nested string or symbol belongs to.
	 */
	private static enum State { OUTSIDE, ORTH, INTERPS, INTERPS_LEX, INTERPS_LEX_BASE, INTERPS_LEX_CTAG, INTERPS_LEX_MSD,
								DISAMB, DISAMB_TOOL_REPORT, DISAMB_TOOL, DISAMB_DATE, DISAMB_RESP }
}
