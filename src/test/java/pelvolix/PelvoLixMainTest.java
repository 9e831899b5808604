/*
 * Runs the command-line entry point against small generated ODS archives and compares its standard
 * output and standard error with exact expected text. Each test builds input with the zip helper,
 * calls main through run, then checks the out and err fields, which every run call overwrites.
 */
package pelvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PelvoLixMainTest {

    /**
     * The rule gives each test a fresh directory, so generated archives and the missing-file path
     * never collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Valid only after run returns.
     */
    private String out;
    private String err;

    /** Writes an ODS zip whose content.xml holds the given rows as its first sheet. */
    private File ods(String rows) throws IOException {
        // A second sheet holding 99 follows the given rows, so expected outputs without any 99
        // show that only the first sheet is converted.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<office:document-content><office:body><office:spreadsheet>"
                + "<table:table table:name=\"S1\">" + rows + "</table:table>"
                + "<table:table table:name=\"S2\"><table:table-row>"
                + "<table:table-cell office:value=\"99\"/></table:table-row></table:table>"
                + "</office:spreadsheet></office:body></office:document-content>";
        File file = folder.newFile();
        // try-with-resources closes the zip so its central directory is written before main reads
        // the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void run(String... args) {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // Autoflush, plus reading the buffers only after main returns, keeps all printed text in
        // the captured strings.
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try {
            PelvoLixMain.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        out = outBytes.toString();
        err = errBytes.toString();
    }

    @Test
    public void convertsFirstSheetInDependencyOrder() throws IOException {
        // Repeated and covered cells still advance the position: two repeated empty columns put
        // the formulas at D1 and E1, two repeated rows push the last row to row 4, and the covered
        // cell makes the third value C4.
        run(ods("<table:table-row>"
                + "<table:table-cell office:value-type=\"float\" office:value=\"10\"/>"
                + "<table:table-cell table:number-columns-repeated=\"2\"/>"
                + "<table:table-cell table:formula=\"of:=[.E1]*2\"/>"
                + "<table:table-cell table:formula=\"of:=[.$A$1]+1\"/></table:table-row>"
                + "<table:table-row table:number-rows-repeated=\"2\"><table:table-cell/>"
                + "</table:table-row><table:table-row>"
                + "<table:table-cell office:value=\"2.5\"/><table:covered-table-cell/>"
                + "<table:table-cell office:value=\"0.123456789\"/></table:table-row>").getPath());
        // E1 is printed before D1 because D1 reads E1, and the absolute reference $A$1 appears as
        // plain A1.
        assertEquals("/* Constants: */\ndouble A1 = 10.0;\ndouble A4 = 2.5;\n"
                + "double C4 = 0.123456789;\n\n"
                + "/* Formulas: */\ndouble E1 = A1+1;\ndouble D1 = E1*2;\n\n", out);
        assertEquals("", err);
    }

    @Test
    public void cycleIsReportedAndOtherCellsStillPrint() throws IOException {
        // C1 and D1 refer only to each other, forming a cycle, while B1 depends only on the
        // constant A1.
        run(ods("<table:table-row><table:table-cell office:value=\"1\"/>"
                + "<table:table-cell table:formula=\"of:=[.A1]*2\"/>"
                + "<table:table-cell table:formula=\"of:=[.D1]\"/>"
                + "<table:table-cell table:formula=\"of:=[.C1]\"/></table:table-row>").getPath());
        assertEquals("/* Constants: */\ndouble A1 = 1.0;\n\n"
                + "/* Formulas: */\ndouble B1 = A1*2;\n\n", out);
        // Each unresolved cell is listed with the references it still waits on.
        assertEquals("Error: There are some cells with unresolved dependencies (unknown cells):\n"
                + " * Cell C1: D1\n * Cell D1: C1\n\n", err);
    }

    @Test
    public void helpPrintsUsage() {
        run("-h");
        assertTrue(out.contains("Usage: java -jar PelvoLix.jar filename.ods"));
        assertEquals("", err);
    }

    @Test
    public void inputErrorsPrintOneMessageAndNoCode() throws IOException {
        File notZip = folder.newFile();
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // A string-typed cell with no value is the only cell, so the sheet yields no constant or
        // formula.
        String textOnly = ods("<table:table-row><table:table-cell office:value-type=\"string\">"
                + "</table:table-cell></table:table-row>").getPath();
        // The cases and messages arrays are index-aligned: case i must produce messages[i].
        String[][] cases = {
            {}, {"a.ods", "b.ods"}, {new File(folder.getRoot(), "missing.ods").getPath()},
            {notZip.getPath()}, {textOnly}
        };
        String[] messages = {
            "No input file specified!", "Too many arguments!", "Specified file does not exist!",
            "Exception thrown when fetching the document!",
            "Exception thrown when fetching the document!"
        };
        for (int i = 0; i < cases.length; i++) {
            run(cases[i]);
            // No generated code may reach standard output for any failing input.
            assertEquals("", out);
            assertTrue(err, err.contains("Spreadsheet To Code Converter: " + messages[i]));
        }
    }
}
