/*
 * Checks the code line generated for single cells: formula translation, value parsing, and the
 * name built from a zero-based row and column.
 */
package pelvolix.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CellTest {

    private static String code(int row, int col, String value, String formula) {
        return Cell.createCell(row, col, value, formula).getGeneratedCode();
    }

    @Test
    public void formulasBecomeJavaExpressions() {
        // The $ markers are dropped and bracketed references become bare names.
        assertEquals("double A1 = A1+B2*2;", code(0, 0, "", "of:=[.$A$1]+[.B2]*2"));
        assertEquals("double A1 = B1;", code(0, 0, "", "of:=+[.B1]"));
        // IF reduces to its second argument, and the formula wins over the value 5.
        assertEquals("double A1 = B1;", code(0, 0, "5", "of:=IF([.C1]>0;[.B1];[.D1])"));
        // An error token such as #NAME! turns into ERR together with its arguments.
        assertEquals("double A1 = ERR+1;", code(0, 0, "", "of:=#NAME!([.B1])+1"));
    }

    @Test
    public void valuesParseOrBecomeZero() {
        assertEquals("double A1 = 55.5;", code(0, 0, "55.5", ""));
        assertEquals("double A1 = 0.0;", code(0, 0, "abc", ""));
        // With neither value nor formula, no cell is created.
        assertNull(Cell.createCell(0, 0, "", ""));
    }

    @Test
    public void columnsPastZGetTwoLetters() {
        assertEquals("double Z1 = 1.0;", code(0, 25, "1", ""));
        // Zero-based row 2 and column 27 give row number 3 and letters AB.
        assertEquals("double AB3 = 1.0;", code(2, 27, "1", ""));
    }
}
