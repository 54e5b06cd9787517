package coldfusion.wddx;

public class WddxDeserializationException extends Exception {

    public WddxDeserializationException() {
        detailMessage = "";
        errorContext = "";
    }

    /**
     * rootCause must be non-null. Its message, which may be null, is kept in detailMessage, not in
     * Exception's own message.
     */
    public WddxDeserializationException(Throwable rootCause) {
        errorContext = "";
        detailMessage = rootCause.getMessage();
    }

    public WddxDeserializationException(String message) {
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
