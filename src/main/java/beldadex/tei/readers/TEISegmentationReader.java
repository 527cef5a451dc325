/*
 * Reads segmentation data from a TEI XML document with StAX stream readers and turns it into
 * segment objects, sentence segment groups and block counts. Each scan walks seg, s and p start
 * elements, skips any seg whose rejected attribute in the nkjp namespace is "true", and takes a
 * segment's orthographic form from the last XML comment seen before it. The four id-based lookups
 * each own a stream and some saved context. When a request asks for the item the previous call
 * stopped on, the stream carries on from there instead of reopening the file, so walking a text in
 * order avoids rescanning from the start. Segments are built through createSegment, which hands
 * back one shared object per id when caching is on. close clears all saved context, streams and
 * cache.
 */
package beldadex.tei.readers;

import beldadex.tei.TEICorpusText;
import beldadex.tei.TEISegment;
import beldadex.tei.TEISegmentGroup;
import beldadex.tei.TEISentenceSegmentGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamReader2;

/**
 * Klasa reprezentująca obiekt pobierający dane segmentacji ze skorelowanego
 * dokumentu TEI.
 */
public class TEISegmentationReader extends TEIReader{

	
	/**
	 * Metoda tworząca segmenty z danych pozyskanych z dokumentu.
	 * @param segmentId id segmentu.
	 * @param corpusText referencja do obiektu do korpusowego tekstu reprezentowanego jako segment.
	 * @param nextSegmentId id następnego segmentu.
	 * @param prevSegmentId id poprzedniego segmentu.
	 * @param textBlockId id bloku tekstu.
	 * @param sentenceId id segmentu reprezentującego zdanie.
	 * @param startIdx indeks znakowy początku segmentu w bloku tekstu w pliku textOrth.
	 * @param endIdx indeks znakowy końca segmentu w bloku tęskstu w pliku textOrth.
	 * @param segmentPosition pozycja względna segmentu w bloku tekstu.
	 * @param pId id paragrafu zawierającego segment.
	 * @param resultOrth ortograficzna forma segmentu.
	 * @return obiekt klasy TEISegment, utworzony z pozyskanych danych.
	 */
	public TEISegment createSegment(String segmentId, TEICorpusText corpusText, String nextSegmentId, String prevSegmentId,
			String textBlockId, String sentenceId, int startIdx, int endIdx, int segmentPosition, String pId, String resultOrth) {
		// The comment text captured before the seg is trimmed here, before the cache is consulted,
		// so cached and uncached segments hold the same trimmed form.
		resultOrth = resultOrth.trim();
		if(cached) {
			TEISegment segment=null;
			// On a cache hit the stored object is returned and the arguments of this call are
			// discarded, so the first segment built for an id is the one every later caller gets.
			if((segment=segmentCacheId.get(segmentId))==null) {
				segment = new TEISegment(segmentId, corpusText, nextSegmentId, prevSegmentId, textBlockId, sentenceId, startIdx, endIdx, segmentPosition, pId, resultOrth);
				segmentCacheId.put(segmentId, segment);
			} 
			return segment;
		} else {
			return new TEISegment(segmentId, corpusText, nextSegmentId, prevSegmentId, textBlockId, sentenceId, startIdx, endIdx, segmentPosition, pId, resultOrth);
		}
	}
	
