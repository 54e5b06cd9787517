package coldfusion.wddx;

/**
 * Base of the element handlers. The deserializer feeds a handler the element's character data,
 * then ends it; the handler sets the value it read, which getValue gives back.
 */
abstract class WddxElement {

    private Object m_value;
    private int m_sqlType;
    private String m_typeName;

    public abstract void onCharacters(char[] text, int start, int length) throws WddxDeserializationException;

    public abstract void onEndElement() throws WddxDeserializationException;

    public Object getValue() {
        return m_value;
    }

    protected void setValue(Object value) {
        m_value = value;
    }

    /**
     * Records the java.sql.Types code and name of the value read.
     */
    protected void setType(int sqlType, String typeName) {
        m_sqlType = sqlType;
        m_typeName = typeName;
    }
}
