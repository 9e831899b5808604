/*
 * Reads the zipped content.xml of an ODS spreadsheet with a DOM parser and turns the cells of its
 * first table into Cell objects named by their row and column. fetchDocument walks rows and cells
 * in document order. It keeps 0-based row and column counters that move past repeated and covered
 * cells, so each cell keeps its place in the sheet. Every failure ends with the list gathered so
 * far, which may be empty, and the finally block closes the stream and the archive either way.
 */
package pelvolix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pelvolix.cells.Cell;
import pelvolix.utils.CloseUtils;

public class OdsFetcher {
    
    /** Fetches ODS document from a file and returns list of cells. */
    public List<Cell> fetchDocument(File file) {
        ZipFile zipfile = null;
        InputStream is = null;
        DocumentBuilderFactory dbf = null;
        List<Cell> list = new LinkedList<Cell>();
        
        try {
            dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the document:
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            zipfile = new ZipFile(file);
            
            // Find file 'content.xml':
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while(e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if("content.xml".equals(entry.getName())) {
                    is = zipfile.getInputStream(entry);
                }
            }
            if(is == null) {
                // File doesn't contain 'content.xml' - not an ODS file?
                return list;
            }
            
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The factory is not set namespace-aware, so the element and attribute names below are
            // matched with their literal "table:" and "office:" prefixes.
            Document dom = db.parse(is);
            
            Element rootEl = dom.getDocumentElement();
            
            if(rootEl == null) {
                // Document has no root element
                return list;
            }
            
            // getChildByName searches the whole subtree, so this is the first table:table in
            // document order, and only that sheet is read.
            Element tableEl = getChildByName(rootEl, "table:table");
            if(tableEl == null) {
                return list;
            }
            
            NodeList rowNL = tableEl.getElementsByTagName("table:table-row");
            
            int currCellRow = 0; // 0-based row index
            for(int i = 0; i < rowNL.getLength(); i++) {
                Element rowEl = (Element) rowNL.item(i);
                // "*" matches every descendant element of the row, including content inside cells,
                // so the tag check below keeps only cell elements.
                NodeList cellNL = rowEl.getElementsByTagName("*");
                
                int currCellCol = 0; // 0-based column index
                for(int j = 0; j < cellNL.getLength(); j++) {
                    Element cellEl = (Element) cellNL.item(j);
                    // Covered cells of a merged range count too, so later cells keep their column.
                    if(!cellEl.getTagName().matches("table:(covered-)?table-cell")) {
                        continue;
                    }
                    
                    // getAttribute gives an empty string for a missing attribute. An empty cell or
                    // a text cell then yields two empty strings and no Cell, but it still advances
                    // the column.
                    String stringValue = cellEl.getAttribute("office:value").trim();
                    String stringFormula = cellEl.getAttribute("table:formula").trim();
                    
                    Cell newCell = Cell.createCell(currCellRow, currCellCol,
                        stringValue, stringFormula);
                    
                    if(newCell != null) {
                        list.add(newCell);
                    }
                    
                    // A run of identical cells is stored once with a count, and one Cell is
                    // created at its first column. Example: at column 1 with a count of 3, add is
                    // 2, so the column becomes 3 and then 4, and the next cell is E.
                    String colsRepeated = cellEl.getAttribute(
                        "table:number-columns-repeated").trim();
                    if(!colsRepeated.isEmpty()) {
                        int add = Integer.parseInt(colsRepeated) - 1;
                        if(add > 0) {
                            currCellCol += add;
                        }
                    }
                    
                    currCellCol++;
                }
                
                // A row at index 2 with a repeat count of 5 moves the next row to index 7, and its
                // cells exist only for the first of those rows.
                String rowsRepeated = rowEl.getAttribute(
                    "table:number-rows-repeated").trim();
                if(!rowsRepeated.isEmpty()) {
                    int add = Integer.parseInt(rowsRepeated) - 1;
                    if(add > 0) {
                        currCellRow += add;
                    }
                }
                
                currCellRow++;
            }
        } catch(DOMException e) {
            e.printStackTrace();
        } catch(ZipException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(ParserConfigurationException e) {
            e.printStackTrace();
        } catch(SAXException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(is);
            CloseUtils.closeQuietly(zipfile);
        }
        
        return list;
    }
    
    /**
     * Returns the first element named name anywhere below el, in document order, or null if there
     * is none.
     */
    private Element getChildByName(Element el, String name) {
        NodeList nl = el.getElementsByTagName(name);
        if(nl.getLength() > 0) {
            return (Element) nl.item(0);
        }
        return null;
    }
    
}