	/**
	 * Metoda pozyskująca pierwszy segment w tekście.
	 * @return pierwszy segment w tekście.
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public TEISegment getFirstSegmentItText() throws XMLStreamException, IOException {
		// This always opens a fresh stream, closed before returning, so it does not disturb the
		// reusable streams used by the id-based lookups.
		XMLStreamReader2 sr = createStreamReader();
		// The result variables freeze the first accepted seg, while the current variables follow
		// the most recent s, p and comment as the scan moves forward.
		int resultStartIdx=0, resultEndIdx=0, resultSegmentPosition=0;
		String resultSegmentId=null, resultNextSegmentId=null, resultSentenceId=null, resultPrevSegmentId=null, resultTextBlockId=null, resultPId=null;
		String resultOrth=null;
		boolean found=false;
		String currentSegmentId=null, currentSentenceId=null, currentTextBlockId=null, currentPId=null;
		String prevSegmentId=null;
		String currentComment=null;
		while(sr.hasNext()) {
			int event = sr.next();
			if(event == XMLStreamConstants.COMMENT) {
				currentComment=sr.getText();
				continue;
			}
			else if(event != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			QName name = sr.getName();
			String local = name.getLocalPart();
			if("seg".equals(local)) {
				// A rejected seg is skipped entirely: it is not recorded as previous, and the
				// comment before it stays pending for the next seg.
				String rejected = sr.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
				if(rejected!=null && rejected.equals("true")) {
					continue;
				}
				currentSegmentId=sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				String corresp=sr.getAttributeValue(null, "corresp");
				// The corresp value is split on parentheses and commas, so for example
				// "x(b1,10,4)" becomes ["x","b1","10","4"]: index 1 is the block id, 2 the start
				// offset and 3 the length. With three or fewer parts no block is known.
				String [] chopped=corresp.split("[(,)]");
				if (chopped.length>3) { // jezeli od poczatku ma numerki
					currentTextBlockId = chopped[1];
				} else {
					currentTextBlockId = ""; // jeszcze nie wiadomo
				}
				// After the first seg is taken, the next accepted seg only supplies the
				// next-segment id and the scan stops.
				if(found) {
					resultNextSegmentId=currentSegmentId;
					break;
				} else {
					found=true;
					resultOrth = currentComment;
					resultSegmentId=currentSegmentId;
					resultSentenceId=currentSentenceId;
					resultPrevSegmentId=prevSegmentId;
					resultTextBlockId=currentTextBlockId;
					resultPId=currentPId;
					resultSegmentPosition=0;
					if (chopped.length>3) { // jezeli od poczatku ma numerki
						resultStartIdx = Integer.parseInt(chopped[2]);
						// The end offset is start plus length, so 10 and 4 give 14. A seg without
						// numbers keeps both offsets at 0.
						resultEndIdx = resultStartIdx + Integer.parseInt(chopped[3]);
					}
					prevSegmentId=currentSegmentId;
				}
			} else if("s".equals(local)) {
				currentSentenceId=sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			} else if("p".equals(local)) {
				currentPId=sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			}
			
		}
		TEISegment result=null;
		if(found) {
			result=createSegment(resultSegmentId, corpusText, resultNextSegmentId, resultPrevSegmentId, resultTextBlockId, resultSentenceId, resultStartIdx, resultEndIdx, resultSegmentPosition, resultPId, resultOrth);
		}
		sr.close();
		return result;
	}

	/**
	 * Context saved by getSegmentById after a successful lookup, so that the next call can resume
	 * on the following seg with the same sentence, paragraph and pending comment.
	 */
	private String currentComment1=null;
	private String currentSentenceId1=null;
	private String currentPId1=null;
	private TEISegment currentSegment1=null;
	private XMLStreamReader2 sr1;
	/**
	 * Returns true without touching sr1 when the requested id is the next id of the last found
	 * segment, because the previous scan broke while sitting on that seg's start element. Any
	 * other id closes sr1, opens a fresh stream from the start of the file and returns false.
	 */
	private boolean setStreamReader1(String segmentId) throws XMLStreamException, IOException {
		if(currentSegment1 != null && segmentId.equals(currentSegment1.getNextSegmentId())) {
			return true;
		} else {
			if(sr1!=null) sr1.close();
			sr1=createStreamReader();
		}
		return false;
	}
	
