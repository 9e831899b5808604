/*
 * Holds a cleaned formula and the cell names found in it at construction. It resolves those names
 * against all cells so formulas can be ordered after the formula cells they use.
 */
package pelvolix.cells;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaCell extends Cell {
    
    private String formula;
    private List<String> dependencies;
    
    public FormulaCell(int row, int col, String formula) {
        setName(row, col);
        this.formula = formula;
        
        this.dependencies = new LinkedList<String>();
        
        // Every uppercase run followed by digits is taken, so "A2*5+A2" yields A2 twice. Other
        // tokens of that shape also land in the list and later match no cell.
        Pattern pattern = Pattern.compile("[A-Z]+[0-9]+");
        Matcher matcher = pattern.matcher(formula);
        
        while(matcher.find()) {
            dependencies.add(matcher.group());
        }
    }
    
    public String getFormula() {
        return formula;
    }
    
    /** Returns the formula as code for this cell. */
    @Override
    protected String getCellCode() {
        return formula;
    }
    
    public List<String> getDependencies() {
        return dependencies;
    }
    
    /**
     * Matches each referenced name against every cell and keeps only formula cells. Value cells
     * and unknown names are dropped, and duplicates stay.
     */
    public List<FormulaCell> getDependencies(List<Cell> allCells) {
        List<FormulaCell> cells = new LinkedList<FormulaCell>();
        
        for(String name : this.dependencies) {
            for(Cell cell : allCells) {
                if(name.equals(cell.getName()) && cell instanceof FormulaCell) {
                    cells.add((FormulaCell)cell);
                }
            }
        }
        
        return cells;
    }
    
    @Override
    public String toString() {
        return "FormulaCell " + this.getName() + " = \"" + this.formula + "\"";
    }
}
