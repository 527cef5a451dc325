/*
 * Holds one source file of a corpus text and hands out new XML readers over its contents, which
 * are read into memory once. A static map keeps a single reader per file path; the typed factory
 * methods create the right subclass on first use and return that same object afterwards, so
 * per-reader state such as open streams persists between calls. Each stream or event reader starts
 * at the beginning of the stored text. closeTEIReader unregisters a reader and closes it, which
 * drops its text, file and corpus link.
 */
package beldadex.tei.readers;

import beldadex.tei.TEICorpusText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLStreamReader2;

public class TEIReader {

	/**
	 * Shared by every reader type and keyed only by file path.
	 */
	protected static Map<String, TEIReader> teiReaderMap = new HashMap<String, TEIReader>();
	/**
	 * createStreamReader casts what this factory produces to XMLStreamReader2, so the
	 * implementation found at runtime must support Stax2.
	 */
	protected static XMLInputFactory factory = XMLInputFactory.newInstance();

	static {
		// external entities are never resolved when parsing corpus files
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}

	protected TEICorpusText corpusText;
	protected File file;
	protected String fileContents;
	protected Reader reader;
	protected boolean cached;
	/**
	 * Set to 100 whenever the corpus is cached; TEIMorphoReader uses it to bound its cache.
	 */
	protected Integer cacheMaxItems = null;

	protected TEIReader(String fileName, TEICorpusText corpusText){
		this.file = new File(fileName);
		this.corpusText = corpusText;
		cached = corpusText.getCorpus().isCached();
		if (cached)
			cacheMaxItems = 100;
	}

	/**
	 * A name with no registered reader is ignored.
	 */
	public static void closeTEIReader(String filename) throws XMLStreamException, IOException {
		TEIReader t = teiReaderMap.remove(filename);
		if (t != null)
			t.close();
	}
	
	/**
	 * May return a subclass instance registered earlier, since the map is shared by all types.
	 */
	public static TEIReader getTEIReader(String fileName, TEICorpusText corpusText) {
		TEIReader teiReader = null;
		if ((teiReader = teiReaderMap.get(fileName)) == null) {
			teiReader = new TEIReader(fileName, corpusText);
			teiReaderMap.put(fileName, teiReader);
		}
		return teiReader;
	}

	/**
	 * Returns null when this path is already registered to a reader of another type; the sense,
	 * morpho and text factories below follow the same pattern.
	 */
	public static TEISegmentationReader getTEISegmentationReader(TEICorpusText corpusText) {
		String fileName = corpusText.getSegmentationFilePath();
		TEIReader teiReader = teiReaderMap.get(fileName);
		if (teiReader == null) {
			teiReader = new TEISegmentationReader(fileName, corpusText);
			teiReaderMap.put(fileName, teiReader);
			return (TEISegmentationReader) teiReader;
		}
		else if (teiReader instanceof TEISegmentationReader) {
			return (TEISegmentationReader) teiReader;
		}
		return null;
	}
	
	public static TEISenseReader getTEISenseReader(TEICorpusText corpusText) {
		String fileName = corpusText.getSensesFilePath();
		TEIReader teiReader = teiReaderMap.get(fileName);
		if (teiReader == null) {
			teiReader = new TEISenseReader(fileName, corpusText);
			teiReaderMap.put(fileName, teiReader);
			return (TEISenseReader) teiReader;
		}
		else if (teiReader instanceof TEISenseReader) {
			return (TEISenseReader) teiReader;
		}
		return null;
	}
	
	public static TEIMorphoReader getTEIMorphoReader(TEICorpusText corpusText) {
		String fileName = corpusText.getMorphoFilePath();
		TEIReader teiReader = teiReaderMap.get(fileName);
		if (teiReader == null) {
			teiReader = new TEIMorphoReader(fileName, corpusText);
			teiReaderMap.put(fileName, teiReader);
			return (TEIMorphoReader) teiReader;
		}
		else if (teiReader instanceof TEIMorphoReader) {
			return (TEIMorphoReader) teiReader;
		}
		return null;
	}
	
	public static TEITextReader getTEITextReader(TEICorpusText corpusText) {
		String fileName = corpusText.getTextFilePath();
		TEIReader teiReader = teiReaderMap.get(fileName);
		if (teiReader == null) {
			teiReader = new TEITextReader(fileName, corpusText);
			teiReaderMap.put(fileName, teiReader);
			return (TEITextReader) teiReader;
		}
		else if (teiReader instanceof TEITextReader) {
			return (TEITextReader) teiReader;
		}
		return null;
	}
	
	/**
	 * One reader per instance, reused until close; unlike createTextReader it does not restart for
	 * each caller.
	 */
	public Reader getTextReader() throws IOException {
		if (reader == null)
			reader = createTextReader();
		return reader;
	}

	/**
	 * readLine drops line terminators, so the stored text has no line breaks and positions in it
	 * count only line characters. Each call returns a new reader over the same string, letting
	 * several parsers read independently from the start.
	 */
	public Reader createTextReader() throws IOException {
		if (fileContents == null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = null;
			// The size in bytes is an upper bound on the characters UTF-8 decodes to.
			StringBuilder buffer = new StringBuilder((int) file.length());
			try {
				while( (line = br.readLine()) != null)
					buffer.append(line);
			} finally {
				br.close();
			}
			fileContents = buffer.toString();
			// Only text readers rewrite escapes to single characters, e.g. "&amp;" becomes "*" and
			// "&lt;" becomes "{". Each escaped character then counts as one, and the parser never
			// sees these as entities.
			if (TEITextReader.class.isInstance(this)) {
				fileContents = fileContents.replace("&quot;", "\"");
				fileContents = fileContents.replace("&amp;", "*");
				fileContents = fileContents.replace("&gt;", "}");
				fileContents = fileContents.replace("&lt;", "{");
				fileContents = fileContents.replace("&apos;", "'");
			}
		}
		StringReader sr = new StringReader(fileContents);
		// StringReader has no read-ahead limit, so this mark lets reset return to the start at any
		// time.
		sr.mark(0);
		return sr;
	}

	public XMLEventReader createEventReader() throws XMLStreamException, IOException {

		return factory.createXMLEventReader(createTextReader());
	}

	/**
	 * A new parser at the top of the text on each call; TEIMorphoReader relies on this to restart
	 * its lookups.
	 */
	public XMLStreamReader2 createStreamReader() throws XMLStreamException, IOException {

		return (XMLStreamReader2) factory.createXMLStreamReader(createTextReader());
	}
	
	/**
	 * Does not remove the instance from teiReaderMap; closeTEIReader does that before calling
	 * here. Afterwards file is null, so the text cannot be loaded again.
	 */
	public void close() throws XMLStreamException, IOException {
		if (reader != null) {
			reader.close();
			reader = null;
		}
		fileContents = null;
		file = null;
		corpusText = null;
	}
}