	/**
	 * Gettery returnujące obiekt klasy TEISegment, reprezentujący segment korpusu o zadanym id.
	 * @param segmentId id segmentu
	 * @return segment o zadanym id lub {@code null}, gdy nie został znaleziony
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public TEISegment getSegmentById(String segmentId) throws XMLStreamException, IOException {
		// A cache hit skips the stream and leaves the resume context as it was.
		if(cached && segmentCacheId.containsKey(segmentId)) {
			return segmentCacheId.get(segmentId);
		}
		boolean oldStream = setStreamReader1(segmentId);
		int resultStartIdx=0, resultEndIdx=0, resultSegmentPosition=0;
		String resultSegmentId=null, resultNextSegmentId=null, resultSentenceId=null, resultPrevSegmentId=null, resultTextBlockId=null, resultPId=null;
		String resultOrth=null;
		boolean found=false;
		int currentSegmentPosition=-1;
		String currentSegmentId=null, currentSentenceId=null, currentTextBlockId=null, currentPId=null;
		String prevSegmentId=null;
		String currentComment=null; 
		// The oldStream flag keeps the loop running for one pass without calling next, so the
		// element the reader already stands on is processed first.
		while(sr1.hasNext()||oldStream) {
			int event=0;
			if(!oldStream) {
				event = sr1.next();
			}
			// While resuming, event stays 0 and this skip is bypassed on purpose.
			if(event != XMLStreamConstants.START_ELEMENT && !oldStream) {
				if(event == XMLStreamConstants.COMMENT) {
					currentComment=sr1.getText();
				}
				continue;
			}
			// On resume the context comes from the previous result: its position and block id let
			// counting continue in the same block, and its id becomes the previous id. For
			// example, if the last segment was position 3 of b1 and the next seg is also in b1, it
			// gets position 4.
			if(oldStream == true) {
				oldStream = false;
				currentSegmentPosition=currentSegment1.getSegmentPosition();
				currentSegmentId=currentSegment1.getNextSegmentId();
				currentSentenceId=currentSentenceId1;
				currentPId=currentPId1;
				currentComment=currentComment1;
				currentTextBlockId=currentSegment1.getTextBlockId();
				prevSegmentId=currentSegment1.getId();
			}
			QName name = sr1.getName();
			String local = name.getLocalPart();
			if("seg".equals(local)) {
				String rejected = sr1.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
				if(rejected!=null && rejected.equals("true")) {
					continue;
				}
				currentSegmentId=sr1.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				// The seg after the match only gives the next id. Breaking here leaves the reader
				// on that seg, which is what setStreamReader1 relies on for the next call.
				if(found) {
					resultNextSegmentId=currentSegmentId;
					break;
				}
				String corresp=sr1.getAttributeValue(null, "corresp");
				String [] chopped=corresp.split("[(,)]");
				String textBlockId="";
				if (chopped.length>3) { // jezeli od poczatku ma numerki
					textBlockId = chopped[1];
				}
				// Positions count consecutive accepted segs that share a block id and restart at 0
				// when it changes. For segs in b1, b1, b2 this gives 0, 1, 0. Segs without numbers
				// all share the block id "".
				if(textBlockId.equals(currentTextBlockId)) {
					currentSegmentPosition++;
				} else {
					currentTextBlockId = textBlockId;
					currentSegmentPosition = 0;
				}
				
				if(currentSegmentId.equals(segmentId)) {
					found=true;
					resultOrth = currentComment;
					resultSegmentId=currentSegmentId;
					resultSentenceId=currentSentenceId;
					resultPrevSegmentId=prevSegmentId;
					resultTextBlockId=currentTextBlockId;
					resultPId=currentPId;
					resultSegmentPosition=currentSegmentPosition;
					if (chopped.length>3) { 
						resultStartIdx = Integer.parseInt(chopped[2]);
						resultEndIdx = resultStartIdx + Integer.parseInt(chopped[3]);
					}
				} else {
					// The previous id advances only past segs that are not the target, so it ends
					// as the seg just before the match.
					prevSegmentId=currentSegmentId;
				}
			} else if("s".equals(local)) {
				currentSentenceId=sr1.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			} else if("p".equals(local)) {
				currentPId=sr1.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			}
		}
		
		TEISegment result=null;
		if(found) {
			result=createSegment(resultSegmentId, corpusText, resultNextSegmentId, resultPrevSegmentId, resultTextBlockId, resultSentenceId, resultStartIdx, resultEndIdx, resultSegmentPosition, resultPId, resultOrth);
			// The context at the moment the next seg was reached is saved for resumption. A miss
			// clears currentSegment1, which forces a fresh stream on the next call.
			currentComment1=currentComment;
			currentSegment1=result;
			currentSentenceId1=currentSentenceId;
			currentPId1=currentPId;
		} else {
			currentSegment1=null;
		}
		return result;
	}
	
	/**
	 * Metoda pozyskująca grupę segmentów reprezentującą pierwsze zdanie. 
	 * @return grupa segmentów pierwszego zdania
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public TEISegmentGroup getFirstSentenceSegmentGroup() throws XMLStreamException, IOException { 
		// Collects the ids of accepted segs between the first s element and the second. The second
		// s supplies the next group id, and the previous id is null because nothing comes before
		// the first sentence.
		XMLStreamReader2 sr = createStreamReader();

		boolean start=false;
		String currentSegmentId=null;
		List<String> segmentIdList=new ArrayList<String>();
		String resultId=null;
		String nextSentId=null;
		while(sr.hasNext()) {
			int event = sr.next();
			if(event != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			QName name = sr.getName();
			String local = name.getLocalPart();
			if("s".equals(local)) {
				String sentenceId=sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				if(start) {
					nextSentId=sentenceId;
					break;
				} else {
					resultId=sentenceId;
					start=true;
				}
				continue;
			} 
			// Elements before the first s, including segs, are ignored.
			if(!start) {
				continue;
			} else if("seg".equals(local)) {
				String rejected = sr.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
				if(rejected!=null && rejected.equals("true")) {
					continue;
				}
				currentSegmentId=sr.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				segmentIdList.add(currentSegmentId);
			}
		}
		TEISentenceSegmentGroup result=null;
		// Without any s element the result is null.
		if(resultId!=null) {
			result = new TEISentenceSegmentGroup(resultId, segmentIdList, nextSentId, null, corpusText);
		}
		sr.close();
		return result;
	}
	
	/**
	 * The last group returned by getSentenceSegmentGroupById. Its nextGroupId shows whether sr2 is
	 * already standing on the requested s element.
	 */
	private TEISentenceSegmentGroup currentSentence2=null;
	private XMLStreamReader2 sr2;

