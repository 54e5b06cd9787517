/*
 * Package-private checked exception that carries no message or fields.
 */
package coldfusion.wddx;

class IntegerParserException extends Exception {

    public static final long serialVersionUID = 1711363532L;    
    
}
