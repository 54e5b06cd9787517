/*
 * Loads one shared set of WDDX default properties from a classpath resource whose name is chosen
 * by the running Java version. The static block reads major and minor numbers from the
 * java.version system property, then tries versions downward until a matching resource exists.
 * getProperties and getProperty only read that one Properties object. If no resource is found or
 * loading fails, the stack trace is printed and the properties stay empty, so getProperty then
 * returns null.
 */
package coldfusion.wddx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class WddxDefaults {
	public static class DefaultPropertyInitException extends WddxDeserializationException {

        public static final long serialVersionUID = 1711453013L;
        public String propLoc;

        public DefaultPropertyInitException(String propLoc)
        {
            this.propLoc = propLoc;
        }
    }

    public static class MissingDefaultPropertyException extends Exception {

        public static final long serialVersionUID = 1711417099L;

        public MissingDefaultPropertyException()
        {
        }
    }


    private WddxDefaults() {
    }

    public static Properties getProperties() {
        return m_properties;
    }

    public static String getProperty(String name) {
        return m_properties.getProperty(name);
    }

    /**
     * This is declared above the static block, so it is set before that block runs and loads into
     * it.
     */
    private static Properties m_properties = new Properties();

    static {
        int majorVersion;
        int minorVersion;
        try {
            // For "1.8.0_292" this gives major 1 and minor 8; for "17.0.2" it gives 17 and 0. A
            // value with no dot, such as "11", makes substring(0, -1) throw, which drops into the
            // 1.2 fallback.
            String version = System.getProperty("java.version");
            int dot = version.indexOf('.');
            majorVersion = Integer.parseInt(version.substring(0, dot));
            int nextDot = version.indexOf('.', dot + 1);
            if(nextDot == -1)
                nextDot = version.length();
            minorVersion = Integer.parseInt(version.substring(dot + 1, nextDot));
        }
        catch(Exception e) {
            majorVersion = 1;
            minorVersion = 2;
        }
        String propsLoc = "/coldfusion/wddx/wddx_java" + majorVersion + "_" + minorVersion + ".properties";
        try {
            // fall back to older Java versions until a matching properties file is found
            InputStream inputstream;
            // From 1_8 the next resource tried is 1_7. When minor is 0 the major is lowered and
            // minor becomes 9, then 8, so from 17_0 the next is 16_8. The loop ends once major
            // drops below 1.
            for(inputstream = WddxDefaults.class.getResourceAsStream(propsLoc); inputstream == null && majorVersion >= 1; inputstream = WddxDefaults.class.getResourceAsStream(propsLoc)) {
                if(minorVersion == 0) {
                    majorVersion--;
                    minorVersion = 9;
                }
                minorVersion--;
                propsLoc = "/coldfusion/wddx/wddx_java" + majorVersion + "_" + minorVersion + ".properties";
            }

            // This exception is caught by the general catch below, so class loading still succeeds
            // with empty properties.
            if(inputstream == null)
                throw new MissingDefaultPropertyException();
            try {
                m_properties.load(inputstream);
            } finally {
                inputstream.close();
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
