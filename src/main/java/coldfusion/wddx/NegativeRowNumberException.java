/*
 * Record-set error for a negative row count; rowCount keeps the count that was given.
 */
package coldfusion.wddx;

public class NegativeRowNumberException extends RecordSetException {

    public int rowCount;
    public NegativeRowNumberException(int count ){
        super();
        rowCount = count;
    }
    
        public static final long serialVersionUID = 1711376141L;    
        
}