	private boolean setStreamReader2(String groupId) throws XMLStreamException, IOException {
		// Resumes only when the requested id equals the following sentence id of the last group,
		// because that group's scan broke on this s element.
		if(currentSentence2 != null && groupId.equals(currentSentence2.nextGroupId)) {
			return true;
		} else {
			if(sr2!=null) sr2.close();
			sr2=createStreamReader();
		}
		return false;
	}
	
	/**
	 * Getter pozyskujący grupę segmentów reprezentującą zdanie o zadanym id.
	 * @param sentenceGroupId id zdania
	 * @return Grupa segmentów reprezentujących zdanie
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public TEISentenceSegmentGroup getSentenceSegmentGroupById(String sentenceGroupId) throws XMLStreamException, IOException { 
		boolean oldStream = setStreamReader2(sentenceGroupId);
		boolean start=false;
		String currentSegmentId=null;
		List<String> segmentIdList=new ArrayList<String>();
		String nextSentId=null;
		String prevSentId=null;
		TEISentenceSegmentGroup result=null;
		while(sr2.hasNext()||oldStream) {
			int event=0;
			if(!oldStream) {
				event = sr2.next();
			}
			if(event != XMLStreamConstants.START_ELEMENT && !oldStream) {
				continue;
			}
			// On resume the reader is on the requested s. The previous group's id becomes
			// prevSentId, and the s branch below then matches the id and starts collecting.
			if(oldStream==true) {
				oldStream=false;
				prevSentId=currentSentence2.getId();
			}
			QName name = sr2.getName();
			String local = name.getLocalPart();
			if("s".equals(local)) {
				if(start) {
					nextSentId=sr2.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
					break;
				} else {
					String sentenceId=sr2.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
					if(sentenceGroupId.equals(sentenceId)) { 
						start=true;
					} else {
						// Tracks the last sentence seen before the target, which becomes the
						// previous id when no resume took place.
						prevSentId=sentenceId;
					}
				}
				continue;
			} 
			if(!start) {
				continue;
			} else if("seg".equals(local)) {
				String rejected = sr2.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
				if(rejected!=null && rejected.equals("true")) {
					continue;
				}
				currentSegmentId=sr2.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				segmentIdList.add(currentSegmentId);
			}
		}
		
		// A sentence that is never found returns null and drops the resume state, so the next call
		// reopens the stream.
		if(start) {
			result = new TEISentenceSegmentGroup(sentenceGroupId, segmentIdList, nextSentId, prevSentId, corpusText);
			currentSentence2=result;
		} else {
			currentSentence2=null;
		}
		return result;
	}
	
	/**
	 * Block id of the seg that ended the previous count. getBlockSize resumes on sr3 only when
	 * asked for exactly that block.
	 */
	private String currentTextBlockId3=null;
	private XMLStreamReader2 sr3;
	private boolean setStreamReader3(String blockId) throws XMLStreamException, IOException {
		if(currentTextBlockId3 != null && currentTextBlockId3.equals(blockId)) {
			return true;
		} else {
			if(sr3!=null) sr3.close();
			sr3=createStreamReader();
		}
		return false;
	}
	
