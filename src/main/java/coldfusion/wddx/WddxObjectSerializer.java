package coldfusion.wddx;

import java.io.IOException;

/**
 * Writes one type of value to a WddxOutputStream.
 */
public interface WddxObjectSerializer {

    void writeObject(WddxOutputStream out, Object o) throws IOException;
}
