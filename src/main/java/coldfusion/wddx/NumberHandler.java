/*
 * Collects a number element's character data across onCharacters calls, then at the element's end
 * parses it as a Double and sets the type to DOUBLE.
 */
package coldfusion.wddx;

class NumberHandler extends WddxElement {

    static public class NumberConversionException extends WddxDeserializationException {
        public static final long serialVersionUID = 1711380267L;    
    }
    
    private StringBuffer buffer;

    public NumberHandler() {
        buffer = new StringBuffer();
    }

    public void onEndElement() throws WddxDeserializationException {
        try {
          // Double's parsing accepts forms such as 1e3 or NaN, but empty text or a malformed
          // string raises NumberFormatException, which is reported as NumberConversionException.
          setValue(new Double(buffer.toString()));
         } catch (StringIndexOutOfBoundsException ste) {
                throw new BadCharacterDataException("number");
         } catch (NumberFormatException e) {
                throw new NumberConversionException();
         }
          // Reached only after a successful parse, so a failed element never gets a type.
          setType(java.sql.Types.DOUBLE, "DOUBLE");       
    }

    public void onCharacters(char[] text, int start, int length)  throws WddxDeserializationException {
        buffer.append(text, start, length);
    }
}
