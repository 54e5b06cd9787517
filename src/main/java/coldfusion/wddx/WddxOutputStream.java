package coldfusion.wddx;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class encapsulates a java.io.PrintWriter. It provides easier ways
 * for writing out various WDDX datatypes.
 */
public class WddxOutputStream extends OutputStream implements ObjectOutput 
{
    /** 
     * Flushes this stream by writing any buffered output to the underlying 
     * stream.  It does not close the underlying stream.
     *
     */
    public void flush()
    {
        m_out.flush();
    }

    /** 
     * Closes this stream by closing the underlying writer.
     *
     */
    public void close()
    {
        m_out.close();
    }

    /** 
     * Writes out a string as is.
     *
     * @param s  The java String that should be written out.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */   
    void writeUnformattedChars(String s) throws IOException
    {
        // PrintWriter.write never throws IOException. A failed write shows up only through
        // m_out.checkError(), so none of the writers here report errors from the writer itself.
        m_out.write(s);
    }

    /**
     * This method writes the start tag for a WDDX struct to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeStructBegin() throws IOException
    {
        writeUnformattedChars("<struct>");
    }

    /**
     * This method writes the start tag for a typed WDDX struct to the 
     * stream.
     *
     * @param  type  The struct type.
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeStructBegin(String type) throws IOException
    {
        // The type is written unescaped, so it must not contain a single quote or '<'.
        writeUnformattedChars("<struct type='");
        writeUnformattedChars(type);
        writeUnformattedChars("'>");
    }

    /**
     * This method writes the end tag for a WDDX struct to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeStructEnd() throws IOException
    {
        writeUnformattedChars("</struct>");
    }

    /**
     * This method writes the start tag of a named WDDX var to the stream.
     *
     * @param  var  The var name.
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeVarBegin(String var) throws IOException
    {
        writeUnformattedChars("<var name='");
        // Names go through the attribute table, unlike the type in writeStructBegin(String).
        writeAttribChars(var.toCharArray());
        writeUnformattedChars("'>");
    }

    /**
     * This method writes the end tag for a named WDDX var to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeVarEnd() throws IOException
    {
        writeUnformattedChars("</var>");
    }

    /**
     * This method writes the start tag for a WDDX array to the stream.
     *
     * @param  n  The length of the array.
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeArrayBegin(int n) throws IOException
    {
        writeUnformattedChars("<array length='");
        writeUnformattedChars(String.valueOf(n));
        writeUnformattedChars("'>");
    }

    /**
     * This method writes the end tag for a WDDX array to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeArrayEnd() throws IOException
    {
        writeUnformattedChars("</array>");
    }

    /**
     * This method writes the start tag for a WDDX recordset to the stream.
     *
     * @param  rowCount  The number of rows in the recordset.
     * @param  fieldNames  The fieldnames of the recordset.
     * @param  recordsetType  The type of the recordset.
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeRecordSetBegin(int rowCount, String fieldNames[], String recordsetType) throws IOException
    {
        writeUnformattedChars("<recordset rowCount='");
        writeUnformattedChars(String.valueOf(rowCount));
        writeUnformattedChars("' fieldNames='");
        // Field names are joined with commas and written as is, so {"id","name"} gives
        // fieldNames='id,name'. A name must therefore not contain a comma or a single quote.
        for(int i = 0; i < fieldNames.length; i++)
        {
            if(i > 0)
                writeUnformattedChars(",");
            writeUnformattedChars(fieldNames[i]);
        }

        writeUnformattedChars("' type='" + recordsetType);
        writeUnformattedChars("'>");
    }

    /**
     * This method writes the end tag for a WDDX recordset to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeRecordSetEnd() throws IOException
    {
        writeUnformattedChars("</recordset>");
    }

    /**
     * This method writes the start tag for a WDDX recordset field to the stream.
     * 
     * @param  field  The fieldname.
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeFieldBegin(String field)
        throws IOException
    {
        writeUnformattedChars("<field name='");
        writeAttribChars(field.toCharArray());
        writeUnformattedChars("'>");
    }

    /**
     * This method writes the end tag for a WDDX recordset field to the stream.
     *
     * @exception  IOException
     *             An I/O error occurred.
     */
    void writeFieldEnd() throws IOException
    {
        writeUnformattedChars("</field>");
    }

