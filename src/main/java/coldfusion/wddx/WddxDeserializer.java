/*
 * Parses a packet with a SAX parser and turns it into a single value. The handler keeps a stack of
 * open element names so that errors can name the parent, builds one WddxElement for the value
 * element, passes it character data, and takes its value when it ends. deserialize returns the
 * value recorded last. The handler's own exceptions travel through the parser wrapped in
 * SAXException, and deserialize unwraps them so callers see the original type.
 */
package coldfusion.wddx;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the value of a WDDX packet. wddxPacket, header and data frame the packet; every other
 * element is read by the handler class that WddxDefaults names for it.
 */
public class WddxDeserializer {

    public WddxDeserializer() {
    }

    public Object deserialize(Reader in)
        throws WddxDeserializationException, WddxParseException, IOException
    {
        PacketHandler handler = new PacketHandler();
        try {
            // The handler holds the per-packet state, so each call builds its own handler and
            // parser.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), handler);
        } catch(SAXParseException e) {
            throw new WddxParseException(e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(), e);
        } catch(SAXException e) {
            // the handler's own errors come through the parser wrapped
            if(e.getException() instanceof WddxDeserializationException)
                throw (WddxDeserializationException)e.getException();
            // A SAXException that does not carry a WddxDeserializationException is wrapped in a
            // new one.
            throw new WddxDeserializationException(e);
        } catch(ParserConfigurationException e) {
            throw new WddxDeserializationException(e);
        }
        return handler.m_value;
    }

    private static class PacketHandler extends DefaultHandler {

        private Stack m_elements = new Stack();
        private WddxElement m_current;
        private Object m_value;
        private boolean m_hasValue;

        public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException
        {
            // The parent is read before the push, so that for <number><binary/></number> the error
            // names "number" as the parent.
            String parent = m_elements.isEmpty() ? null : (String)m_elements.peek();
            m_elements.push(name);
            if(name.equals("wddxPacket") || name.equals("header") || name.equals("data"))
                return;
            String className = WddxDefaults.getProperty(name);
            // Only one value element may be open at a time, so an element inside an open one fails
            // here, as does a name that WddxDefaults does not map.
            if(m_current != null || className == null)
                throw new SAXException(new InvalidChildElementException(name, parent));
            try {
                // A class that cannot be loaded or built through a no-argument constructor ends in
                // a WddxDeserializationException.
                m_current = (WddxElement)Class.forName(className).getDeclaredConstructor().newInstance();
            } catch(ReflectiveOperationException e) {
                throw new SAXException(new WddxDeserializationException(e));
            }
        }

        public void characters(char[] text, int start, int length) throws SAXException {
            // Text outside a value element, such as whitespace between the frame elements, is
            // dropped.
            if(m_current != null) {
                try {
                    m_current.onCharacters(text, start, length);
                } catch(WddxDeserializationException e) {
                    throw new SAXException(e);
                }
            }
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            // The pop comes first, so the stack still matches the open elements when the checks
            // below throw.
            m_elements.pop();
            try {
                if(m_current != null) {
                    m_current.onEndElement();
                    // The value is overwritten on each end, so if data holds two value elements in
                    // a row, the second one is returned.
                    m_value = m_current.getValue();
                    m_hasValue = true;
                    m_current = null;
                } else if(name.equals("data") && !m_hasValue) {
                    throw new ElementContentNotFoundException("data");
                }
            } catch(WddxDeserializationException e) {
                throw new SAXException(e);
            }
        }
    }
}
