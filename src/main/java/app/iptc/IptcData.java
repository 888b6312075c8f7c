/*
 * Converts IPTC metadata between XMP packets and named string fields: parse reads a packet through
 * read into the fields, and toXmp writes them back into the stored packet or EMPTY_PACKET after
 * remove drops the old copies. PROPERTIES, values() and setValues share one index order, so index
 * i names the same property in all three. loadFromParser fills the separate fields map from a
 * CFParser and does not touch the named fields. The static string helpers build XMP markup as
 * text, with escape applied to values.
 */
package app.iptc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.fenrovex.ic.cfparse.CFParser;

/**
 * IPTC values of one image or preset. The named fields carry the XMP property names; the IIM
 * writer reads the same fields (caption is description, keywords is subject, by-line is creator,
 * and so on). fields holds what a CFParser gave, keyed by its PropertyId.
 */
public final class IptcData {

    /**
     * RDF namespace URI, used to find rdf:Description, rdf:li and rdf:parseType, and to create the
     * array and item elements.
     */
    public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * prefix, property name and kind ("" simple, Alt/Bag/Seq array, Ci a CreatorContactInfo
     * field), in the order of values().
     */
    public static final String[][] PROPERTIES = {
            {"dc", "description", "Alt"}, {"photoshop", "CaptionWriter", ""}, {"photoshop", "Headline", ""},
            {"dc", "subject", "Bag"}, {"Iptc4xmpExt", "PersonInImage", "Bag"},
            {"Iptc4xmpExt", "OrganisationInImageName", "Bag"}, {"Iptc4xmpExt", "OrganisationInImageCode", "Bag"},
            {"Iptc4xmpCore", "Scene", "Bag"}, {"dc", "creator", "Seq"}, {"photoshop", "AuthorsPosition", ""},
            {"dc", "rights", "Alt"}, {"photoshop", "Credit", ""}, {"photoshop", "Source", ""},
            {"xmpRights", "WebStatement", ""}, {"xmpRights", "UsageTerms", "Alt"}, {"dc", "title", "Alt"},
            {"photoshop", "TransmissionReference", ""}, {"photoshop", "Instructions", ""},
            {"photoshop", "Category", ""}, {"photoshop", "SupplementalCategories", "Bag"},
            {"photoshop", "Urgency", ""}, {"Iptc4xmpCore", "CiAdrExtadr", "Ci"}, {"Iptc4xmpCore", "CiAdrCity", "Ci"},
            {"Iptc4xmpCore", "CiAdrRegion", "Ci"}, {"Iptc4xmpCore", "CiAdrPcode", "Ci"},
            {"Iptc4xmpCore", "CiAdrCtry", "Ci"}, {"Iptc4xmpCore", "CiEmailWork", "Ci"},
            {"Iptc4xmpCore", "CiTelWork", "Ci"}, {"Iptc4xmpCore", "CiUrlWork", "Ci"},
            {"Iptc4xmpExt", "Event", "Alt"}, {"photoshop", "City", ""}, {"Iptc4xmpCore", "Location", ""},
            {"photoshop", "State", ""}, {"photoshop", "Country", ""}, {"Iptc4xmpCore", "CountryCode", ""},
            {"Iptc4xmpCore", "SubjectCode", "Bag"}, {"Iptc4xmpCore", "IntellectualGenre", ""},
            {"Iptc4xmpExt", "ModelAge", "Bag"}, {"Iptc4xmpExt", "AddlModelInfo", ""}};

    /**
     * Fallback for toXmp when there is no usable packet: it holds a single empty rdf:Description
     * with rdf:about="", so there is always a Description to add properties to.
     */
    public static final String EMPTY_PACKET = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
            + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"" + RDF + "\">"
            + "<rdf:Description rdf:about=\"\"/></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";

    /**
     * Filled only by loadFromParser; parse and toXmp neither read nor write it.
     */
    public HashMap<CFParser.PropertyId, String> fields = new HashMap<CFParser.PropertyId, String>();
    /** The packet parse() read; toXmp() keeps its other properties. */
    public String rawXmp = null;

