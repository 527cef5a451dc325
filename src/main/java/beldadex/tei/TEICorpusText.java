/*
 * Reads the blocks of a TEI text (ab, p and u elements) lazily from a StAX event stream and caches
 * them in blockList in document order. getNextTextBlock serves cached blocks by blockIterator;
 * otherwise it parses until the next block or div start, keeping that event in eventBuffer for the
 * following call, and marks whether adjacent blocks are related. hasNextTextBlock and getTextBlock
 * move the shared cursor and then restore it. Segment groups come from the TEIReader readers for
 * this text's files, and closeCorpusText releases those readers and the parser.
 */
package beldadex.tei;

import beldadex.Corpus;
import beldadex.CorpusText;
import beldadex.MorphoSegmentGroup;
import beldadex.SegmentGroup;
import beldadex.SenseSegmentGroup;
import beldadex.SentenceSegmentGroup;
import beldadex.tei.readers.TEIMorphoReader;
import beldadex.tei.readers.TEIReader;
import beldadex.tei.readers.TEISegmentationReader;
import beldadex.tei.readers.TEISenseReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class TEICorpusText implements CorpusText {
	private TEICorpus corpus;
	private String textId;
	/**
	 * Directory of the text; the four file paths below are fixed names inside it.
	 */
	private String path;
	/**
	 * Index of the next block to return; it never exceeds blockList.size(), because it advances
	 * only through the cache or when a new block is appended.
	 */
	private int blockIterator = 0;
	/**
	 * Stays at MAX_VALUE until the event stream is used up, and then holds the final number of
	 * blocks, so further calls return null at once.
	 */
	private int blockCount = Integer.MAX_VALUE;
	
	public TEICorpusText (TEICorpus corpus, String textId, String path){
		this.corpus=corpus;
		this.textId=textId;
		this.path=path;
	}
	
	/**
	 * The index of each block in this list equals its position, which lets getTextBlock answer
	 * cached positions directly.
	 */
	protected List<TEITextBlock> blockList = new ArrayList<TEITextBlock>();
	
	@Override
	public TEITextBlock getFirstTextBlock() {
		blockIterator = 0;
		return getNextTextBlock();
	}	
		
	/**
	 * Created on the first call that needs to parse beyond the cache, and reused by later calls so
	 * parsing resumes where it stopped.
	 */
	XMLEventReader eventReader = null;
	/**
	 * The start element of the next block or div, already read from the stream but not yet
	 * handled.
	 */
	XMLEvent eventBuffer = null;
		
	@Override
	public TEITextBlock getNextTextBlock() {

		if (blockIterator >= blockCount)
			return null;

		// Example: with three blocks cached and blockIterator 1, this returns blockList.get(1)
		// without touching the parser.
		if (blockIterator < blockList.size()) {
			TEITextBlock textBlock = blockList.get(blockIterator);
			blockIterator++;
			return textBlock;

		}
	
		if (eventReader == null) {
			try {
				TEIReader teiReader = TEIReader.getTEITextReader(this);
				eventReader = teiReader.createEventReader();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		TEITextBlock textBlock = null;
		// Starts true and turns false only when a div start comes before this call's block opens.
		boolean prevRelated = true;
		
		try {	
			
			// True from a block's start tag until its first character event or end tag, so that
			// only the first character event sets filePosition.
			boolean blockOpened = false;
			while (eventBuffer!=null || eventReader.hasNext()) {
				
				XMLEvent event = null;
				
				// an event held back from the previous call is processed first
				if (eventBuffer!=null) {
					event = eventBuffer;
					eventBuffer = null;
				} else event = eventReader.nextEvent();
				
				if(event.isEndElement()) {
	            	EndElement element = (EndElement) event;	            	
	            	QName qName = element.getName();

	            	if ( qName.getLocalPart().equalsIgnoreCase("ab") ||
	            		qName.getLocalPart().equalsIgnoreCase("p") ||
	            		qName.getLocalPart().equalsIgnoreCase("u") ) {
	            		
	            		// Uses filePosition as the start point: the length runs from the block's
	            		// first character offset to this end tag.
	            		if (textBlock != null)
	            			textBlock.length = element.getLocation().getCharacterOffset() - textBlock.filePosition;
	            		
	            		blockOpened = false;
	            	}
	            }
				
	            if(event.isStartElement()) {
	            	StartElement element = (StartElement) event;	            	
	            	QName qName = element.getName();
	            	
	            	// Example: for div, p A, p B, div, p C, the first call returns A with
	            	// nextRelated true, the second returns B with nextRelated false, and the third
	            	// reads the buffered div first, so C gets prevRelated false.
	            	if (qName.getLocalPart().equalsIgnoreCase("div")) {

		            	if (textBlock != null) {
	            			eventBuffer = element;
	            			textBlock.nextRelated=false;
	            			return textBlock;
	            		} else {
	            			prevRelated = false;
	            		}
	            	}
	            	
	            	if ( qName.getLocalPart().equalsIgnoreCase("ab") ||
	            		qName.getLocalPart().equalsIgnoreCase("p") ||
	            		qName.getLocalPart().equalsIgnoreCase("u") ) {
	            		
	            		blockOpened = true;
	            		
	            		// A second block start ends the current block, and the buffered start
	            		// becomes the block of the next call.
	            		if (textBlock != null) {
	            			eventBuffer = element;
	            			textBlock.nextRelated=true;
	            			return textBlock;
	            		} else {
		            		// The block ID is read from the xml:id attribute.
		            		QName attrName = new QName("http://www.w3.org/XML/1998/namespace", "id");
		                     
		            		textBlock = new TEITextBlock(this, element.getAttributeByName(attrName).getValue(),
		            				qName.getLocalPart(),0L, 0, prevRelated,false,blockIterator);
		            		
		            		// Advancing here keeps the cursor just past the new block, matching
		            		// what the cache path does.
		            		blockIterator++;
		            		blockList.add(textBlock);
	            		}
	            	}
	             }
		
			    if (event.isCharacters() && blockOpened) {
		    		if (textBlock != null) {
		    			Characters chars = (Characters) event;
		    			// Only the first character event inside the block sets this, so it is
		    			// the offset of the block's start.
		    			textBlock.filePosition = chars.getLocation().getCharacterOffset();
		    			blockOpened = false;
		    		}
		    	}
		    }
				
			// The stream is used up, so every block is in blockList; the return value is the last
			// block parsed, or null if none remained.
			blockCount = blockList.size();
			eventReader.close();			
		} catch (XMLStreamException e) {
			// An XML error is only printed, and whatever block was built so far is returned.
			System.out.println(e);
		}

		return textBlock;
	}
	@Override
	public boolean hasNextTextBlock(){
		// Peeking may parse and cache a block, but the cursor is put back, so the next
		// getNextTextBlock returns that same block from the cache.
		int oldIterator = blockIterator;
		
 			TEITextBlock textBlock = getNextTextBlock();
		
		blockIterator = oldIterator;
		if(textBlock != null) return true;
		return false;
	}
	@Override
	public Corpus getCorpus() {

		return corpus;
	}
	@Override
	public void closeCorpusText() {

		try {
			// Releases the readers of this text's files as well as its own parser.
			TEIReader.closeTEIReader(getTextFilePath());
			TEIReader.closeTEIReader(getMorphoFilePath());
			TEIReader.closeTEIReader(getSegmentationFilePath());
			TEIReader.closeTEIReader(getSensesFilePath());
			if (eventReader!=null) eventReader.close();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Rewinds the cursor and end marker so the text can be parsed again.
		eventBuffer = null;
		
		if (blockList != null) blockList.clear();
		
		blockList = null;
		
		blockIterator = 0;
		blockCount = Integer.MAX_VALUE;
	}
	@Override
	public String getPath() {

		return path;
	}
	
	/**
	 * Example: a path of /data/t1 gives /data/t1/text.xml on a system that uses '/' as its
	 * separator.
	 */
	public String getTextFilePath() {

		return path + File.separator + "text.xml";
	}
	
	public String getSegmentationFilePath() {

		return path + File.separator + "ann_segmentation.xml";
	}
	
	public String getMorphoFilePath() {

		return path + File.separator + "ann_morphosyntax.xml";
	}
	
	public String getSensesFilePath() {

		return path + File.separator + "ann_senses.xml";
	}
	
	@Override
	public TEITextBlock getTextBlock(int position) {

		if (position<0) return null;

		if (position<blockList.size()) return blockList.get(position); 

		// The cursor is saved and restored at every exit, so random access does not disturb
		// sequential reading.
		int oldIterator = blockIterator;

		TEITextBlock textBlock = null;
		
		// Each call moves blockIterator by one, from at most blockList.size() up to position;
		// example: position 5 with blocks 0 and 1 cached parses blocks 2 to 4, and the call below
		// returns block 5.
		while(blockIterator!=position) {
			textBlock = getNextTextBlock();
			// no more blocks: the position is past the end of the text
			if (textBlock == null) {
				blockIterator = oldIterator;
				return null;
			}
		} 

		textBlock = getNextTextBlock();
		
		blockIterator = oldIterator;
		
		return textBlock;
		
	}
	
	/**
	 * Only textId takes part, so two texts with the same ID are equal whatever their corpus or
	 * path.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((textId == null) ? 0 : textId.hashCode());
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
		TEICorpusText other = (TEICorpusText) obj;
		if (textId == null) {
			if (other.textId != null)
				return false;
		} else if (!textId.equals(other.textId))
			return false;
		return true;
	}
	
	
	/**
	 * Either the interface or the TEI class selects the reader; any other type gives null.
	 */
	public TEISegmentGroup getFirstSegmentGroup(Class<? extends SegmentGroup> type) throws Exception {
		
		if (type.equals(SentenceSegmentGroup.class) || 
				type.equals(TEISentenceSegmentGroup.class)) {
			
			TEISegmentationReader reader = TEIReader.getTEISegmentationReader(this);
			
			return  reader.getFirstSentenceSegmentGroup();
			
		} else if (type.equals(SenseSegmentGroup.class) || 
				type.equals(TEISenseSegmentGroup.class)) {
			
			TEISenseReader reader = TEIReader.getTEISenseReader(this);
			
			return reader.getFirstSenseSegmentGroup();
		
		} else if (type.equals(MorphoSegmentGroup.class) || 
				type.equals(TEIMorphoSegmentGroup.class)) {
				
			TEIMorphoReader reader = TEIReader.getTEIMorphoReader(this);
			
			return reader.getFirstMorphoSegmentGroup();	
			
		} else return null;
	}
	
	/**
	 * The segmentation reader supplies the first segment of the text.
	 */
	@Override
	public TEISegment getFirstSegment() throws Exception {
		TEISegmentationReader reader = TEIReader.getTEISegmentationReader(this);
		return  reader.getFirstSegmentItText();
	}

}
