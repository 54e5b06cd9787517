/*
 * Holds a grid of values addressed by 1-based row and column, with column names checked for
 * repeats when it is built. The constructor copies the name array and sizes the grid once, so the
 * row count never changes afterwards. getField and setField both pass through checkIndexes before
 * shifting to 0-based array positions, so no index reaches the array unchecked.
 */
package coldfusion.wddx;

/**
 * A table of named columns and a fixed number of rows, written as a WDDX recordset. Rows and
 * columns are counted from 1.
 */
public class RecordSet {

    private String m_columnNames[];
    private Object m_data[][];

    public RecordSet(String columnNames[], int rowCount)
        throws NegativeRowNumberException, DuplicateColumnNameException
    {
        if(rowCount < 0)
            throw new NegativeRowNumberException(rowCount);
        // Each name is compared only with the names before it, so the second copy of a name is the
        // one reported: for {"a","b","a"} the throw comes at i=2 with "a".
        for(int i = 0; i < columnNames.length; i++)
            for(int j = 0; j < i; j++)
                if(columnNames[i].equals(columnNames[j]))
                    throw new DuplicateColumnNameException(columnNames[i]);
        m_columnNames = (String[])columnNames.clone();
        // Every cell starts as null; with a row count of zero the grid is empty and every getField
        // or setField call fails the row check.
        m_data = new Object[rowCount][columnNames.length];
    }

    public int getRowCount() {
        return m_data.length;
    }

    public int getColumnCount() {
        return m_columnNames.length;
    }

    public String[] getColumnNames() {
        return (String[])m_columnNames.clone();
    }

    /**
     * The type written in the recordset's type attribute: the class's name.
     */
    public String getRecordsetType() {
        return getClass().getName();
    }

    public Object getField(int row, int column)
        throws InvalidRowIndexException, InvalidColumnIndexException
    {
        checkIndexes(row, column);
        // The shift to 0-based positions means row 1, column 2 reads m_data[0][1].
        return m_data[row - 1][column - 1];
    }

    public void setField(int row, int column, Object value)
        throws InvalidRowIndexException, InvalidColumnIndexException
    {
        checkIndexes(row, column);
        m_data[row - 1][column - 1] = value;
    }

    private void checkIndexes(int row, int column)
        throws InvalidRowIndexException, InvalidColumnIndexException
    {
        if(row < 1 || row > m_data.length)
            throw new InvalidRowIndexException(row);
        if(column < 1 || column > m_columnNames.length)
            throw new InvalidColumnIndexException(column);
    }
}
