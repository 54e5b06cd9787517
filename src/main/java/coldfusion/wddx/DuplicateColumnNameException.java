/*
 * Record-set error for a column name given twice; colName holds the repeated name.
 */
package coldfusion.wddx;

public class DuplicateColumnNameException extends RecordSetException {

    public String colName;


    public DuplicateColumnNameException(String columnName ){
        super();
        colName = columnName;
    }
    
        public static final long serialVersionUID = 1711295736L;    
    
}
