/*
 * Maps a value's runtime class to a lambda that calls the matching WddxOutputStream method. The
 * checks run in order and the first match wins, so a class placed earlier in the list takes
 * precedence over a later one.
 */
package coldfusion.wddx;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

/**
 * Finds the serializer for a value's type. Each hands on to the WddxOutputStream writer for
 * that type.
 */
public class WddxSerializerFactory {

    /**
     * Returns null for a type the stream cannot write.
     */
    public WddxObjectSerializer getSerializer(Object o) {
        if(o instanceof String)
            return (out, v) -> out.writeChars((String)v);
        if(o instanceof Boolean)
            return (out, v) -> out.writeBoolean(((Boolean)v).booleanValue());
        // Whole-number boxes go to writeLong; any other Number, such as Double or Float, falls
        // through to writeDouble below.
        if(o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
            return (out, v) -> out.writeLong(((Number)v).longValue());
        if(o instanceof Number)
            return (out, v) -> out.writeDouble(((Number)v).doubleValue());
        if(o instanceof Date)
            return (out, v) -> out.writeDate((Date)v);
        if(o instanceof byte[])
            return (out, v) -> out.writeByteArray((byte[])v);
        if(o instanceof Dictionary)
            return (out, v) -> out.writeDictionary((Dictionary)v);
        if(o instanceof Vector)
            return (out, v) -> out.writeVector((Vector)v);
        if(o instanceof Object[])
            return (out, v) -> out.writeObjectArray((Object[])v);
        if(o instanceof RecordSet)
            return (out, v) -> out.writeRecordSet((RecordSet)v);
        // A null argument also ends here, since instanceof is false for null.
        return null;
    }
}
