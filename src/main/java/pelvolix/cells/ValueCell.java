package pelvolix.cells;

public class ValueCell extends Cell {
    
    private double value;
    
    public ValueCell(int row, int col, double value) {
        setName(row, col);
        this.value = value;
    }
    
    public double getValue() {
        return value;
    }
    
    @Override
    protected String getCellCode() {
        // Uses Double.toString form, e.g. 55.5 → "55.5" and 1e10 → "1.0E10", both valid Java
        // literals.
        return value + "";
    }
    
    @Override
    public String toString() {
        return "ValueCell " + getName() + " = " + this.value;
    }
}
