/*
 * Runs the corpus checker in this JVM with its standard streams captured, and runs the sense-file
 * converter as a separate Java process in a temporary folder. The converter tests put its two
 * inputs under data/, wait for a zero exit code and compare the quote lines of the upgraded file,
 * where the entry's word is marked in bold.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldadex.util.NKJP_WSI_XML_UPGRADER;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker and the converter, started from their main methods as the README starts them.
 */
class ProgramsTest {

	@Test
	void theCheckerReadsEverySegmentOfTheCorpus() {
		// The real streams are kept so the finally block restores them even if main throws;
		// otherwise later tests would print into these buffers.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try {
			APITest.main(new String[] { "data" });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Only the fixed start is compared, since the timing figures that follow vary between
		// runs.
		assertTrue(printed.toString().startsWith("Ilość wszystkich tekstów:2\n  Segmentów w korpusie:25\n\tNanos: "), printed.toString());
		assertTrue(printed.toString().contains("\tSeconds: "));
		assertEquals("", errors.toString());
	}

	/**
	 * Runs the converter in folder, whose data/ holds its two input files, and gives the quote
	 * lines it wrote.
	 */
	private static List<String> convert(Path folder) throws Exception {
		// The same java executable and class path as this test run, so the child process finds the
		// converter and its libraries.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				NKJP_WSI_XML_UPGRADER.class.getName()).directory(folder.toFile()).inheritIO().start();
		assertEquals(0, process.waitFor());
		return Files.readAllLines(folder.resolve("data/NKJP_WSI_UPGRADED.xml")).stream()
				.filter(line -> line.trim().startsWith("<quote>")).map(String::trim).collect(Collectors.toList());
	}

	@Test
	void theConverterMarksTheEntryWordOfEachQuote(@TempDir Path folder) throws Exception {
		Files.createDirectory(folder.resolve("data"));
		for (String name : new String[] { "NKJP_WSI.xml", "NKJP_WSI.xml.takipized" })
			Files.copy(Path.of("data", name), folder.resolve("data").resolve(name));

		List<String> quotes = convert(folder);
		assertEquals(List.of("<quote><hi rend=\"bold\">Raz</hi> spotkałem go na ulicy.</quote>",
				"<quote>Był tam tylko <hi rend=\"bold\">raz</hi>.</quote>",
				// tagged with another base, so found by its likeness to the entry's orth
				"<quote>Ani <hi rend=\"bold\">razu</hi> nie zadzwonił.</quote>",
				"<quote>Zobaczył ją pierwszy <hi rend=\"bold\">raz</hi> w życiu.</quote>",
				"<quote><hi rend=\"bold\">Wyszedł</hi> z domu o świcie.</quote>",
				"<quote>Jego książka <hi rend=\"bold\">wyszła</hi> w zeszłym roku.</quote>"), quotes);
		// The upgraded file must keep the input's line count.
		assertEquals(Files.readAllLines(Path.of("data/NKJP_WSI.xml")).size(),
				Files.readAllLines(folder.resolve("data/NKJP_WSI_UPGRADED.xml")).size());
	}

	@Test
	void theConverterGoesOnPastAQuoteThatDoesNotHoldTheTaggedForm(@TempDir Path folder) throws Exception {
		Files.createDirectory(folder.resolve("data"));
		// The first quote spells ł as a character reference, so it does not hold the tagged form
		// Wyszedł; the run must still exit with 0 and mark the second quote.
		Files.writeString(folder.resolve("data/NKJP_WSI.xml"), String.join("\n", "<entry xml:id=\"wyjsc\">",
				"<orth>wyjść</orth>", "<quote>Wyszed&#322; z domu.</quote>", "<quote>Wyszła z pokoju.</quote>", "</entry>"));
		Files.writeString(folder.resolve("data/NKJP_WSI.xml.takipized"),
				"<doc><quote><tok><orth>Wyszedł</orth><lex><base>wyjść</base></lex></tok></quote>"
						+ "<quote><tok><orth>Wyszła</orth><lex><base>wyjść</base></lex></tok></quote></doc>");

		// the line writes ł as a character reference, so it is left as it is
		assertEquals(List.of("<quote>Wyszed&#322; z domu.</quote>", "<quote><hi rend=\"bold\">Wyszła</hi> z pokoju.</quote>"),
				convert(folder));
	}
}
