/*
 * Marks the headword inside each quote line of data/NKJP_WSI.xml and writes the result to
 * data/NKJP_WSI_UPGRADED.xml. main first streams the tagged copy data/NKJP_WSI.xml.takipized with
 * StAX and stores, for every quote element, parallel vectors of each token's base form and surface
 * form. It then reads the plain file line by line, keeping the last orth line as the lemma, and
 * passes each quote line to upgradeQuote. upgradeQuote takes the next stored pair through the
 * shared index, so both files must list their quotes in the same order and number. When no tagged
 * token has the lemma as its base, upgradeQuoteSimple falls back to matching words by Levenshtein
 * similarity.
 */
package beldadex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

public class NKJP_WSI_XML_UPGRADER {

	/**
	 * One entry per quote of the tagged file, in document order, holding the base form of every
	 * token in that quote; it runs parallel to takipiOrths.
	 */
	static Vector<Vector<String>> takipiBases = new Vector<Vector<String>>();

	static Vector<Vector<String>> takipiOrths = new Vector<Vector<String>>();

	/**
	 * Position of the next quote pair that upgradeQuote will consume; it advances once per quote
	 * line of the plain file.
	 */
	static int index = 0;

	static int counter = 0;

	static AbstractStringMetric abs = new Levenshtein();

