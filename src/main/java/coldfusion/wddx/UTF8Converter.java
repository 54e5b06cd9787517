package coldfusion.wddx;

/**
 * The 256-entry tables of WddxOutputStream. Below 0x80 they escape what WddxWriter's tables
 * escape; 0x80 to 0xFF are written as lowercase hex character references, so 0xE9 gives
 * &#xe9;. Every entry is non-null.
 */
class UTF8Converter {

    private UTF8Converter() {
    }

    static SpecialCharInfo[] getCharInfo() {
        return m_charInfo;
    }

    static SpecialCharInfo[] getAttrCharInfo() {
        return m_attrCharInfo;
    }

    private static SpecialCharInfo[] extend(SpecialCharInfo table[]) {
        SpecialCharInfo plain = new SpecialCharInfo();
        SpecialCharInfo result[] = new SpecialCharInfo[0x100];
        for(int i = 0; i < 0x100; i++) {
            if(i < 0x80) {
                result[i] = table[i] == null ? plain : table[i];
            } else {
                result[i] = new SpecialCharInfo();
                result[i].isSpecialChar = true;
                result[i].encoding = ("&#x" + Integer.toHexString(i) + ";").toCharArray();
            }
        }
        return result;
    }

    private static final SpecialCharInfo m_charInfo[] = extend(WddxWriter.charInfo);
    private static final SpecialCharInfo m_attrCharInfo[] = extend(WddxWriter.attrCharInfo);
}
