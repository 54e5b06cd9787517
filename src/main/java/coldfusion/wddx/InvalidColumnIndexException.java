/*
 * Record-set error for a column index that can't be used; index keeps the rejected value.
 */
package coldfusion.wddx;

public class InvalidColumnIndexException extends RecordSetException {
    
    public int index;

    public InvalidColumnIndexException(int index) {
        super();
        this.index = index;
    }
    
        public static final long serialVersionUID = 1711323991L;    
    
}