	/**
	 * Counts the accepted segs whose corresp names the given block. Segs before the block are
	 * skipped. If the block never appears, the whole file is read and 0 is returned.
	 */
	public int getBlockSize(String blockId) throws XMLStreamException, IOException {
		boolean oldStream = setStreamReader3(blockId);
		// Cleared at once, so that resumption is possible only if this call again stops on the
		// first seg of another numbered block.
		currentTextBlockId3=null;
		int foundSegments=0;
		while(sr3.hasNext()||oldStream) {
			int event=0;
			if(!oldStream) {
				event = sr3.next();
			}
			if(event != XMLStreamConstants.START_ELEMENT && !oldStream) {
				continue;
			}

			if(oldStream) {
				oldStream=false;
			}
			QName name = sr3.getName();
			String local = name.getLocalPart();
			// Only seg elements matter for counting. On resume the current element is the boundary
			// seg, so it is counted as the first one.
			if(!"seg".equals(local)) {
				continue;
			}
			String rejected = sr3.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
			if(rejected!=null && rejected.equals("true")) {
				continue;
			} 
			
			String corresp=sr3.getAttributeValue(null, "corresp");
			String [] chopped=corresp.split("[(,)]");
			// Counting is by the block id in the corresp value. Segs before the block are
			// skipped, and the first non-matching seg after a match ends the count.
			if(chopped.length>3 && chopped[1].equals(blockId)) {
				foundSegments++;
			} else if(foundSegments>0) {
				if (chopped.length>3) { // jezeli od poczatku ma numerki
					currentTextBlockId3 = chopped[1];
				}
				break;
			}
		}
		return foundSegments;
	}

	/**
	 * Context at the seg where getFirstSegmentInBlock last stopped, which is the first seg of a
	 * different block, kept so that the next call for that block can resume there.
	 */
	private String currentTextBlockId4=null;
	private String currentSentenceId4=null;
	private String currentPId4=null;
	private String currentSegmentId4=null;
	private String prevSegmentId4=null;
	private String currentComment4=null;
	private XMLStreamReader2 sr4=null;

	private boolean setStreamReader4(String blockId) throws XMLStreamException, IOException {
		if(currentTextBlockId4 != null && currentTextBlockId4.equals(blockId)) {
			return true;
		} else {
			if(sr4!=null) sr4.close();
			sr4=createStreamReader();
		}
		return false;
	}

