package coldfusion.wddx;

/**
 * This class represents an exception which occurs if the conversion of a string 
 * to the corresponding object fails.
 */

public class ObjectConversionException extends WddxDeserializationException{

    public String originalType;
    public String targetType;
    public String detailMessage;

    /**
     * Only the cause's message is kept, as an empty string when cause is null; the cause object
     * itself is not stored.
     */
    public ObjectConversionException(String  parseType, String targetType, Throwable cause){ 
        originalType=parseType;
        this.targetType=targetType;
        if(cause!=null)
            detailMessage=cause.getMessage();
        else
            detailMessage="";
    }
    
    public static final long serialVersionUID = 1711397313L;    
}
