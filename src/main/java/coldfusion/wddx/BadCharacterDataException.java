/*
 * Thrown when an element's character data can't be read as its type; elementName says which
 * element, such as binary.
 */
package coldfusion.wddx;

public class BadCharacterDataException extends WddxDeserializationException {

    public String elementName;

    public BadCharacterDataException(String element){
        elementName=element;

    }
    
        public static final long serialVersionUID = 1711231419L;    
}
