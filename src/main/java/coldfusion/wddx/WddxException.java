package coldfusion.wddx;

/**
 * Either field may be null. getMessage falls back to the wrapped exception's message only when no
 * message of its own was given.
 */
public class WddxException extends Exception {

    /**
     * This public constructor may be called to make a new exception containing just a 
     * String message.
     *
     * @param   message  A String description of the error situation.
     */
    public WddxException(String message)
    {
        m_message = message;
        m_exception = null;
    }

    /**
     * This public constructor may be called to make a new exception that wraps 
     * a lower exception.
     *
     * @param   e  The exception to be wrapped.
     */
    public WddxException(Throwable e)
    {
        m_message = null;
        m_exception = e;
    }

    /**
     * This public constructor may be called to make a new exception containing just a 
     * String message that wraps a lower exception.
     *
     * @param   message  A String description of the error situation.
     * @param   e  The exception to be wrapped.
     */
    public WddxException(String message, Throwable e)
    {
        m_message = message;
        m_exception = e;
    }

    /**
     * This public method may be used to get a String description of this exception
     *
     * @return  A String description of this exception.
     */
    public String getMessage()
    {
        if(m_message == null && m_exception != null)
            return m_exception.getMessage();
        else
            return m_message;
    }

    /**
     * This public method may be used to get the lower exception that this exception
     * wraps.
     *
     * @return  the lower exception that this exception wraps.
     */
    public Throwable getException()
    {
        return m_exception;
    }

    /**
     * This public method may be used to get a String description of this exception
     *
     * @return  A String description of this exception.
     */
    public String toString()
    {
        // Unlike Throwable.toString, no class name is added. The result is null when there is
        // neither a message nor a wrapped message.
        return getMessage();
    }

    private String m_message;
    private Throwable m_exception;

    public static final long serialVersionUID = 1711428121L;
}