    /**
     * This method has not been implemented.
     *
     * @param  s  An atomic string.
     * @exception  IOException
     *             Always thrown.
     */
    public void writeUTF(String s) throws IOException
    {
        // writeUTF, writeChar, writeBytes and the raw OutputStream byte writes all throw, because
        // output from this stream is only WDDX text through m_out.
        throw new IOException("writeUTF() cannot be called");
    }

    /**
     * This method writes a short to the stream as a WDDX number.
     *
     * @param  s  The short that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeShort(int s) throws IOException
    {
        // short, int and byte values all go through writeLong and are written in decimal, so -5
        // becomes <number>-5</number>.
        writeLong(s);
    }

    /**
     * This public method takes in an Object and tries to write that object.
     * If it cannot serialize that object into its equivalent WDDX representation,
     * this method throws an IOException.
     *
     * @param  o  An atomic Object.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeObject(Object o) throws IOException
    {
        // Null is written as <null/>. If the serializer factory returns null for a type, an
        // IOException naming o.toString() is thrown, and any tags already written stay in the
        // output.
        if(o != null)
        {
            WddxObjectSerializer os = m_serializer.getSerializerFactory().getSerializer(o);
            if(os == null)
                throw new IOException("cannot serialize object type " + o.toString());
            os.writeObject(this, o);
        } else
        {
            writeNull();
        }
    }

    /**
     * This method writes a long to the stream.
     *
     * @param  l  The long that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeLong(long l) throws IOException
    {
        writeUnformattedChars("<number>");
        writeUnformattedChars(String.valueOf(l));
        writeUnformattedChars("</number>");
    }

    /**
     * This method writes an int to the stream as a WDDX number.
     *
     * @param  i  The int that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeInt(int i) throws IOException
    {
        writeLong(i);
    }

    /**
     * This method writes a float to the stream as a WDDX number.
     *
     * @param  f  The float that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeFloat(float f) throws IOException
    {
        // The float is widened to double first, so 0.1f is written as 0.10000000149011612.
        writeDouble(f);
    }

    /**
     * This method writes a double to the stream.
     *
     * @param  d  The double that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeDouble(double d) throws IOException
    {
        writeUnformattedChars("<number>");
        // String.valueOf keeps Java's own format, for example 1.0E10, NaN or Infinity.
        writeUnformattedChars(String.valueOf(d));
        writeUnformattedChars("</number>");
    }

    /**
     * This method writes a string to the stream as a WDDX string.
     *
     * @param  str  The string that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeChars(String str) throws IOException
    {
        // Null becomes <null/>. An empty string becomes <string></string>, because the char writer
        // writes nothing for an empty array.
        if(str != null)
        {
            writeUnformattedChars("<string>");
            char data[] = str.toCharArray();
            writeChars(data);
            writeUnformattedChars("</string>");
        } else
        {
            writeNull();
        }
    }

    /**
     * This method writes an array of WDDX binary data to the stream.
     *
     * @param  b  The array of bytes that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeByteArray(byte b[]) throws IOException
    {
        // b must be non-null. The length attribute counts bytes before encoding, so three bytes
        // give length='3'.
        writeUnformattedChars("<binary length='" + b.length + "'>");
        writeUnformattedChars(Base64Encoder.encode(b));
        writeUnformattedChars("</binary>");
    }

    /**
     * This method has not been implemented.
     *
     * @param  c  An atomic character.
     * @exception  IOException
     *             Always thrown.
     */
    public void writeChar(int c) throws IOException
    {
        throw new IOException("writeChar() cannot be called");
    }

    /**
     * This method has not been implemented.
     *
     * @param  s  An atomic string.
     * @exception  IOException
     *             Always thrown.
     */
    public void writeBytes(String s) throws IOException
    {
        throw new IOException("writeBytes() cannot be called");
    }

    /**
     * This method writes a byte out to the stream.
     *
     * @param  b  The byte that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeByte(int b) throws IOException
    {
        writeLong(b);
    }

    /**
     * This method writes a boolean out to the stream.
     *
     * @param  bool  The boolean that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeBoolean(boolean bool) throws IOException
    {
        if(bool)
            writeUnformattedChars("<boolean value='true'/>");
        else
            writeUnformattedChars("<boolean value='false'/>");
    }

    /**
     * This method has not been implemented.
     *
     * @param  b  The array of bytes being written.
     * @param  offset  The offset from which it should be written.
     * @param  length  The number of bytes being written.
     * @exception  IOException
     *             Always thrown.
     */
    public void write(byte b[], int offset, int length) throws IOException
    {
        throw new IOException("write(byte b[], int off, int len) cannot be called");
    }

