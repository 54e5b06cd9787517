/*
 * Deserialization error for a child element that doesn't belong under its parent; the caller gets
 * both element names in public fields.
 */
package coldfusion.wddx;

public class InvalidChildElementException extends WddxDeserializationException {
    public String childElement;

    public String parentElement;
    
    public InvalidChildElementException(String child, String parent ) {
            super();
            childElement=child;
            parentElement=parent;
        }

    public static final long serialVersionUID = 1711315989L;    
    
}
