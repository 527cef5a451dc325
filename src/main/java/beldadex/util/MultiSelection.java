package beldadex.util;

/**
 * A text built in pieces, some of them selected; in a sense inventory the selected pieces are the
 * text inside hi, the keyword.
 */
public class MultiSelection {

	private StringBuilder text = new StringBuilder();

	private StringBuilder keyword = new StringBuilder();

	public void addText(String text, boolean selected) {
		this.text.append(text);
		if (selected)
			keyword.append(text);
	}

	/**
	 * @return the selected pieces, joined
	 */
	public String getKeyword() {
		return keyword.toString();
	}

	/**
	 * @return all pieces, joined
	 */
	public String getText() {
		return text.toString();
	}
}
