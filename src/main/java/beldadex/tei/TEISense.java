package beldadex.tei;

import beldadex.Sense;
import beldadex.util.MultiSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * One sense element of a sense inventory. A sense directly in an entry has an id and depth 1; a
 * finer sense inside it has no id and depth 2.
 */
public class TEISense implements Sense {

	private String id;

	private TEISense coarserSense;

	private int depth;

	private int n;

	private MultiSelection definition;

	private List<MultiSelection> quotes = new ArrayList<MultiSelection>();

	private List<TEISense> subSenses = new ArrayList<TEISense>();

	/**
	 * Set by the entry that adds this sense.
	 */
	TEISenseEntry senseEntry;

	public TEISense(String id, TEISense coarserSense, int depth) {
		this.id = id;
		this.coarserSense = coarserSense;
		this.depth = depth;
	}

	public void setN(int n) {
		this.n = n;
	}

	public void setDefinition(MultiSelection definition) {
		this.definition = definition;
	}

	public void addQuote(MultiSelection quote) {
		quotes.add(quote);
	}

	public void addSense(TEISense sense) {
		subSenses.add(sense);
	}

	/**
	 * A finer sense answers the entry of its coarser sense.
	 */
	@Override
	public TEISenseEntry getSenseEntry() {
		if (coarserSense != null)
			return coarserSense.getSenseEntry();
		return senseEntry;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDefinition() {
		if (definition == null)
			return null;
		return definition.getText();
	}

	@Override
	public List<String> getDefinitions() {
		return getTexts(getMultiDefinition());
	}

	/**
	 * @return this sense's definition followed by those of its finer senses
	 */
	public List<MultiSelection> getMultiDefinition() {
		List<MultiSelection> definitions = new ArrayList<MultiSelection>();
		if (definition != null)
			definitions.add(definition);
		for (TEISense sense : subSenses)
			definitions.addAll(sense.getMultiDefinition());
		return definitions;
	}

	@Override
	public List<String> getQuotes() {
		return getTexts(quotes);
	}

	/**
	 * @return this sense's quotes followed by those of its finer senses
	 */
	@Override
	public List<String> getAllQuotes() {
		List<String> texts = getQuotes();
		for (TEISense sense : subSenses)
			texts.addAll(sense.getAllQuotes());
		return texts;
	}

	@Override
	public List<TEISense> getSubSenses() {
		return subSenses;
	}

	@Override
	public TEISense getCoarserSense() {
		return coarserSense;
	}

	@Override
	public int getCoarseness() {
		return depth;
	}

	private static List<String> getTexts(List<MultiSelection> selections) {
		List<String> texts = new ArrayList<String>();
		for (MultiSelection selection : selections)
			texts.add(selection.getText());
		return texts;
	}
}
