/*
 * Command-line entry point that converts one ODS file into declarations printed to standard
 * output. main checks the argument and the file. convertToCode fetches cells through OdsFetcher,
 * splits them into constants and formulas, and orders the formulas so each follows the formula
 * cells it refers to. Diagnostics go to standard error.
 */
package pelvolix;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import pelvolix.cells.Cell;
import pelvolix.cells.FormulaCell;
import pelvolix.cells.ValueCell;

public final class PelvoLixMain {

    /** Processes one ods file and prints generated code. */
    static void convertToCode(File inputFile) {
        OdsFetcher fetcher = new OdsFetcher();

        List<Cell> allCells = fetcher.fetchDocument(inputFile);

        // fetchDocument returns an empty list both after a caught exception and for a readable
        // sheet with no value or formula cells, so both cases print this message.
        if (allCells.isEmpty()) {
            // An error occured while fetching the document.
            System.err.println("Spreadsheet To Code Converter: "
                    + "Exception thrown when fetching the document!");
            return;
        }

        List<ValueCell> valueCells = new LinkedList<ValueCell>();
        List<FormulaCell> formulaCells = new LinkedList<FormulaCell>();
        // cellsLeft holds formulas still waiting to be placed, while formulaCells grows in output
        // order.
        List<FormulaCell> cellsLeft = new LinkedList<FormulaCell>();

        for (Cell cell : allCells) {
            if (cell instanceof ValueCell) {
                valueCells.add((ValueCell) cell);
            } else if (cell instanceof FormulaCell) {
                cellsLeft.add((FormulaCell) cell);
            }
        }

        // Each pass moves a waiting formula into formulaCells once all the formula cells it refers
        // to are already there. References to value cells or to unknown names never block, because
        // getDependencies returns only formula cells. Example: if B1 = A1*2 is listed before A1 =
        // C1+1 and C1 is a value, A1 is placed first and B1 on a later pass.
        while (!cellsLeft.isEmpty()) {
            int startSize = cellsLeft.size();

            for (int i = 0; i < cellsLeft.size(); i++) {
                FormulaCell cell = cellsLeft.get(i);
                List<FormulaCell> dependencies = cell.getDependencies(allCells);

                int dependingOnCount = 0;
                for (FormulaCell dep : dependencies) {
                    // contains relies on Cell.equals, which compares class and name.
                    if (!formulaCells.contains(dep)) {
                        dependingOnCount++;
                    }
                }

                if (dependingOnCount == 0) {
                    formulaCells.add(cell);
                    cellsLeft.remove(i);
                }
            }

            int endSize = cellsLeft.size();
            // A pass that places nothing means the remaining formulas refer to each other or to
            // themselves, for example A1 = B1 and B1 = A1. They are listed here and left out of
            // the generated code.
            if (startSize == endSize) {
                // No cells added in this iteration:
                System.err.println("Error: There are some cells"
                        + " with unresolved dependencies (unknown cells):");
                for (int i = 0; i < cellsLeft.size(); i++) {
                    FormulaCell cell = cellsLeft.get(i);
                    System.err.println(" * Cell " + cell.getName() + ": "
                            + cell.getFormula());
                }
                System.err.println("");
                break;
            }
        }
        
        StringBuilder code = new StringBuilder();
        code.append("/* Constants: */\n");
        
        // Constants come first, so every name is declared before any formula line that uses it.
        for(Cell cell : valueCells) {
            code.append(cell.getGeneratedCode());
            code.append('\n');
        }

        code.append("\n/* Formulas: */\n");

        for (Cell cell : formulaCells) {
            code.append(cell.getGeneratedCode());
            code.append('\n');
        }
        
        System.out.println(code);
    }

    /** Main method. */
    public static void main(String[] args) {
        Locale.setDefault(Locale.ENGLISH);

        switch (args.length) {
            case 0:
                System.err.println("Spreadsheet To Code Converter: No input file specified!");
                break;
            case 1:
                String filename = args[0];
                if("--help".equals(filename) || "-h".equals(filename)) {
                    printHelp();
                } else {
                    File inputFile = new File(filename);
                    if(inputFile.exists()) {
                        if(inputFile.canRead()) {
                            convertToCode(inputFile);
                        } else {
                            System.err.println("Spreadsheet To Code Converter:" +
                                " Can't read specified file!");
                        }
                    } else {
                        System.err.println("Spreadsheet To Code Converter:" +
                                " Specified file does not exist!");
                    }
                }
                break;
            default:
                System.err.println("Spreadsheet To Code Converter: "
                        + "Too many arguments! "
                        + "Use -h or --help for help.");
                break;
        }
    }
    
    static void printHelp() {
        System.out.println("Spreadsheet To Code Converter");
        System.out.println("Usage: "
                + "java -jar PelvoLix.jar filename.ods");
        System.out.println("  Fetches ODS (OpenDocument Spreadsheet) document"
                + " and prints cells containing numerical values"
                + " or formulas as lines of code.");
        System.out.println("  See http://blog.example/converting-excel-calc-spreadsheet-to-code/");
        System.out.println("");
        System.out.println("(cc) 2013 Jane Doe, <jane@mail.example>, http://author.example");
    }

}
