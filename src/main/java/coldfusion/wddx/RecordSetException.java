package coldfusion.wddx;

/**
 * Base of the exceptions a RecordSet throws for bad sizes, names and indexes.
 */
public class RecordSetException extends Exception {

    public RecordSetException() {
    }

    public static final long serialVersionUID = 1711401234L;
}
