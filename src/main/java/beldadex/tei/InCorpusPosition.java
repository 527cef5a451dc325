/*
 * Cursor over every sense group in a corpus, taking the texts in the order of getCorpusTextIds.
 * getNext steps along the current text's chain of groups. When that chain ends, nextText closes
 * the text and opens the next one that has a first sense group, recursing past texts that have
 * none.
 */
package beldadex.tei;

import beldadex.Corpus;

class InCorpusPosition {
	
	Corpus corpus;
	String textId;
	TEICorpusText text;
	TEISenseSegmentGroup ssgroup;
	
	/**
	 * Index into getCorpusTextIds of the next text to open; it only grows, so the cursor never
	 * rewinds.
	 */
	int textNumber =0;


	public InCorpusPosition(Corpus corpus) {
		this.corpus = corpus;
		textId=null;
		ssgroup=null;
		text=null;
	}

	public TEISenseSegmentGroup getNext() {
		// A null group means no text has been opened yet or the previous text's chain ran out.
		if (ssgroup==null){
			if (!nextText())
				return null;
		} else {
			ssgroup=ssgroup.getNext();
			if (ssgroup==null)
				if(!nextText())
					return null;
		}
		return ssgroup;
	}
	
	private boolean getFirstGroupInText(){
		TEISegmentGroup sg = null;
		try {
			// A reader failure is only printed, so that text counts as having no sense groups and
			// is skipped.
			sg = text.getFirstSegmentGroup(TEISenseSegmentGroup.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if((ssgroup=(TEISenseSegmentGroup)sg)!=null) {
			return true;
		}
		return false;
	}
	
	private boolean nextText(){
		
		if (text != null)
			text.closeCorpusText();
		text = null;
		// Once every text is used, the last one is closed and this stays false, so getNext keeps
		// returning null.
		if (textNumber>= corpus.getCorpusTextIds().size()) return false;
		textId = corpus.getCorpusTextIds().get(textNumber);
		text =(TEICorpusText) corpus.getCorpusText(textId);
		textNumber++;
		if (!getFirstGroupInText())
			return nextText(); 
		return true;
	}
}
