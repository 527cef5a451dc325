package beldadex.tei.readers;

import beldadex.tei.TEICorpusText;
import beldadex.tei.TEITextBlock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Klasa reprezentująca obiekt pobierający dane z dokumentu TEI, dedykowana dla danych z dokumentu {@code text.xml}.
 */
public class TEITextReader extends TEIReader {

	protected StringReader textOrthReader;
	protected String orthFileContents;
	
	
	protected TEITextReader(String fileName, TEICorpusText corpusText) {
		super(fileName, corpusText);
	}
	
	/**
	 * Metoda zamykająca zasoby, podobnie jak w przypadku metody {@linkplain TEIReader#close()},
	 * ta metoda zamyka jednak dodatkowo strumień przechowywujący tekst.
	 */
	@Override
	public void close() throws XMLStreamException, IOException {
		// Both the shared reader and the cached text are dropped, so the next use rereads the
		// file.
		if(textOrthReader!=null) {
			textOrthReader.close();
			textOrthReader=null;
		}
		orthFileContents=null;
		super.close();
	}
	
	/**
	 * Metoda zwraca strumień znakowy obsługujący odczyt tekstu ortograficznego z pamięci.
	 * Strumień tworzony jest przy pierwszym wywołaniu, a przy kolejnych wywołaniach
	 * zwracany jest ten sam obiekt, a nie tworzony od nowa.
	 * @return strumień do odczytu tekstu ortograficznego.
	 * @throws IOException 
	 */
	public StringReader getTextReaderForOrth() throws IOException {
		// A single reader is shared, so its read position carries over between callers.
		if(textOrthReader==null) {
			textOrthReader = createTextReaderForOrth();
		}
		return textOrthReader;
	}

	/**
	 * Metoda tworzy strumień znakowy obsługujący odczyt tekstu ortograficznego.
	 * Przy pierwszym wywołaniu całość tekstu zostaje umieszczona w ogólnym obiekcie, po czym strumień odczytu
	 * tworzony jest na jego bazie. Przy kolejnych wywołaniach wykorzystywana jest ta sama zawartość.
	 * @return strumień do odczytu tekstu ortograficznego.
	 * @throws IOException 
	 */
	public StringReader createTextReaderForOrth() throws IOException {
		if(orthFileContents==null) {
			// readLine drops line terminators. Offsets into this text therefore count characters
			// without line breaks.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line=null;
			StringBuilder buffer = new StringBuilder((int)file.length());
			try {
				while ((line = br.readLine()) != null) {
					buffer.append(line);
				}
			} finally {
				br.close();
			}
			orthFileContents=buffer.toString();
			orthFileContents=orthFileContents.replace("&quot;","\"");
			orthFileContents=orthFileContents.replace("&gt;",">");
			orthFileContents=orthFileContents.replace("&lt;","<");
			orthFileContents=orthFileContents.replace("&apos;","'");
			// &amp; last, so that an escaped entity is not decoded twice
			orthFileContents=orthFileContents.replace("&amp;","&");
		}
		// Each call gets its own reader over the same cached string.
		StringReader sr = new StringReader(orthFileContents);
		// StringReader ignores the mark limit, so reset() always returns to the start.
		sr.mark(0);
		return sr;
	}
	
	/**
	 * Metoda zwracająca obiekt klasy TEITextBlock, reprezentujący kontener bloków tekstowych korpusu, o zadanym id.
	 * @param textBlockId id bloku tekstowego.
	 * @return obiekt klasy TEITextBlock reprezentujący zadany blok tekstowy.
	 * @throws XMLStreamException
	 * @throws IOException 
	 */
	public TEITextBlock getTextBlockById(String textBlockId) throws XMLStreamException, IOException {
		XMLEventReader eventReader = createEventReader();
		// prevRelated is false when a div opens after the last earlier block. It is true when
		// another block precedes the match inside the same div.
		boolean prevRelated=true;
		int textBlockLength=0;
		int textBlockFilePosition=0;
		// The index counts ab, p and u blocks from 0, up to and including the match.
		int textBlockPosition=-1;
		boolean textBlockNextRelated=false;
		String textBlockType=null;
		boolean textBlockFound=false;
		try {
			boolean blockOpened=false;
			while(eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();
				if(event.isEndElement()) {
					EndElement element = (EndElement) event;
					QName qName = element.getName();
					if(qName.getLocalPart().equalsIgnoreCase("ab") || qName.getLocalPart().equalsIgnoreCase("p") || qName.getLocalPart().equalsIgnoreCase("u")) {
						if(textBlockFound) {
							// The length is the end tag's offset minus the offset of the first text
							// event in the block.
							textBlockLength=element.getLocation().getCharacterOffset() - textBlockFilePosition;
						}
						blockOpened=false;
					}
				}
				if(event.isStartElement()) {
					StartElement element= (StartElement) event;
					QName qName = element.getName();
					if(qName.getLocalPart().equalsIgnoreCase("div")) {
						if(textBlockFound) {
							// A div after the block ends the search. The next block is then
							// unrelated, and it stays false at the end of the document.
							textBlockNextRelated=false;
							break;
						} else {
							prevRelated=false;
						}
					}
					if(qName.getLocalPart().equalsIgnoreCase("ab") || qName.getLocalPart().equalsIgnoreCase("p") || qName.getLocalPart().equalsIgnoreCase("u")) {
						blockOpened=true;
						if(textBlockFound) {
							textBlockNextRelated=true;
							break;
						} else {
							QName attrName = new QName("http://www.w3.org/XML/1998/namespace", "id");
							textBlockPosition++;
							if(textBlockId.equals(element.getAttributeByName(attrName).getValue())) {
								textBlockType=qName.getLocalPart();
								textBlockFound=true;
							} else {
								prevRelated=true;
							}
						}
					}
				}
				if(event.isCharacters() && blockOpened && textBlockFound) {
					Characters chars = (Characters) event;
					// Only the first text event in the found block sets this, so the block's start
					// is kept.
					textBlockFilePosition = chars.getLocation().getCharacterOffset();
					blockOpened=false;
				}
			}
			eventReader.close();
		} catch (XMLStreamException e) {
			// Stream errors are printed, and a block is still built from the values gathered so
			// far.
			System.out.println(e);
		}
		return new TEITextBlock(corpusText,textBlockId,textBlockType,textBlockFilePosition,textBlockLength,prevRelated,textBlockNextRelated,textBlockPosition);
	}

}