    /**
     * A null here means the property is unset: parse leaves a field null when the packet lacks the
     * property, and toXmp skips null fields so the packet keeps what it had.
     */
    public String description, captionWriter, headline, subject, personInImage, organisationInImageName,
            organisationInImageCode, scene, creator, authorsPosition, rights, credit, source, webStatement,
            usageTerms, title, transmissionReference, instructions, category, supplementalCategories, urgency,
            ciAdrExtadr, ciAdrCity, ciAdrRegion, ciAdrPcode, ciAdrCtry, ciEmailWork, ciTelWork, ciUrlWork,
            event, city, location, state, country, countryCode, subjectCode, intellectualGenre, modelAge,
            addlModelInfo;

    /**
     * Returns a fresh 39-entry array in PROPERTIES order, so changing the array does not change
     * the fields.
     */
    public final String[] values() {
        return new String[]{description, captionWriter, headline, subject, personInImage, organisationInImageName,
                organisationInImageCode, scene, creator, authorsPosition, rights, credit, source, webStatement,
                usageTerms, title, transmissionReference, instructions, category, supplementalCategories, urgency,
                ciAdrExtadr, ciAdrCity, ciAdrRegion, ciAdrPcode, ciAdrCtry, ciEmailWork, ciTelWork, ciUrlWork,
                event, city, location, state, country, countryCode, subjectCode, intellectualGenre, modelAge,
                addlModelInfo};
    }

    /**
     * v needs at least 39 entries in PROPERTIES order; a shorter array throws
     * ArrayIndexOutOfBoundsException partway through, leaving the earlier fields already assigned.
     */
    public final void setValues(String[] v) {
        description = v[0]; captionWriter = v[1]; headline = v[2]; subject = v[3]; personInImage = v[4];
        organisationInImageName = v[5]; organisationInImageCode = v[6]; scene = v[7]; creator = v[8];
        authorsPosition = v[9]; rights = v[10]; credit = v[11]; source = v[12]; webStatement = v[13];
        usageTerms = v[14]; title = v[15]; transmissionReference = v[16]; instructions = v[17]; category = v[18];
        supplementalCategories = v[19]; urgency = v[20]; ciAdrExtadr = v[21]; ciAdrCity = v[22];
        ciAdrRegion = v[23]; ciAdrPcode = v[24]; ciAdrCtry = v[25]; ciEmailWork = v[26]; ciTelWork = v[27];
        ciUrlWork = v[28]; event = v[29]; city = v[30]; location = v[31]; state = v[32]; country = v[33];
        countryCode = v[34]; subjectCode = v[35]; intellectualGenre = v[36]; modelAge = v[37];
        addlModelInfo = v[38];
    }

    /**
     * Any prefix not listed, Iptc4xmpExt included, falls through to the default URI.
     */
    public static String namespace(String prefix) {
        switch (prefix) {
            case "dc": return "http://purl.org/dc/elements/1.1/";
            case "photoshop": return "http://ns.adobe.com/photoshop/1.0/";
            case "xmpRights": return "http://ns.adobe.com/xap/1.0/rights/";
            case "Iptc4xmpCore": return "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/";
            default: return "http://iptc.org/std/Iptc4xmpExt/2008-02-29/";
        }
    }

    /** Every property the parser holds, as text. Properties it does not give are left out. */
    public final void loadFromParser(CFParser parser) {
        // Tries every PropertyId; the map is not cleared first, so entries from an earlier load
        // stay when the parser no longer gives that id.
        for (CFParser.PropertyId id : CFParser.PropertyId.values()) {
            CFParser.ObjectContainer container = new CFParser.ObjectContainer();
            // A property is kept only when getProperty returns 0 and gives a non-null object.
            if (parser.getProperty(CFParser.getPropId(id), 0, container) == 0 && container.getObject() != null) {
                fields.put(id, container.getObject().toString());
            }
        }
    }

