/*
 * Builds an in-memory sense inventory by streaming a TEI XML file with StAX, keeping entries in a
 * map keyed by entry id plus a second map from orthographic form to entry id for lookups by word.
 * createFromXML tracks the name of the last opened element, the nesting depth of sense elements
 * and flags for def, quote and hi, and attaches each sense, definition and quote to the object at
 * the matching depth when its end tag arrives. getSenseById splits an id on "#" and "." to find
 * the entry, then scans that entry's senses.
 */
package beldadex.tei;

import beldadex.SenseInventory;
import beldadex.util.MultiSelection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * This class represents a sense inventory stored as TEI xml. It supplies
 * methods to parse the TEI-xml into readable java structures.
 */
public class TEISenseInventory implements SenseInventory {

	/**
	 * Entries keyed by the xml:id of each entry element; filled only through addSenseEntry.
	 */
	private Map<String, TEISenseEntry> senseEntries;

	private String configFile;

	public String getConfigFile() {
		return configFile;
	}

	/**
	 * Maps orthographic form to entry id; a later entry with the same orth form replaces the
	 * earlier mapping, so getSenseEntryByOrth returns the last one added.
	 */
	private Map<String, String> senseEntriesBaseMap = new HashMap<String, String>();

	/**
	 * Parse the given sense inventory xml file in TEI format
	 *
	 * @param senseInventoryFile
	 *            the xml file to parse
	 * @return a java data tree representing the sense inventory
	 */
	public static TEISenseInventory createFromXML(String senseInventoryFile) {
		// Namespace of the xml:id attribute read from entry and sense elements.
		String nameSpaceURI = "http://www.w3.org/XML/1998/namespace";

		TEISenseInventory teiSI = new TEISenseInventory();
		teiSI.configFile = senseInventoryFile;
		TEISenseEntry currentSenseEntry = null;

		TEISense currentSense = null;
		TEISense currentSubSense = null;
		String currentStartElementName = null;
		boolean inDefinition = false;
		boolean inQuote = false;
		boolean inSelection = false;

		String entryID = null;
		String senseID = null;
		// 1 inside a top-level sense, 2 inside a nested sub-sense; deeper nesting is counted but
		// no sense object is built for it.
		int senseDepth = 0;
		MultiSelection currentDefinition = new MultiSelection();
		MultiSelection currentQuote = new MultiSelection();

		// Setup XML Factory
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are switched off so the parser does not resolve entity references to
		// outside resources.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(senseInventoryFile), "UTF-8")) {
			XMLEventReader eventReader = factory.createXMLEventReader(reader);

			// Iterate over all Sensedata
			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement()) {
					StartElement element = (StartElement) event;
					// Remembered so the following character events know which element their text
					// belongs to; it is reset to empty at every end tag.
					currentStartElementName = element.getName().getLocalPart();

					if ("entry".equalsIgnoreCase(element.getName().getLocalPart())) {
						entryID = element.getAttributeByName(new QName(nameSpaceURI, "id")).getValue();
						currentSenseEntry = new TEISenseEntry(entryID, teiSI);

					}

					if ("sense".equalsIgnoreCase(element.getName().getLocalPart())) {
						senseDepth++;

						if (senseDepth == 1) {
							senseID = element.getAttributeByName(new QName(nameSpaceURI, "id")).getValue();
							// Only top-level senses read an id; the n attribute is parsed as an
							// integer.
							currentSense = new TEISense(senseID, null, senseDepth);
							currentSense.setN(Integer.parseInt(element.getAttributeByName(new QName("n")).getValue()));

						}

						if (senseDepth == 2) {
							// Sub-senses get no id and keep the enclosing top-level sense as their
							// parent.
							currentSubSense = new TEISense(null, currentSense, senseDepth);
							currentSubSense
									.setN(Integer.parseInt(element.getAttributeByName(new QName("n")).getValue()));

						}
					}

					if ("def".equalsIgnoreCase(element.getName().getLocalPart())) {
						inDefinition = true;
						currentDefinition = new MultiSelection();
					}

					if ("quote".equalsIgnoreCase(element.getName().getLocalPart())) {
						inQuote = true;
						currentQuote = new MultiSelection();
					}

					if ("hi".equalsIgnoreCase(element.getName().getLocalPart())) {
						inSelection = true;

					}
				}
				if (event.isCharacters()) {
					Characters element = (Characters) event;
					if (currentStartElementName.equalsIgnoreCase("pos")) {

						currentSenseEntry.setPOS(element.getData());
					}

					if (currentStartElementName.equalsIgnoreCase("orth")) {
						currentSenseEntry.setOrthForm(element.getData());
					}

					// Definition and quote text is appended event by event to the current
					// MultiSelection, flagged by whether a hi element is open.
					if (inDefinition) {
						currentDefinition.addText(element.getData(), inSelection);
					}

					if (inQuote) {
						currentQuote.addText(element.getData(), inSelection);

					}

					if (currentStartElementName.equalsIgnoreCase("title")) {
						teiSI.title = element.getData();
					}

				}
				if (event.isEndElement()) {
					EndElement element = (EndElement) event;

					// Clearing it keeps text after a closing tag, such as whitespace between
					// elements, from being taken as pos, orth or title.
					currentStartElementName = "";

					if ("entry".equalsIgnoreCase(element.getName().getLocalPart())) {
						teiSI.addSenseEntry(currentSenseEntry.getID(), currentSenseEntry);
					}

					// The sense is attached before the depth is decreased, so the depth still
					// names the level being closed.
					if ("sense".equalsIgnoreCase(element.getName().getLocalPart())) {
						if (senseDepth == 1) {
							currentSenseEntry.addSense(currentSense);
						}

						if (senseDepth == 2) {
							currentSense.addSense(currentSubSense);
						}

						senseDepth--;
					}

					if ("hi".equalsIgnoreCase(element.getName().getLocalPart())) {
						inSelection = false;
					}

					if ("def".equalsIgnoreCase(element.getName().getLocalPart())) {

						// A def outside any sense (depth 0) is read but attached nowhere.
						if (senseDepth == 1) {
							currentSense.setDefinition(currentDefinition);

						}

						if (senseDepth == 2) {
							currentSubSense.setDefinition(currentDefinition);

						}
						inDefinition = false;

					}

					if ("quote".equalsIgnoreCase(element.getName().getLocalPart())) {
						if (senseDepth == 1) {
							currentSense.addQuote(currentQuote);

						}

						if (senseDepth == 2) {
							currentSubSense.addQuote(currentQuote);

						}
						inQuote = false;

					}

				}
			}

		} catch (FileNotFoundException e) {
			// On read errors the stack trace is printed and the inventory is returned with
			// whatever entries were parsed so far.
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return teiSI;
	}

	/**
	 * constructor
	 */
	public TEISenseInventory() {
		this.senseEntries = new HashMap<String, TEISenseEntry>();
	}

	@Override
	public Map<String, TEISenseEntry> getSenseEntries() {
		return this.senseEntries;
	}

	@Override
	public TEISenseEntry getSenseEntryByOrth(String orth) {
		// Two lookups: orth form to entry id, then id to entry; an unknown orth gives null.
		return this.senseEntries.get(this.senseEntriesBaseMap.get(orth));
	}

	/*
	 * Accepts ids of the form "[prefix#]name[.version]" and looks the sense up
	 * in the entry called "name".
	 */
	public TEISense getSenseById(String senseId) {
		String entryName = null;
		String entryVer = null;
		String entryId = null;
		
		// Example: "lex#bank.2" gives entryId "bank.2" and entryName "bank"; an id with more than
		// one "#", or more than one "." after it, returns null.
		String[] s = senseId.split("\\#");
		if(s.length == 2) {
			entryId = s[1];
		}
		else 
			if(s.length == 1) {
				entryId = s[0];
			}
			else
				return null;
		
		s = entryId.split("\\.");
		if(s.length == 2) {
			entryName = s[0];
			entryVer = s[1];
		}
		else 
			if(s.length == 1) {
				entryName = s[0];
			}
			else
				return null;
		
		TEISenseEntry entry = getSenseEntries().get(entryName);
		if (entry == null)
			return null;
		// Sense ids are compared with the id after the "#" prefix, version included, so
		// "lex#bank.2" matches a sense whose id is "bank.2".
		for(TEISense sense : entry.getSenseList()) {
			if(sense.getId().equals(entryId))
				return sense;
		}
		
		return null;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	private String title;

	public void addSenseEntry(String entryID, TEISenseEntry senseEntry) {
		this.senseEntries.put(entryID, senseEntry);
		// Reads the entry's orth form at insertion time, so it must already be set; createFromXML
		// adds entries at their closing tag, after orth text has been read.
		this.senseEntriesBaseMap.put(senseEntry.getOrthForm(), entryID);
	}

}
