package beldadex.tei;

import beldadex.SenseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry element of a sense inventory, with its senses in document order.
 */
public class TEISenseEntry implements SenseEntry {

	private String id;

	private TEISenseInventory senseInventory;

	private String pos;

	private String orthForm;

	private List<TEISense> senseList = new ArrayList<TEISense>();

	public TEISenseEntry(String id, TEISenseInventory senseInventory) {
		this.id = id;
		this.senseInventory = senseInventory;
	}

	public String getID() {
		return id;
	}

	public void setPOS(String pos) {
		this.pos = pos;
	}

	public String getOrthForm() {
		return orthForm;
	}

	public void setOrthForm(String orthForm) {
		this.orthForm = orthForm;
	}

	/**
	 * The sense answers this entry from then on.
	 */
	public void addSense(TEISense sense) {
		sense.senseEntry = this;
		senseList.add(sense);
	}

	@Override
	public List<TEISense> getSenseList() {
		return senseList;
	}

	@Override
	public TEISenseInventory getSenseInventory() {
		return senseInventory;
	}
}
