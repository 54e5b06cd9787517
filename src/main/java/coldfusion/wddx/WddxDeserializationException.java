package coldfusion.wddx;

public class WddxDeserializationException extends Exception {

    public WddxDeserializationException() {
        detailMessage = "";
        errorContext = "";
    }

    /**
     * rootCause must be non-null. Its message, which may be null, replaces the empty default. The
     * text is kept in detailMessage, not in Exception's own message.
     */
    public WddxDeserializationException(Throwable rootCause) {
        detailMessage = "";
        errorContext = "";
        detailMessage = rootCause.getMessage();
    }

    public WddxDeserializationException(String message) {
        detailMessage = "";
        errorContext = "";
        detailMessage = message;
    }

    public void setErrorContext(String context) {
        errorContext = context;
    }

    public String detailMessage;
    public String errorContext;

    public static final long serialVersionUID = 1711422984L;
}
