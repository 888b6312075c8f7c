// Stand-in for the native library edscfparse behind jp.co.fenrovex.ic.cfparse.CFParser (a
// Robolectric shadow): reads and writes the XMP properties of an .xmp file (or of the XMP packet
// of a JPEG) in plain Java. A PropertyId constant "prefix_Name" is the XMP property prefix:Name.
package jp.co.fenrovex.ic.cfparse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = CFParser.class, isInAndroidSdk = false)
public class ShadowCFParser {
    static final int OK = 0, FAILED = 1, NOT_FOUND = 2;
    static final int PROP_BASE = 20480;
    static final String[][] NAMESPACES = {
            {"dc", "http://purl.org/dc/elements/1.1/"},
            {"xmp", "http://ns.adobe.com/xap/1.0/"},
            {"xmpRights", "http://ns.adobe.com/xap/1.0/rights/"},
            {"photoshop", "http://ns.adobe.com/photoshop/1.0/"},
            {"Iptc4xmpCore", "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/"},
            {"Iptc4xmpExt", "http://iptc.org/std/Iptc4xmpExt/2008-02-29/"}};

    private final Map<Integer, Object> properties = new LinkedHashMap<>();
    private String path;
    private boolean writable;

    @Implementation
    protected int EdsCfpInitialize() {
        return OK;
    }

    @Implementation
    protected int EdsCfpTerminate() {
        properties.clear();
        path = null;
        return OK;
    }

    /** An empty container held in memory; it has no file to write to. */
    @Implementation
    protected int EdsCfpCreateEmptyRef(int type, int n) {
        properties.clear();
        path = null;
        writable = false;
        return OK;
    }

    @Implementation
    protected int EdsCfpCreateRef(String file, int openMode, int access) {
        CFParser.OpenMode mode = CFParser.OpenMode.values()[openMode];
        File f = new File(file);
        properties.clear();
        path = file;
        writable = access == CFParser.AccessMode.Write.value || access == CFParser.AccessMode.ReadWrite.value;
        if (f.exists() && mode == CFParser.OpenMode.CreateNew || !f.exists()
                && (mode == CFParser.OpenMode.OpenExisting || mode == CFParser.OpenMode.TruncateExisting)) {
            path = null;
            return FAILED;
        }
        if (f.exists() && (mode == CFParser.OpenMode.OpenExisting || mode == CFParser.OpenMode.OpenAlways)) {
            try {
                read(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                path = null;
                return FAILED;
            }
        }
        return OK;
    }

    @Implementation
    protected int EdsCfpSetPropertyData(int id, int param, Object value) {
        if (id == CFParser.PropID_IPTC_CameraData) {
            // The camera's IPTC data is an XMP packet: its properties are read from it.
            read(String.valueOf(value));
            return OK;
        }
        properties.put(id, value);
        return OK;
    }

    @Implementation
    protected int EdsCfpGetPropertyData(int id, int param, CFParser.ObjectContainer oc) {
        Object value = properties.get(id);
        if (value == null) {
            return NOT_FOUND;
        }
        try {
            Field f = CFParser.ObjectContainer.class.getDeclaredField("mObject");
            f.setAccessible(true);
            f.set(oc, value);
        } catch (ReflectiveOperationException e) {
            return FAILED;
        }
        return OK;
    }

    /** Writes the properties to the file as an XMP packet. */
    @Implementation
    protected int EdsCfpReflectProperty() {
        if (path == null || !writable) {
            return FAILED;
        }
        StringBuilder body = new StringBuilder();
        StringBuilder xmlns = new StringBuilder();
        for (String[] ns : NAMESPACES) {
            xmlns.append("\n    xmlns:").append(ns[0]).append("=\"").append(ns[1]).append('"');
        }
        for (Map.Entry<Integer, Object> e : properties.entrySet()) {
            String name = name(e.getKey());
            if (name == null || e.getValue() == null) {
                continue;
            }
            String value = escape(String.valueOf(e.getValue()));
            String array = name.equals("dc:title") || name.equals("dc:description") || name.equals("dc:rights") ? "Alt"
                    : name.equals("dc:subject") ? "Bag" : name.equals("dc:creator") ? "Seq" : null;
            body.append("   <").append(name).append('>');
            if (array != null) {
                body.append("<rdf:").append(array).append("><rdf:li")
                        .append(array.equals("Alt") ? " xml:lang=\"x-default\"" : "").append('>')
                        .append(value).append("</rdf:li></rdf:").append(array).append('>');
            } else {
                body.append(value);
            }
            body.append("</").append(name).append(">\n");
        }
        String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
                + "  <rdf:Description rdf:about=\"\"" + xmlns + ">\n" + body
                + "  </rdf:Description>\n </rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>\n";
        try {
            Files.write(new File(path).toPath(), xmp.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return FAILED;
        }
        return OK;
    }

    /** "prefix:Name" of a property id, or null for ids that are no PropertyId. */
    static String name(int id) {
        CFParser.PropertyId[] ids = CFParser.PropertyId.values();
        if (id < PROP_BASE || id >= PROP_BASE + ids.length) {
            return null;
        }
        return ids[id - PROP_BASE].name().replaceFirst("_", ":");
    }

    /** Reads each PropertyId found in the text, as an element (array items joined) or attribute. */
    private void read(String xmp) {
        for (CFParser.PropertyId id : CFParser.PropertyId.values()) {
            String name = Pattern.quote(name(CFParser.getPropId(id)));
            Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xmp);
            String value = null;
            if (m.find()) {
                String inner = m.group(1);
                Matcher li = Pattern.compile("<rdf:li(?:\\s[^>]*)?>(.*?)</rdf:li>", Pattern.DOTALL).matcher(inner);
                StringBuilder items = new StringBuilder();
                while (li.find()) {
                    items.append(items.length() > 0 ? ", " : "").append(li.group(1));
                }
                value = items.length() > 0 || inner.contains("<rdf:") ? items.toString() : inner.trim();
            } else {
                Matcher a = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xmp);
                if (a.find()) {
                    value = a.group(1);
                }
            }
            if (value != null) {
                properties.put(CFParser.getPropId(id), unescape(value));
            }
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