	public TEISegment getFirstSegmentInBlock(String blockId) throws XMLStreamException, IOException {
		boolean oldStream = setStreamReader4(blockId);
		// Cleared before scanning, so that only a scan that stops at another block boundary allows
		// a later resume.
		currentTextBlockId4 = null;
		int resultStartIdx=0, resultEndIdx=0, resultSegmentPosition=0;
		String resultSegmentId=null, resultNextSegmentId=null, resultSentenceId=null, resultPrevSegmentId=null, resultTextBlockId=null, resultPId=null;
		String resultOrth=null;
		boolean found=false;
		String currentSegmentId=null, currentSentenceId=null, currentTextBlockId=null, currentPId=null;
		String prevSegmentId=null;
		String currentComment=null;
		while(sr4.hasNext()||oldStream) {
			int event=0;
			if(!oldStream) {
				event = sr4.next();
			}
			if(event != XMLStreamConstants.START_ELEMENT && !oldStream) {
				if(event == XMLStreamConstants.COMMENT) {
					currentComment=sr4.getText();
				}
				continue;
			}
			// On resume the reader stands on the first seg of blockId, and the comment, sentence,
			// paragraph and previous id are restored to how they were just before that seg.
			if(oldStream==true) {
				oldStream=false;
				currentComment=currentComment4;
				currentSegmentId=currentSegmentId4;
				currentSentenceId=currentSentenceId4;
				currentPId=currentPId4;
				currentTextBlockId=blockId;
				prevSegmentId=prevSegmentId4;
			} 
			QName name = sr4.getName();
			String local = name.getLocalPart();
			if("seg".equals(local)) {
				String rejected = sr4.getAttributeValue("http://www.nkjp.pl/ns/1.0", "rejected");
				if(rejected!=null && rejected.equals("true")) {
					continue;
				}
				currentSegmentId=sr4.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
				String corresp=sr4.getAttributeValue(null, "corresp");
				String [] chopped=corresp.split("[(,)]");
				if (chopped.length>3) { // jezeli od poczatku ma numerki
					currentTextBlockId = chopped[1];
				} else {
					currentTextBlockId = ""; // jeszcze nie wiadomo
				}
				
				if(!found) {
					if(blockId.equals(currentTextBlockId)) {
						found = true;
						resultOrth = currentComment;
						resultPId=currentPId;
						resultSegmentId=currentSegmentId;
						resultSentenceId=currentSentenceId;
						resultPrevSegmentId=prevSegmentId;
						resultTextBlockId=currentTextBlockId;
						resultSegmentPosition=0;
						if (chopped.length>3) { 
							resultStartIdx = Integer.parseInt(chopped[2]);
							resultEndIdx = resultStartIdx + Integer.parseInt(chopped[3]);
						}
					}
				} else {
					// The first accepted seg after the match becomes the next id. The scan then
					// goes on to the end of the block so that the boundary context can be saved.
					if(resultNextSegmentId == null) {
						resultNextSegmentId=currentSegmentId;
					}
					// The first seg from another block, including one with no numbers and
					// therefore block id "", ends the scan. Its context is saved for the next
					// call.
					if(!(currentTextBlockId.equals(blockId))) {
						prevSegmentId4=prevSegmentId;
						currentSegmentId4=currentSegmentId;
						currentSentenceId4=currentSentenceId;
						currentTextBlockId4=currentTextBlockId;
						currentPId4=currentPId;
						currentComment4=currentComment;
						break;
					}
				}
				// Runs for every accepted seg, including the match, so it always holds the seg
				// just before the one being read.
				prevSegmentId=currentSegmentId;
			} else if("s".equals(local)) {
				currentSentenceId=sr4.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			} else if("p".equals(local)) {
				currentPId=sr4.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
			}
		}
		
		// If the block is the last in the file, the loop runs to the end and currentTextBlockId4
		// stays null. The stream is left open for reuse rather than closed.
		TEISegment result=null;
		if(found) {
			result=createSegment(resultSegmentId, corpusText, resultNextSegmentId, resultPrevSegmentId, resultTextBlockId, resultSentenceId, resultStartIdx, resultEndIdx, resultSegmentPosition, resultPId, resultOrth);
		}
		return result;
	}
	
	/**
	 * Resetting the saved context, as well as closing the streams, prevents a later lookup from
	 * trying to resume on a stream that no longer exists. The cache is emptied and dropped before
	 * the base class closes its own resources.
	 */
	@Override
	public void close() throws XMLStreamException, IOException {
		currentComment1 = null;
	    currentComment4 = null;
	    currentSegment1 = null;
	    currentSegmentId4 = null;
	    currentSentence2 = null;
	    currentSentenceId1 = null;
	    currentSentenceId4 = null;
	    currentTextBlockId3 = null;
	    currentTextBlockId4 = null;
	    prevSegmentId4 = null;
	    if(segmentCacheId!=null) {
	    	segmentCacheId.clear();
	    	segmentCacheId=null;
	    }
		if(sr1!=null) {
			sr1.close();
			sr1=null;
		}
		if(sr2!=null) {
			sr2.close();
			sr2=null;
		}
		if(sr3!=null) {
			sr3.close();
			sr3=null;
		}
		if(sr4!=null) {
			sr4.close();
			sr4=null;
		}
		super.close();
	}
	
	/**
	 * Maps segment ids to built segments. It stays null when caching is off.
	 */
	private Map<String, TEISegment> segmentCacheId;
	protected TEISegmentationReader(String fileName, TEICorpusText corpusText) {
		super(fileName, corpusText);
		// Without cacheMaxItems the map grows without bound. Otherwise an anonymous subclass caps
		// it.
		if(cached) {
			if(cacheMaxItems==null) {
				segmentCacheId = new LinkedHashMap<String, TEISegment>();
			} else {
				segmentCacheId = new LinkedHashMap<String, TEISegment>() {
					
					private static final long serialVersionUID = -6839392540762832442L;

					@Override
					protected boolean removeEldestEntry(Map.Entry<String, TEISegment> eldest) {
						// LinkedHashMap calls this after each put. Because the map keeps insertion
						// order, the oldest inserted id is evicted once the size passes the limit.
						// For example, with a limit of 2, the third put removes the first entry.
						if(size() > cacheMaxItems) {
							
							return true;
						}
						return false;
					}
				};
			}
		}
	}
}
