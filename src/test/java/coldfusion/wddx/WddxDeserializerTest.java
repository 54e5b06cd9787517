/*
 * Reads packets back, some written by WddxSerializerTest.serialize and some written by hand, and
 * checks the values returned and the exceptions thrown. readData wraps element text in the packet
 * frame. The error tests check the exact exception type and the fields it carries, which shows
 * that handler errors come out unwrapped.
 */
package coldfusion.wddx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Date;

import org.junit.jupiter.api.Test;

import coldfusion.runtime.OleDateTime;

class WddxDeserializerTest {

    static Object read(String packet) throws Exception {
        return new WddxDeserializer().deserialize(new StringReader(packet));
    }

    static Object readData(String data) throws Exception {
        return read("<wddxPacket version='1.0'><header/><data>" + data + "</data></wddxPacket>");
    }

    @Test
    void readsBackWhatWasWritten() throws Exception {
        assertEquals(Double.valueOf(2.5), read(WddxSerializerTest.serialize(Double.valueOf(2.5))));
        // An Integer is written as a number and comes back as the Double 7.0.
        assertEquals(Double.valueOf(7), read(WddxSerializerTest.serialize(Integer.valueOf(7))));

        Date date = new Date(1008093780000L);
        Object back = read(WddxSerializerTest.serialize(date));
        // A date comes back as an OleDateTime for the same instant, and its toString has the {ts
        // '...'} shape.
        assertTrue(back instanceof OleDateTime);
        assertEquals(date.getTime(), ((Date)back).getTime());
        assertTrue(back.toString().matches("\\{ts '\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'\\}"));

        assertArrayEquals(new byte[] {1, 2, 3, -1}, (byte[])read(WddxSerializerTest.serialize(new byte[] {1, 2, 3, -1})));
    }

    @Test
    void readsLocalDatesOffsetsAndBrokenBinaryText() throws Exception {
        assertEquals("{ts '2001-12-11 18:03:00'}", readData("<dateTime>2001-12-11T18:03:00</dateTime>").toString());
        // 14:33 at -03:30 is 18:03 GMT on 2001-12-11, which is 1008093780000 ms.
        assertEquals(1008093780000L, ((Date)readData("<dateTime>2001-12-11T14:33:00-03:30</dateTime>")).getTime());
        // The MIME decoder skips the line break in "AQ\nID", which gives the bytes 1, 2 and 3.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[])readData("<binary length='3'>AQ\nID</binary>"));
    }

    @Test
    void handlerErrorsComeOutAsTheyAre() {
        // The handler's exception arrives as the type the handler threw, not wrapped.
        assertThrows(NumberHandler.NumberConversionException.class, () -> readData("<number>abc</number>"));
        assertEquals("this is not a date at all", assertThrows(DateTimeHandler.InvalidDateStringException.class,
                     () -> readData("<dateTime>this is not a date at all</dateTime>")).dateString);
        // 2001-02-30 fits the pattern but fails the strict calendar check.
        assertThrows(DateTimeHandler.InvalidDateStringException.class,
                     () -> readData("<dateTime>2001-02-30T18:03:00</dateTime>"));
        // An empty dateTime fails with an exception that names the element.
        assertEquals("dateTime", assertThrows(BadCharacterDataException.class,
                     () -> readData("<dateTime></dateTime>")).elementName);
    }

    @Test
    void packetStructureErrors() {
        // No value element is open at this point, so this failure means WddxDefaults maps no
        // handler for "string", and "data" is reported as the parent.
        InvalidChildElementException e = assertThrows(InvalidChildElementException.class,
                                                      () -> readData("<string>x</string>"));
        assertEquals("string", e.childElement);
        assertEquals("data", e.parentElement);
        // binary opens while number is still open, so this fails the one-open-value rule.
        e = assertThrows(InvalidChildElementException.class, () -> readData("<number><binary/></number>"));
        assertEquals("binary", e.childElement);
        assertEquals("number", e.parentElement);
        // <data/> closes before any value was read.
        assertEquals("data", assertThrows(ElementContentNotFoundException.class,
                                          () -> read("<wddxPacket version='1.0'><header/><data/></wddxPacket>")).elementName);

        // The unclosed packet is a SAX parse error, which comes out as a WddxParseException
        // carrying the position.
        WddxParseException p = assertThrows(WddxParseException.class,
                                            () -> read("<wddxPacket version='1.0'><header/><data><number>1</number>"));
        assertEquals(1, p.getLineNumber());
        assertTrue(p.columnNumber > 0);
        assertFalse(p.detailMessage.isEmpty());
    }
}