	public static void main(String[] args) {
		try {
			boolean inQuote = false;
			boolean inOrth = false;
			boolean inBase = false;
			// Only the first lex of a tok supplies its base: the flag is set at each tok start and
			// cleared when the first lex ends, so bases of later lex alternatives are ignored.
			boolean freshBaseInTok = true;
			Vector<String> currentBase = null;
			Vector<String> currentOrth = null;
			String orth = null;
			String base = null;
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			try {
				FileReader reader = new FileReader("data/NKJP_WSI.xml.takipized");
				XMLEventReader eventReader = factory.createXMLEventReader(reader);
				while (eventReader.hasNext()) {
					XMLEvent event = eventReader.nextEvent();
					if (event.isStartElement()) {
						StartElement element = (StartElement) event;
						if ("quote".equalsIgnoreCase(element.getName().getLocalPart())) {
							inQuote = true;
							currentBase = new Vector<String>();
							currentOrth = new Vector<String>();
						}
						if ("tok".equalsIgnoreCase(element.getName().getLocalPart())) {
							freshBaseInTok = true;
						}
						if ("orth".equalsIgnoreCase(element.getName().getLocalPart())) {
							inOrth = true;
						}
						if ("base".equalsIgnoreCase(element.getName().getLocalPart())) {
							inBase = true;
						}
					}
					if (event.isCharacters()) {
						Characters element = (Characters) event;
						if (inQuote) {
							if (inOrth) {
								orth = element.getData();
							}
							if (freshBaseInTok && inBase) {
								base = element.getData();
							}
						}
					}
					if (event.isEndElement()) {
						EndElement element = (EndElement) event;
						if ("quote".equalsIgnoreCase(element.getName().getLocalPart())) {
							inQuote = false;
							takipiBases.add(currentBase);
							takipiOrths.add(currentOrth);
						}
						if ("orth".equalsIgnoreCase(element.getName().getLocalPart())) {
							inOrth = false;
						}
						// Each tok inside a quote appends exactly one base and one orth, so the
						// two vectors keep the same length.
						if ("tok".equalsIgnoreCase(element.getName().getLocalPart()) && inQuote) {
							currentBase.add(base);
							currentOrth.add(orth);
						}
						if ("lex".equalsIgnoreCase(element.getName().getLocalPart())) {
							freshBaseInTok = false;
						}
						if ("base".equalsIgnoreCase(element.getName().getLocalPart())) {
							inBase = false;
						}
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (XMLStreamException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			BufferedReader cr = new BufferedReader(new FileReader("data/NKJP_WSI.xml"));
			String strLine;
			StringBuilder sb = new StringBuilder();
			String baseForm = null;
			while ((strLine = cr.readLine()) != null) {

				if (strLine.trim().startsWith("<orth>")) {
					// Strips the 6-character opening tag and the 7-character closing tag, so
					// "<orth>dom</orth>" gives "dom"; the closing tag must be on the same line,
					// and this lemma applies to every quote line until the next orth line.
					baseForm = strLine.trim().substring(6, strLine.trim().length() - 7);
				}

				if (strLine.trim().startsWith("<quote>")) {
					sb.append(upgradeQuote(strLine, baseForm));
					sb.append(System.getProperty("line.separator"));
				} else {
					sb.append(strLine);
					sb.append(System.getProperty("line.separator"));
				}
			}
			// The output is opened only once every line is converted, so a failed run leaves it
			// untouched.
			BufferedWriter br = new BufferedWriter(new FileWriter("data/NKJP_WSI_UPGRADED.xml"));
			br.write(sb.toString());
			br.close();
			cr.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Picks the word most similar to the lemma and wraps it in bold markup when its score is above
	 * 0.5, or in # and $ markers otherwise.
	 */
	private static String upgradeQuoteSimple(String line, String base) {
		String nonchar = "[^abcdefghijklmnopqrstuwxyzęóąśłżźćńABCDEFGHIJKLMNOPQRSTUWXYZĘÓĄŚŁŻŹĆŃ1234567890]";
		// The split breaks the tags apart as well, so "<quote>ma dom</quote>" yields "", "quote",
		// "ma", "dom", "", "quote"; the loop skips the first and last pieces and any blank or
		// tag-name pieces between them.
		String[] splitted = line.trim().split(nonchar);
		float max = -1;
		int maxIndex = 0;
		for (int i = 1; i < splitted.length - 1; i++) {
			if (splitted[i].equals(" ") | splitted[i].equals("quote") | splitted[i].equals("")) continue;
			float score = abs.getSimilarity(base, splitted[i]);
			// Because of >=, a later word wins a tie. For example, lemma "dom" against "domu" is
			// one edit over length 4, which scores 0.75 and passes the threshold.
			if (score >= max) {
				max = score;
				maxIndex = i;
			}
		}
		if (max > 0.5) {
			// String.replace wraps every occurrence of the chosen text in the line, not only the
			// word that was scored.
			line = line.replace(splitted[maxIndex],
					"<hi rend=\"bold\">" + splitted[maxIndex] + "</hi>");

		} else {
			line = line.replace(splitted[maxIndex],
					"#" + splitted[maxIndex] + "$");
		}
		return line;
	}

	/**
	 * Bolds, in order, each word whose tagged base equals the lemma. It falls back to
	 * upgradeQuoteSimple only when no token has that base, and returns the line unchanged if such
	 * tokens exist but none of them is found literally.
	 */
	private static String upgradeQuote(String line, String base) {

		Vector<String> tbs = takipiBases.get(index);
		Vector<String> tos = takipiOrths.get(index);
		index++;

		String rep;
		// Where the search goes on from, so that a form found twice marks its next occurrence.
		int from = 0;
		Vector<String> orthsToReplace = new Vector<String>();
		for (int i = 0; i < tbs.size(); i++) {
			if (tbs.get(i).equals(base)) {
				orthsToReplace.add(tos.get(i));
			}
		}
		for (String string : orthsToReplace) {
			rep = string;
			int start = line.indexOf(rep, from);
			// a tagged form that the line does not hold as written stays unmarked
			if (start < 0) continue;
			int end = start;
			// Widen the match to the whole word around it
			while (Character.isLetterOrDigit(line.charAt(start - 1))) start--;
			while (Character.isLetterOrDigit(line.charAt(end))) end++;
			String tmp = line.substring(0, start) + "<hi rend=\"bold\">" + line.substring(start, end) + "</hi>" + line.substring(end);
			// The inserted markup adds 21 characters, so from lands just after the closing tag.
			// For example, "kot" at 3..6 in a 9-character line gives a 30-character result and
			// from = 30 - 3 = 27.
			from = tmp.length() - (line.length() - end);
			line = tmp;
		}
		if (orthsToReplace.size() == 0) {
			return upgradeQuoteSimple(line, base);
		} else {
			return line;
		}
	}
}
