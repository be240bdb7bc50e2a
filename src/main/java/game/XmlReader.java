package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A forward-only scanner of the game's XML resources: it finds elements by name and reads the
 * attributes of the current one. Entities, comments and text content are not handled.
 */
public final class XmlReader {
    private String text;
    private int position;
    private Hashtable attributes;

    public XmlReader(String resource) throws Exception {
        InputStream in = XmlReader.class.getResourceAsStream(resource);
        if (in == null) {
            throw new Exception(resource + " not found");
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = in.read(buffer);
            }
            text = new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Searches after the current element. The name must be followed by a space, '/' or '>', so
     * "level1" does not stop at "<level10". When nothing is found the current element stays.
     */
    public boolean nextElement(String name) {
        String open = "<" + name;
        int start = text.indexOf(open, position);
        while (start != -1) {
            int after = start + open.length();
            char c = after < text.length() ? text.charAt(after) : '>';
            if (c == '>' || c == '/' || c <= ' ') {
                readAttributes(after);
                return true;
            }
            start = text.indexOf(open, after);
        }
        return false;
    }

    public String getAttribute(String name) {
        if (attributes == null || name == null) {
            return null;
        }
        return (String) attributes.get(name);
    }

    // Reads name="value" (or 'value') pairs up to the end of the tag and moves past it.
    private void readAttributes(int index) {
        attributes = new Hashtable();
        int length = text.length();
        while (index < length) {
            char c = text.charAt(index);
            if (c == '>') {
                index++;
                break;
            }
            if (c <= ' ' || c == '/') {
                index++;
                continue;
            }
            int nameStart = index;
            while (index < length) {
                c = text.charAt(index);
                if (c == '=' || c == '>' || c == '/' || c <= ' ') {
                    break;
                }
                index++;
            }
            String key = text.substring(nameStart, index);
            while (index < length && text.charAt(index) <= ' ') {
                index++;
            }
            if (index >= length || text.charAt(index) != '=') {
                continue;
            }
            index++;
            while (index < length && text.charAt(index) <= ' ') {
                index++;
            }
            if (index >= length) {
                break;
            }
            char quote = text.charAt(index);
            if (quote != '"' && quote != '\'') {
                continue;
            }
            int end = text.indexOf(quote, index + 1);
            if (end == -1) {
                end = length;
            }
            attributes.put(key, text.substring(index + 1, end));
            index = end + 1;
        }
        position = index;
    }
}
