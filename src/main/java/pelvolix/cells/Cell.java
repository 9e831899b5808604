package pelvolix.cells;

/**
 * Equality and hash code depend only on the class and the spreadsheet name such as "B3".
 */
public abstract class Cell {
    
    private String name = "A1";
    
    /**
     * Creates a cell (ValueCell or FormulaCell) from value string and formula.
     * 
     * @param row   Row number in the spreasheet (e.g. 0)
     * @param col   Column number in the spreadsheet (e.g. 0 for column 'A')
     * @param valueStr  ValueCell value (e.g. "13.456" from XML attribute 
     *                  office:value="13.456")
     * @param formulaStr    Formula (e.g. "SUM([.A2] * 5)")
     * @return              The cell, or null if both strings are empty
     */
    public static Cell createCell(int row, int col, String valueStr, String formulaStr) {
        // When a cell has both a formula and a value, the formula wins.
        if (formulaStr != null && !formulaStr.isEmpty()) {
            // Example: "of:=[.$A$1]+[.B2]*2" becomes "A1+B2*2".
            String formula = formulaStr.replaceAll("\\$", "");
            formula = formula.replaceAll("^of:=\\+?", "");
            formula = formula.replaceAll("\\[.([A-Z]+[0-9]+)\\]", "$1");
            // Only parentheses without nested parentheses are matched.
            formula = formula.replaceAll("#NAME\\!\\((.[^()]*)\\)", "ERR");
            // IF keeps only its second argument, e.g. "IF(A1>0;B1;C1)" becomes "B1". The match is
            // greedy, so with more semicolons the split falls at the last two.
            formula = formula.replaceAll("IF\\((.*);(.*);(.*)\\)", "$2");
            return new FormulaCell(row, col, formula);
        } else if (valueStr != null && !valueStr.isEmpty()) {
            // A value that fails to parse becomes 0.
            double value = 0;
            try {
                value = Double.parseDouble(valueStr);
            } catch (NumberFormatException e) {

            }

            return new ValueCell(row, col, value);
        } else {
            return null;
        }
    }
    
    protected abstract String getCellCode();
    
    /** Returns JAVA code for this cell.
     *  The output will be e.g.
     * "double A1 = 55.5;"
     */
    public String getGeneratedCode() {
        return "double " + this.getName() + " = " + getCellCode() + ";";
    }
    
    protected void setName(int row, int col) {    
        // Column letters: A..Z, AA..AZ, ...
        StringBuilder letters = new StringBuilder();
        // Bijective base 26: col 0 → "A", 25 → "Z", 26 → "AA". Rows become 1-based, so (row 2, col
        // 27) → "AB3".
        int n = col + 1;
        while (n > 0) {
            n--;
            letters.insert(0, (char) ('A' + n % 26));
            n /= 26;
        }
        
        name = letters.toString() + (row + 1);
    }

    // Getters
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return "Cell (" + name + ")";
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Cell other = (Cell) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }
}
