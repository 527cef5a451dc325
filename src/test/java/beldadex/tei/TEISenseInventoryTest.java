/*
 * Loads the sense inventory of data/NKJP_WSI.xml through the corpus factory and checks how it is
 * navigated: entries by ID and by orth, senses with their definitions and quotes, the links from a
 * sub-sense back to its sense and entry, and lookup of a sense by ID.
 */
package beldadex.tei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldadex.CorpusFactory;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TEISenseInventoryTest {

	private final TEISenseInventory inventory = (TEISenseInventory) CorpusFactory.getInstance()
			.getSenseInventory("data/NKJP_WSI.xml");

	@Test
	void readsEntriesAndTheirSenses() {
		assertEquals("Przykładowy słownik sensów", inventory.getTitle());
		assertEquals(2, inventory.getSenseEntries().size());
		TEISenseEntry raz = inventory.getSenseEntries().get("raz");
		assertEquals("raz", raz.getID());
		assertSame(raz, inventory.getSenseEntryByOrth("raz"));
		assertSame(inventory.getSenseEntries().get("wyjsc"), inventory.getSenseEntryByOrth("wyjść"));
		// Lookup by orth matches the written form with its diacritics, not the entry ID.
		assertNull(inventory.getSenseEntryByOrth("wyjsc"));
		assertSame(inventory, raz.getSenseInventory());

		assertEquals(2, raz.getSenseList().size());
		TEISense raz2 = raz.getSenseList().get(1);
		assertEquals("raz.2", raz2.getId());
		assertEquals(1, raz2.getCoarseness());
		assertEquals("jeden przypadek czegoś, co może się powtarzać", raz2.getDefinition());
		// The second definition is the sub-sense's own, so getDefinitions also gathers the
		// sub-senses' definitions, while getDefinition gives only the first.
		assertEquals(Arrays.asList("jeden przypadek czegoś, co może się powtarzać", "po raz pierwszy"), raz2.getDefinitions());
		assertEquals(Arrays.asList("Był tam tylko raz.", "Ani razu nie zadzwonił."), raz2.getQuotes());
		assertEquals(Arrays.asList("Był tam tylko raz.", "Ani razu nie zadzwonił.", "Zobaczył ją pierwszy raz w życiu."),
				raz2.getAllQuotes());

		TEISense finer = raz2.getSubSenses().get(0);
		assertNull(finer.getId());
		assertEquals(2, finer.getCoarseness());
		assertSame(raz2, finer.getCoarserSense());
		assertSame(raz, finer.getSenseEntry());
		assertSame(raz, raz2.getSenseEntry());
		assertNull(raz2.getCoarserSense());
		assertEquals("raz", finer.getMultiDefinition().get(0).getKeyword());
		assertEquals("po raz pierwszy", finer.getDefinition());
		assertEquals("", raz2.getMultiDefinition().get(0).getKeyword());
	}

	@Test
	void findsASenseByItsId() {
		assertEquals("raz.2", inventory.getSenseById("raz.2").getId());
		// Text up to the '#' is dropped, so a reference that names the file finds the same sense.
		assertEquals("wyjsc.1", inventory.getSenseById("NKJP_WSI.xml#wyjsc.1").getId());
		assertNull(inventory.getSenseById("raz.3"));
		assertNull(inventory.getSenseById("zostac.1"));
		// The sub-sense has a null ID, so no dotted ID reaches it.
		assertNull(inventory.getSenseById("raz.2.1"));
	}
}