    /**
     * Reads the named fields from an XMP packet, as attributes or elements (the items of an array
     * are joined with ", "). A null packet reads as empty; false only when the packet is not XML.
     */
    public final boolean parse(String xmpPacket) {
        // Stored before any check, so an unparseable packet is still kept, and toXmp then falls
        // back to EMPTY_PACKET because read returns null.
        rawXmp = xmpPacket;
        if (xmpPacket == null) {
            // A null packet returns before setValues, so the named fields keep their earlier
            // values.
            return true;
        }
        Document doc = read(xmpPacket);
        if (doc == null) {
            return false;
        }
        // Every slot starts as null; properties found in neither form stay null and clear their
        // fields through setValues.
        String[] v = new String[PROPERTIES.length];
        for (int i = 0; i < v.length; i++) {
            String uri = namespace(PROPERTIES[i][0]), name = PROPERTIES[i][1];
            // Takes the first element with this namespace and local name anywhere in the document.
            Element element = (Element) doc.getElementsByTagNameNS(uri, name).item(0);
            if (element != null) {
                NodeList items = element.getElementsByTagNameNS(RDF, "li");
                // With rdf:li items the text is built from the items alone; without them it is the
                // element's whole text, which for a simple property is its value.
                StringBuilder text = new StringBuilder(items.getLength() == 0 ? element.getTextContent() : "");
                for (int j = 0; j < items.getLength(); j++) {
                    // Items are joined with ", ", so a dc:subject Bag with items "a" and "b" reads
                    // as "a, b".
                    text.append(j == 0 ? "" : ", ").append(items.item(j).getTextContent());
                }
                v[i] = text.toString();
                // A found element ends the search even when its text is empty, so the attribute
                // form is not tried.
                continue;
            }
            NodeList all = doc.getElementsByTagName("*");
            // Scans all elements in document order and stops at the first one carrying the
            // property as an attribute.
            for (int j = 0; j < all.getLength() && v[i] == null; j++) {
                Element e = (Element) all.item(j);
                if (e.hasAttributeNS(uri, name)) {
                    v[i] = e.getAttributeNS(uri, name);
                }
            }
        }
        setValues(v);
        return true;
    }

