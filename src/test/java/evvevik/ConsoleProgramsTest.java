/*
 * Runs three console mains with their printed output captured and checks key lines of it. It also
 * checks directly that CSV quotes fields holding line breaks.
 */
package evvevik;

import static evvevik.TestSupport.printed;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J12 OperatingSystem.main, J13 Excel.main and J14 CSV.main, as run from the console. */
class ConsoleProgramsTest {

    @Test
    void operatingSystemPrintsOsUserAndJava() throws Exception {
        String text = printed(OperatingSystem::main);
        assertTrue(text.contains("osName()        : " + System.getProperty("os.name")));
        assertTrue(text.contains(System.getProperty("user.name")));
        assertTrue(text.contains(System.getProperty("java.version")));
    }

    @Test
    void excelWritesTheWorkbookAndReadsItBack() throws Exception {
        // Excel.main writes Umsatzbericht.xlsx under X:, so that folder must exist before the run.
        Files.createDirectories(Path.of("X:"));
        String text = printed(Excel::main);
        assertTrue(Files.exists(Path.of("X:", "Umsatzbericht.xlsx")));
        assertTrue(text.contains("Gelesenes Produkt (Zeile 1, Spalte 0): Lizenz A"), text);
        assertTrue(text.contains("Gelesener Formelstring (Zeile 3, Spalte 1): SUM(B2:B3)"));
    }

    @Test
    void csvPrintsGermanNumbers() throws Exception {
        String text = printed(CSV::main);
        assertTrue(text.contains("Eintrag A;12345,6789;98,76;3,141592653589793"), text);
        // Each field holding a carriage return or line feed is wrapped in double quotes, and the
        // two fields are joined by ";".
        assertEquals("\"a\rb\";\"c\nd\"", new CSV().writeCSV("a\rb", "c\nd").getCurrentCsvContent());
    }
}
