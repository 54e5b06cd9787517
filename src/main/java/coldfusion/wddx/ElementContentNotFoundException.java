/*
 * Deserialization error for an element whose content wasn't found; elementName holds that
 * element's name.
 */
package coldfusion.wddx;

public class ElementContentNotFoundException extends WddxDeserializationException {

    public String elementName;

    public ElementContentNotFoundException(String name) {
        super();
        elementName = name;
    }

    public static final long serialVersionUID = 1711302585L;    
    
}