    /**
     * The packet of rawXmp (or an empty one) with each non-null field put in place of the
     * property of the same name. Returns null when it cannot be written.
     */
    public final String toXmp() {
        Document doc = rawXmp == null ? null : read(rawXmp);
        // Falls back when rawXmp is null, is not XML, or has no rdf:Description.
        if (doc == null || doc.getElementsByTagNameNS(RDF, "Description").getLength() == 0) {
            doc = read(EMPTY_PACKET);
        }
        // Every property is written into the first Description, even when the packet has several.
        Element desc = (Element) doc.getElementsByTagNameNS(RDF, "Description").item(0);
        String[] v = values();
        Element contact = null;
        for (int i = 0; i < v.length; i++) {
            // Only null is skipped; an empty string still replaces the property with an empty one.
            if (v[i] == null) {
                continue;
            }
            String prefix = PROPERTIES[i][0], name = PROPERTIES[i][1], kind = PROPERTIES[i][2];
            String uri = namespace(prefix);
            // Removes every existing copy of the property, whether element or attribute, so the
            // packet ends with exactly one.
            remove(doc, uri, name);
            // Declares the prefix on the Description each time a value is written; setting the
            // same declaration again has no further effect.
            desc.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, uri);
            if (kind.equals("Ci")) {
                // The CreatorContactInfo element is looked up or created only once, and all the Ci
                // fields then share it.
                if (contact == null) {
                    contact = (Element) doc.getElementsByTagNameNS(uri, "CreatorContactInfo").item(0);
                    if (contact == null) {
                        contact = (Element) desc.appendChild(doc.createElementNS(uri, prefix + ":CreatorContactInfo"));
                    }
                }
                // If the contact element has rdf:parseType, each field goes in as a child element;
                // otherwise it goes in as an attribute, as on a newly created contact, which has
                // no parseType.
                if (contact.hasAttributeNS(RDF, "parseType")) {
                    contact.appendChild(doc.createElementNS(uri, prefix + ":" + name)).setTextContent(v[i]);
                } else {
                    contact.setAttributeNS(uri, prefix + ":" + name, v[i]);
                }
                continue;
            }
            // Each new property is appended at the end of the Description, in PROPERTIES order.
            Element property = (Element) desc.appendChild(doc.createElementNS(uri, prefix + ":" + name));
            if (kind.isEmpty()) {
                property.setTextContent(v[i]);
            } else {
                // Writes the whole value as a single rdf:li and does not split it on ", ", so "a,
                // b" read by parse goes back as one item "a, b".
                Element li = (Element) property.appendChild(doc.createElementNS(RDF, "rdf:" + kind))
                        .appendChild(doc.createElementNS(RDF, "rdf:li"));
                if (kind.equals("Alt")) {
                    // Alt items are tagged xml:lang="x-default".
                    li.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", "x-default");
                }
                li.setTextContent(v[i]);
            }
        }
        try {
            // An identity transform serializes the DOM without an XML declaration; any failure is
            // printed and gives null.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Document read(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS, hasAttributeNS and
            // getLocalName to match by URI.
            factory.setNamespaceAware(true);
            // Leading and trailing whitespace is trimmed, then the text is parsed as UTF-8; any
            // exception, including a NullPointerException from a null xml, gives null.
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the property from the document, as element and as attribute. */
    public static void remove(Document doc, String uri, String name) {
        // Matches are collected first and removed afterwards, because the list from
        // getElementsByTagName is live and would shift if elements were removed during the loop.
        ArrayList<Element> found = new ArrayList<Element>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            // The attribute form is dropped from every element, not only from the Description.
            e.removeAttributeNS(uri, name);
            if (name.equals(e.getLocalName()) && uri.equals(e.getNamespaceURI())) {
                found.add(e);
            }
        }
        for (Element e : found) {
            e.getParentNode().removeChild(e);
        }
    }

    public static String escape(String text) {
        // & is replaced first so that the entities added afterwards are not escaped again; for
        // example a<"b" becomes a&lt;&quot;b&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** ` prefix:name="value"`, or "" when value is null. */
    public static String attribute(String prefix, String name, String value) {
        // The leading space lets results be chained after startTag; for example
        // attribute("photoshop", "City", "A&B") gives ` photoshop:City="A&amp;B"`.
        return value == null ? "" : " " + prefix + ":" + name + "=\"" + escape(value) + "\"";
    }

    /**
     * Leaves the tag open so that attributes can follow before closeStartTag or ">".
     */
    public static String startTag(String prefix, String name) {
        return "<" + prefix + ":" + name;
    }

    public static String closeStartTag(boolean selfClose) {
        return selfClose ? "/>" : ">";
    }

    public static String endTag(String prefix, String name) {
        return "</" + prefix + ":" + name + ">";
    }

    /**
     * prev followed by the array property holding value as its one item (arrayType Seq, Bag or
     * Alt), or prev alone when value is null.
     */
    public static String appendArray(String prefix, String name, String arrayType, String value, StringBuilder prev) {
        // prev itself is appended to, so the caller's builder also holds the result.
        if (value == null) {
            return prev.toString();
        }
        String lang = arrayType.equals("Alt") ? " xml:lang=\"x-default\"" : "";
        // For example appendArray("dc", "subject", "Bag", "x", sb) appends
        // <dc:subject><rdf:Bag><rdf:li>x</rdf:li></rdf:Bag></dc:subject>, with
        // xml:lang="x-default" on the li only for Alt.
        return prev.append(startTag(prefix, name)).append(">").append(startTag("rdf", arrayType)).append(">")
                .append(startTag("rdf", "li")).append(lang).append(">").append(escape(value))
                .append(endTag("rdf", "li")).append(endTag("rdf", arrayType)).append(endTag(prefix, name)).toString();
    }
}
