/*
 * Deserialization error for an element that lacks a required attribute; elementName and attrName
 * hold both names, so a message can point to the exact spot.
 */
package coldfusion.wddx;

public class MissingAttributeException extends WddxDeserializationException {
    public String elementName;
    public String attrName;

    public MissingAttributeException(String elem, String attr){
        elementName=elem;
        attrName=attr;
    }

    public static final long serialVersionUID = 1711369136L;    
    
}
