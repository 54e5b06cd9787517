package coldfusion.wddx;

/**
 * One entry of a character table: whether the character must be escaped, and what is written
 * in its place when it is.
 */
public class SpecialCharInfo {
    public boolean isSpecialChar;
    public char encoding[];
}
