/*
 * Reports a WDDX parse failure at a document position, holding public and system identifiers plus
 * line and column. The position is kept twice, in private fields read through getters and in
 * public fields set to the same values.
 */
package coldfusion.wddx;

public class WddxParseException extends Exception {

    public WddxParseException(String publicId, String systemId, int lineNumber, int columnNumber) {
        m_publicId = publicId;
        m_systemId = systemId;
        m_lineNumber = lineNumber;
        m_columnNumber = columnNumber;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        detailMessage = "";
    }

    /**
     * cause must be non-null. Its message, which may be null, goes into detailMessage rather than
     * Exception's own message.
     */
    public WddxParseException(String publicId, String systemId, int lineNumber, int columnNumber, Exception cause) {
        m_publicId = publicId;
        m_systemId = systemId;
        m_lineNumber = lineNumber;
        m_columnNumber = columnNumber;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        detailMessage = cause.getMessage();
    }

    public String getPublicId() {
        return m_publicId;
    }

    public String getSystemId() {
        return m_systemId;
    }

    public int getLineNumber() {
        return m_lineNumber;
    }

    public int getColumnNumber() {
        return m_columnNumber;
    }

    private String m_publicId;
    private String m_systemId;
    private int m_lineNumber;
    private int m_columnNumber;

    public int lineNumber;
    public int columnNumber;
    public String detailMessage;

    public static final long serialVersionUID = 1711439174L;
}
