package coldfusion.wddx;

import java.util.Date;

class DateTimeHandler extends WddxElement {

    public static class InvalidDateStringException extends WddxDeserializationException {
        
        public String dateString;

        public InvalidDateStringException(String dateString){
            this.dateString=dateString;

        }
    
            public static final long serialVersionUID = 1711278145L;    
                
    }
    
        public static  class EmptyDateTimeContentException extends WddxDeserializationException {
            public static final long serialVersionUID = 1711345442L;    
    }
    
   

    private StringBuffer m_buffer;

    public DateTimeHandler() {
        m_buffer = new StringBuffer();
    }
    
    /**
     * A null parse result raises InvalidDateStringException; text too short to index raises
     * BadCharacterDataException.
     */
    public void onEndElement() throws WddxDeserializationException {

        try {
          // get the string representation of the date
          String dateString = m_buffer.toString();
          
          // parse the date
          Date dt = ISO8601.parseDate(dateString);

          if (dt == null) {
            throw new InvalidDateStringException(dateString);
          }
          
          // set it as an OleDateTime object if that can be created,
          // otherwise use the regular java.util.Date object  
          try {
            setValue(new coldfusion.runtime.OleDateTime(dt));
          } catch(Exception e) {
            setValue(dt);
          }
       } catch (StringIndexOutOfBoundsException ste) {
            throw new BadCharacterDataException("dateTime");
       }  
        // Reached only after a value was set, so the type never describes a missing value.
        setType(java.sql.Types.DATE, "DATE");
    }

    public void onCharacters(char[] text, int start, int length) throws WddxDeserializationException {
        // this is the same idea as the BinaryHandler: the element's
        // content is all character data so the append can be done
        m_buffer.append(text, start, length);
    }
}