    /**
     * This method has not been implemented.
     *
     * @param  b  The array of bytes being written.
     * @exception  IOException
     *             Always thrown.
     */
    public void write(byte b[]) throws IOException
    {
        throw new IOException("write(byte b[]) cannot be called");
    }

    /**
     * This method has not been implemented.
     *
     * @param  b  The byte being written.
     * @exception  IOException
     *             Always thrown.
     */
    public void write(int b) throws IOException
    {
        throw new IOException("write(int b) cannot be called");
    }

    /**
     * Writes a Dictionary as a WDDX struct. A String stored under "_wddx_structAttributes_type"
     * becomes the type attribute, and any failure reading it, such as a non-String value, leaves
     * the type null. A Dictionary that is not a Map is typed with its class name. Maps such as
     * Hashtable get an untyped struct unless that key is set.
     */
    public void writeDictionary(Dictionary dict) throws IOException
    {
        if(dict != null)
        {
            String classname = null;
            try {
               classname = (String)dict.get("_wddx_structAttributes_type");
            } catch (Exception e) {
               // just eat it
            }
			if (classname == null && !(dict instanceof Map)) {
			   classname = dict.getClass().getName();
			}

			if(classname == null)
                writeStructBegin();
            else
                writeStructBegin(classname);
            // Keys and values are read in parallel and must enumerate in the same order. The loop
            // ends as soon as either one runs out.
            Enumeration keys = dict.keys();
            Enumeration values = dict.elements();
            while(keys.hasMoreElements() && values.hasMoreElements())
            {
                try
                {
                    Object value = values.nextElement();
                    String name = keys.nextElement().toString();
                    if(value != classname || !name.equals("_wddx_structAttributes_type"))
                    { // avoid serializing the _wddx_struct classname tag
                      writeVarBegin(name);
                      writeObject(value);
                      writeVarEnd();
                    }
                }
                catch(NoSuchElementException e)
                {
                    throw new IOException("Mismatched enumerations");
                }
            }
            writeStructEnd();
        } else
        {
            writeNull();
        }
    }

    /**
     * This method writes a recordset out to the stream.
     *
     * @param  rs  The recordset that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeRecordSet(RecordSet rs) throws IOException
    {
        if(rs != null)
        {
            // Output is column by column: each field element holds every row's value for that
            // column, so 2 rows and 3 columns give 3 fields of 2 values each. getField takes a
            // 1-based row and column.
            int rowCount = rs.getRowCount();
            int columnCount = rs.getColumnCount();
            String fieldNames[] = rs.getColumnNames();
            String recordSetType = rs.getRecordsetType();

            try
            {
                writeRecordSetBegin(rowCount, fieldNames, recordSetType);
                for(int colIndex = 0; colIndex < columnCount; colIndex++)
                {
                    writeFieldBegin(fieldNames[colIndex]);
                    for(int rowIndex = 0; rowIndex < rowCount; rowIndex++)
                        writeObject(rs.getField(rowIndex + 1, colIndex + 1));

                    writeFieldEnd();
                }

                writeRecordSetEnd();
            }
            catch(Exception e)
            {
                // Any failure, including an IOException from writing or from a serializer, is
                // replaced by a generic IOException without its cause. Part of the recordset may
                // already have been written.
                throw new IOException("Recordset exception");
            }
        } else
        {
            writeNull();
        }
    }

    /**
     * This method writes an array of Objects out to the stream.
     *
     * @param  objs  The array of Objects that should be written.
     * @param  start The start offset from where the Object array should be written.
     * @param  size  The number of Objects to write.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeObjectArray(Object objs[], int start, int size) throws IOException
    {
        // Writes objs[start] through objs[start + size - 1]. start + size must not exceed
        // objs.length, otherwise the index error comes after the begin tag has been written.
        writeArrayBegin(size);
        for(int i = start; i < start + size; i++)
            writeObject(objs[i]);

        writeArrayEnd();
    }

    /**
     * This method writes an array of Objects out to the stream.
     *
     * @param  objs  The array of Objects that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeObjectArray(Object objs[]) throws IOException
    {
        // objs must be non-null. A null array is not turned into <null/>.
        writeObjectArray(objs, 0, objs.length);
    }

    /**
     * This method writes a vector out to the stream.
     *
     * @param  v  The vector that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeVector(Vector v) throws IOException
    {
        if(v != null)
        {
            int size = v.size();
            writeArrayBegin(size);
            for(int i = 0; i < size; i++)
                writeObject(v.elementAt(i));

            writeArrayEnd();
        } else
        {
            writeNull();
        }
    }

    /**
     * This method writes a Date out to the stream.
     *
     * @param  d  The Date that should be written.
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeDate(Date d) throws IOException
    {
        if(d != null)
        {
            writeUnformattedChars("<dateTime>");
            // usingTimezone is read on each call, so disableTimezoneInfo affects only dates
            // written afterwards.
            writeUnformattedChars(ISO8601.stringValueOf(d, usingTimezone));
            writeUnformattedChars("</dateTime>");
        } else
        {
            writeNull();
        }
    }

    /**
     * @exception  IOException
     *             An I/O error occurred.
     */
    public void writeNull() throws IOException
    {
        writeUnformattedChars("<null/>");
    }

