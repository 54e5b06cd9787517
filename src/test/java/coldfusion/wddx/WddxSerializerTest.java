/*
 * Serializes values and checks the result in two ways. First, the packet is parsed as XML and each
 * struct var name is mapped to the tag of its first child. Second, the text is searched for exact
 * fragments. The tests also cover WddxWriter's own escaping, the zone offset on a date, a type
 * with no serializer, and RecordSet's checks.
 */
package coldfusion.wddx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class WddxSerializerTest {

    static String serialize(Object value) throws IOException {
        StringWriter out = new StringWriter();
        new WddxSerializer().serialize(value, out);
        return out.toString();
    }

    @Test
    void writesEachTypeInItsElement() throws Exception {
        Hashtable h = new Hashtable();
        h.put("s", "a<b & c\t\u00e9");
        h.put("d", Double.valueOf(1.5));
        h.put("i", Integer.valueOf(42));
        h.put("b", Boolean.TRUE);
        h.put("t", new Date());
        h.put("bin", new byte[] {1, 2, 3});
        Vector v = new Vector();
        v.add("x");
        h.put("v", v);
        RecordSet rs = new RecordSet(new String[] {"id", "name"}, 2);
        rs.setField(1, 1, Integer.valueOf(7));
        rs.setField(2, 2, "n");
        h.put("rs", rs);
        // This key holds a quote, an apostrophe and é, to test escaping inside an attribute.
        h.put("it's \"\u00e9\"", "q");

        String packet = serialize(h);
        // Parsing fails on any malformed escape, so reaching the loop shows the packet is
        // well-formed XML.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(packet.getBytes("UTF-8")));
        Hashtable types = new Hashtable();
        NodeList vars = doc.getElementsByTagName("var");
        for(int i = 0; i < vars.getLength(); i++) {
            Element var = (Element)vars.item(i);
            // Taking the first child works because the serializer writes the value right after
            // <var>, with no whitespace in between, as the fragment checked below shows.
            types.put(var.getAttribute("name"), ((Element)var.getFirstChild()).getTagName());
        }
        assertEquals("string", types.get("s"));
        assertEquals("number", types.get("d"));
        // The Integer 42 and the Double 1.5 both go into number elements.
        assertEquals("number", types.get("i"));
        assertEquals("boolean", types.get("b"));
        assertEquals("dateTime", types.get("t"));
        assertEquals("binary", types.get("bin"));
        assertEquals("array", types.get("v"));
        assertEquals("recordset", types.get("rs"));
        assertEquals("string", types.get("it's \"\u00e9\""));

        assertTrue(packet.startsWith("<wddxPacket version='1.0'><header/><data><struct>"));
        // Through WddxSerializer, '<' and '&' become entities, the tab becomes <char code='09'/>,
        // and é becomes &#xe9; from UTF8Converter's table.
        assertTrue(packet.contains("<string>a&lt;b &amp; c<char code='09'/>&#xe9;</string>"));
        // Inside the attribute, the apostrophe and the quotes become &apos; and &quot;.
        assertTrue(packet.contains("<var name='it&apos;s &quot;&#xe9;&quot;'>"));
        assertTrue(packet.contains("<number>42</number>"));
        assertTrue(packet.contains("<number>1.5</number>"));
        assertTrue(packet.contains("<binary length='3'>AQID</binary>"));
        // The recordset is written column by column: each field lists its column's rows in order,
        // with an empty cell written as <null/>, and the type attribute comes from
        // getRecordsetType.
        assertTrue(packet.contains("<recordset rowCount='2' fieldNames='id,name' type='coldfusion.wddx.RecordSet'>"
                                   + "<field name='id'><number>7</number><null/></field>"
                                   + "<field name='name'><null/><string>n</string></field></recordset>"));
    }

    @Test
    void writerUsesItsOwnTables() throws IOException {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        Hashtable h = new Hashtable();
        h.put("it's \u00e9", "a<b & c\t\u00e9");
        // Used directly, WddxWriter escapes with its own tables, which leave é as it is, while the
        // output through WddxSerializer turns it into &#xe9;.
        new WddxWriter(new WddxSerializer(), writer).writeObject(h);
        writer.flush();
        assertEquals("<struct><var name='it&apos;s \u00e9'><string>a&lt;b &amp; c<char code='09'/>\u00e9</string></var></struct>",
                     out.toString());
    }

    @Test
    void datesCarryTheZoneOffset() throws IOException {
        TimeZone saved = TimeZone.getDefault();
        try {
            // The default zone is shared across the whole JVM, so it is restored in finally. At
            // -03:30, epoch 0 is 20:30 on 1969-12-31 in local time, and the negative offset gives
            // the '-' sign.
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            assertTrue(serialize(new Date(0)).contains("<dateTime>1969-12-31T20:30:00-03:30</dateTime>"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    void typeWithNoSerializerThrows() {
        // The StringBuffer has no serializer; the error message holds the value's text "x", and
        // the part of the packet already written stays in the writer.
        IOException e = assertThrows(IOException.class, () -> serialize(new Object[] {new StringBuffer("x")}));
        assertEquals("cannot serialize object type x", e.getMessage());
    }

    @Test
    void recordSetRejectsBadSizesNamesAndIndexes() throws Exception {
        // Each exception carries the bad value: rowCount -1, and colName "a", found at the third
        // name.
        assertEquals(-1, assertThrows(NegativeRowNumberException.class,
                                      () -> new RecordSet(new String[] {"a"}, -1)).rowCount);
        assertEquals("a", assertThrows(DuplicateColumnNameException.class,
                                       () -> new RecordSet(new String[] {"a", "b", "a"}, 1)).colName);
        RecordSet rs = new RecordSet(new String[] {"a", "b"}, 2);
        // Indexes start at 1, so both 0 and count+1 fail, for rows and for columns alike.
        assertEquals(0, assertThrows(InvalidRowIndexException.class, () -> rs.getField(0, 1)).index);
        assertEquals(3, assertThrows(InvalidRowIndexException.class, () -> rs.setField(3, 1, "x")).index);
        assertEquals(0, assertThrows(InvalidColumnIndexException.class, () -> rs.setField(1, 0, "x")).index);
        assertEquals(3, assertThrows(InvalidColumnIndexException.class, () -> rs.getField(2, 3)).index);
    }
}
