/*
 * Record-set error for an unusable row index; index keeps the rejected value.
 */
package coldfusion.wddx;

public class InvalidRowIndexException extends RecordSetException {
    
    public int index;

    public InvalidRowIndexException(int index) {
        super();
        this.index = index;
    }
    
        public static final long serialVersionUID = 1711329937L;    
}