    /**
     * Nothing here turns timezone info back on for this stream.
     */
    public void disableTimezoneInfo() {
        usingTimezone = false;
    }

    /**
     * This constructor can be called by the derived classes.
     *
     * @param  serializer  The parent serializer. This is used for utility functionality.
     * @param  stream  The PrintWriter.
     */
    WddxOutputStream(WddxSerializer serializer, PrintWriter stream)
    {
        m_serializer = serializer;
        m_out = stream;
        // init runs from the constructor, before a subclass's own field initializers, so overrides
        // must not rely on those fields.
        init();
    }

    protected void init()
    {
        m_UTF8CharTable = UTF8Converter.getCharInfo();
        m_UTF8AttrCharTable = UTF8Converter.getAttrCharInfo();
    }

    /**
     * Copies each run of characters that need no escaping in one write, and replaces each special
     * character with its table encoding. For "a<b" it writes "a", then the encoding for '<', then
     * "b". charTable needs a non-null entry for every index below 0x100.
     */
    protected void writeChars(char data[], SpecialCharInfo charTable[]) throws IOException {
        int dataStart;
        int dataPos;
        char ch;
        boolean isEOF;

        dataStart = 0;
        dataPos = 0;
        while(data.length > 0 && dataPos < data.length)
        {
            ch = data[dataPos];
            dataPos++;
            isEOF = dataPos == data.length;

            // The scan stops with dataPos just past the first special character or at the end of
            // data.
            while( !isEOF && ch < 0x100 && !charTable[ch].isSpecialChar )
            {
                ch = data[dataPos];
                dataPos++;
                isEOF = dataPos >= data.length;
            }
            // At the end of data, if the last character is plain, the whole remaining run is
            // written at once.
            if( isEOF && ch < 0x100 && !charTable[ch].isSpecialChar )
            {
                m_out.write(data, dataStart, dataPos - dataStart);
                break;            
            }
            
            // The run written here excludes the special character at dataPos - 1, hence the extra
            // - 1.
            if(dataPos > dataStart + 1)
                m_out.write(data, dataStart, (dataPos - dataStart - 1));

            if( ch < 0x100 )
            {
                m_out.write(charTable[ch].encoding);
            } 
            else
            {
                // Characters from 0x100 upward always become a hex character reference in
                // lowercase, so U+263A gives &#x263a;.
                m_out.write("&#x");
                m_out.write(Integer.toHexString(ch));
                m_out.write(";");
            }

            dataStart = dataPos;
        }
    }

    public void writeChars(char data[]) throws IOException {                
        writeChars(data, m_UTF8CharTable);
    }

    void writeAttribChars(char data[]) throws IOException {
        writeChars(data, m_UTF8AttrCharTable);
    }

    protected WddxSerializer m_serializer; // reference to the parent serializer which contains utility methods for serializing
    protected PrintWriter m_out; // closeable out stream writer
    protected SpecialCharInfo m_UTF8CharTable[];
    protected SpecialCharInfo m_UTF8AttrCharTable[];
    private boolean usingTimezone = true;
}
