/*
 * Writes WDDX text escaped through two fixed tables built once in the static block, one for
 * element text and one for attribute values. Each writeChars call copies runs of plain characters
 * in one write and replaces each special character with its table entry.
 */
package coldfusion.wddx;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class extends the WddxOutputStream class. Instead of the
 * <I>m_UTF8CharTable[]</I> and <I>m_UTF8AttrCharTable[]</I> tables it uses its own
 * 128-entry tables; characters at or above 0x80 are written unescaped.
 */
public class WddxWriter extends WddxOutputStream 
{

    public WddxWriter(WddxSerializer serializer, PrintWriter writer)
    {
        super(serializer, writer);        
    }

    /**
     * Left empty so the parent's tables are never loaded. The superclass constructor calls this,
     * so those fields stay null here.
     */
    protected void init()
    {
    }

    protected void writeChars(char data[], SpecialCharInfo charTable[])
        throws IOException
    {
        int dataStart;
        int dataPos;
        boolean isSpecialChar;
        char ch;
        boolean isEOF;
        dataStart = 0;
        dataPos = 0;
        // For "a<b", 'a' is plain and '<' ends the run: "a" is written, then "&lt;", and dataStart
        // moves to 2. Next 'b' reaches the end while plain, so it is written and the loop breaks.
        for(; data.length > 0 && dataPos < data.length; dataStart = dataPos)
        {
            ch = data[dataPos];
            isSpecialChar = isSpecialChar(ch, charTable);
            dataPos++;
            for(isEOF = dataPos == data.length; !isEOF && !isSpecialChar; isEOF = dataPos >= data.length)
            {
                ch = data[dataPos];
                isSpecialChar = isSpecialChar(ch, charTable);
                dataPos++;
            }

            if(isEOF && !isSpecialChar)
            {
                m_out.write(data, dataStart, dataPos - dataStart);
                break;
            }
            if(dataPos > dataStart + 1)
                m_out.write(data, dataStart, dataPos - dataStart - 1);
            // Reached only when ch is special, so ch is below 0x80 and its entry is non-null.
            m_out.write(charTable[ch].encoding);
        }

    }

    public void writeChars(char data[])
        throws IOException
    {
        writeChars(data, charInfo);
    }

    void writeAttribChars(char data[])
        throws IOException
    {
        writeChars(data, attrCharInfo);
    }

    private boolean isSpecialChar(char ch, SpecialCharInfo charTable[])
    {
        if(ch < 0x80)
            return charTable[ch] != null;
        else
            return false;
    }

    static final SpecialCharInfo charInfo[] = new SpecialCharInfo[128];
    static final SpecialCharInfo attrCharInfo[] = new SpecialCharInfo[128];

    static
    {
        // Indexes 12 and 13 are the two hex digits of the template. For i = 27 they become '1' and
        // 'b', giving "<char code='1b'/>".
        String charImage = "<char code='00'/>";
        for(int i = 0; i < 32; i++)
        {
            SpecialCharInfo info = new SpecialCharInfo();
            info.isSpecialChar = true;
            info.encoding = charImage.toCharArray();
            info.encoding[12] = Character.forDigit(i / 16, 16);
            info.encoding[13] = Character.forDigit(i % 16, 16);
            charInfo[i] = info;
            attrCharInfo[i] = info;
        }

        SpecialCharInfo info = new SpecialCharInfo();
        info.isSpecialChar = true;
        info.encoding = "&lt;".toCharArray();
        charInfo[60] = info;
        attrCharInfo[60] = info;
        info = new SpecialCharInfo();
        info.isSpecialChar = true;
        info.encoding = "&gt;".toCharArray();
        charInfo[62] = info;
        attrCharInfo[62] = info;
        info = new SpecialCharInfo();
        info.isSpecialChar = true;
        info.encoding = "&amp;".toCharArray();
        charInfo[38] = info;
        attrCharInfo[38] = info;
        // Attribute values are wrapped in single quotes by writeVarBegin and writeFieldBegin, so
        // apostrophe and quote are escaped only in the attribute table. Element text keeps them as
        // they are.
        info = new SpecialCharInfo();
        info.isSpecialChar = true;
        info.encoding = "&apos;".toCharArray();
        attrCharInfo[39] = info;
        info = new SpecialCharInfo();
        info.isSpecialChar = true;
        info.encoding = "&quot;".toCharArray();
        attrCharInfo[34] = info;
    }
}
