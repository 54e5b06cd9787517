package coldfusion.wddx;

class BinaryHandler extends WddxElement {

    private StringBuffer m_buffer;

    public BinaryHandler() {
        m_buffer = new StringBuffer();
    }
    
    /**
     * Decoding waits for the element's end because the text may arrive in several onCharacters
     * chunks.
     */
    public void onEndElement() throws WddxDeserializationException {
        try {
          setValue(Base64Encoder.decode(m_buffer.toString()));
          setType(java.sql.Types.VARBINARY, "VARBINARY");
        }
        catch(Exception e) {
          throw new BadCharacterDataException("binary");
        }
    }

    public void onCharacters(char[] text, int start, int length) throws WddxDeserializationException {
        // a binary element's content is nothing but character data, so it
        // is concatenated here up to the end of the element
        
        m_buffer.append(text, start, length);
    }
}
