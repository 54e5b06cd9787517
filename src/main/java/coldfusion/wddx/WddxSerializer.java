package coldfusion.wddx;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes values as WDDX packets.
 */
public class WddxSerializer {

    private WddxSerializerFactory m_factory = new WddxSerializerFactory();

    public WddxSerializer() {
    }

    public WddxSerializerFactory getSerializerFactory() {
        return m_factory;
    }

    /**
     * Writes value as one packet to out and flushes it. A value of a type that has no serializer
     * ends in an IOException, after part of the packet has been written.
     */
    public void serialize(Object value, Writer out) throws IOException {
        WddxOutputStream stream = new WddxOutputStream(this, new PrintWriter(out));
        stream.writeUnformattedChars("<wddxPacket version='1.0'><header/><data>");
        stream.writeObject(value);
        stream.writeUnformattedChars("</data></wddxPacket>");
        stream.flush();
    }
}
