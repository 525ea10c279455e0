/*
 * Parses an XML property list into a tree of PlistObject nodes and serializes that tree as JSON
 * text. parsePlist opens an asset file through XmlUtil, or takes a ready parser, finds the plist
 * element and hands it to the recursive parseData. parseData builds array and dict nodes backed by
 * ArrayList and HashMap, with integer, string, true and false leaves, and key elements naming the
 * next dict entry. Each reading routine returns with the parser on the end tag it stopped at, and
 * its caller rereads that event instead of advancing, which keeps the end-tag name and depth
 * checks in step. convertToJson serializes the root's single child through appendJson, and
 * printPlistData logs the raw events.
 */
package de.sylarex.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistUtil {

    private final static String className = PlistUtil.class.getName();

    // ----------------------------------------------------------------------------------------------

    public final static PlistObject parsePlist(Context context, String filePath) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlUtil.createAssetsPullParser(context, filePath);
        PlistObject plistObject = parsePlist(parser);
        return plistObject;
    }

    public final static PlistObject parsePlist(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Stays null if END_DOCUMENT arrives before a plist element, and other start tags before
        // it are only logged.
        PlistObject rootPlistObject = null;

        parser.next(); // first event FEED: parse <plist> root element

        int depth = parser.getDepth();
        int eventType = parser.getEventType();
        String tagName = parser.getName();
        boolean eof = (eventType == XmlPullParser.END_DOCUMENT);

        // depth and name of the <plist> root element, checked against its END_TAG
        int plistDepth = depth;
        // Both values are seeded from the first event, so if the root element is not plist, a
        // childless root's end tag still matches and null is returned.
        String plistTagName = tagName;

        boolean doneWithPlist = false;

        while (!eof) {

            if (eventType == XmlPullParser.START_TAG) {
                // <plist></plist> : create the root plist object and parse data under the root
                if (tagName.equalsIgnoreCase("plist")) {
                    // The root's value is a label: "Plist" followed by the first attribute, if
                    // any, as " name:value". Only attribute 0 is kept.
                    StringBuffer valueString = new StringBuffer("Plist");
                    if (parser.getAttributeCount()>0) {
                        valueString.append(" "+parser.getAttributeName(0)+":"+parser.getAttributeValue(0));
                    }
                    plistDepth = depth;
                    plistTagName = tagName;
                    rootPlistObject = new PlistObject(PlistObject.PLIST_PLIST, valueString.toString());
                    // parseData fills the root and returns with the parser still on </plist>.
                    parseData(parser, rootPlistObject );
                    doneWithPlist = true;

                // UNSUPPORTED TAG
                } else {
                    LogUtil.d(className,"AndLib parsePlist() unsupported element!!! :" + tagName);
                }

            // END_TAG </> --> break
            } else if (eventType == XmlPullParser.END_TAG) {
                // Any END_TAG reached here must match the depth and name recorded for the plist
                // element, or parsing fails; after parseData that tag is </plist>.
                if (depth != plistDepth) {
                    throw new XmlPullParserException("AndLib parsePlist() END_TAG wrong depth!!!");
                }

                if (!tagName.equalsIgnoreCase(plistTagName)) {
                    throw new XmlPullParserException("AndLib parsePlist() END_TAG wrong name!!!");
                }

                break;
            }

            if (!eof) {
                // parseData returns with the parser on </plist>, so the current event is reread
                // instead of skipped.
                if (doneWithPlist) {
                    eventType = parser.getEventType();
                } else {
                    eventType = parser.next();
                }
                depth = parser.getDepth();
                tagName = parser.getName();
                eof = (eventType == XmlPullParser.END_DOCUMENT);
            }
        }

        return rootPlistObject;
    }

    private final static void parseData(XmlPullParser parser, PlistObject currentPlistObject ) throws XmlPullParserException, IOException {
        // Entered with the parser on the START_TAG of the container (plist, array or dict); depth
        // and tagName identify the end tag that closes this call. The last* variables hold the
        // current event, while lastChildTag and lastChildDepth hold the most recent child start
        // tag, so a child's end tag can be told apart from the container's.
        int depth               = parser.getDepth();
        String tagName          = parser.getName();

        int eventType           = parser.next();
        int lastDepth           = parser.getDepth();
        String lastTagName      = parser.getName();

        boolean eof             = (eventType == XmlPullParser.END_DOCUMENT);
        // newNextResult marks that a nested read already stopped on an END_TAG, so the loop
        // rereads that event instead of calling next() past it.
        boolean newNextResult   = false;

        String key = null;
        String lastChildTag = null;
        int lastChildDepth = lastDepth;

        while (!eof) {

            // START TAG
            if (eventType == XmlPullParser.START_TAG) {

                PlistObject newPlistObject = null;

                newNextResult = false;

                // <array></array> : add child node as ArrayList to the current node
                if (lastTagName.equalsIgnoreCase("array")) {
                    // A nested container is filled completely by the recursive call before it is
                    // attached below. Under the root it becomes the root's only child through
                    // setFirstChild, so a later top-level container replaces an earlier one.
                    newPlistObject = new PlistObject(PlistObject.PLIST_ARRAY, new ArrayList<PlistObject>(12));
                    if (currentPlistObject.isPlistRoot()) {
                        currentPlistObject.setFirstChild(newPlistObject);
                    }
                    parseData(parser, newPlistObject);
                    newNextResult = true;

                // <dict></dict> : parse content as a node branch
                } else if (lastTagName.equalsIgnoreCase("dict")) {
                    newPlistObject = new PlistObject(PlistObject.PLIST_DICT, new HashMap<String,PlistObject>(6));
                    if (currentPlistObject.isPlistRoot()) {
                        currentPlistObject.setFirstChild(newPlistObject);
                    }
                    parseData(parser, newPlistObject);
                    newNextResult = true;

                // <key></key> : set new key, name of the following value node
                } else if (lastTagName.equalsIgnoreCase("key")) {
                    // The key text is held here and used when the next value node is added to a
                    // dict.
                    key = readText(parser);
                    newNextResult = true;

                // <integer></integer> : create a node with an integer value
                } else if (lastTagName.equalsIgnoreCase("integer")) {
                    // Integer.valueOf throws NumberFormatException for text that is not a decimal
                    // int, such as "1.5" or a value beyond the int range, and that exception
                    // propagates out of the parse.
                    newPlistObject = new PlistObject(PlistObject.PLIST_INTEGER, Integer.valueOf( readText(parser) ));
                    newNextResult = true;

                // <string></string> : create a node with a string value
                } else if (lastTagName.equalsIgnoreCase("string")) {
                    newPlistObject = new PlistObject(PlistObject.PLIST_STRING, readText(parser));
                    newNextResult = true;

                // <true />
                } else if (lastTagName.equalsIgnoreCase("true")) {
                    // An empty element like <true/> still yields a START_TAG and an END_TAG.
                    // newNextResult stays false, so next() moves onto that END_TAG, which then
                    // matches lastChildTag.
                    newPlistObject = new PlistObject(PlistObject.PLIST_TRUE, Boolean.TRUE);

                // <false />
                } else if (lastTagName.equalsIgnoreCase("false")) {
                    newPlistObject = new PlistObject(PlistObject.PLIST_FALSE, Boolean.FALSE);

                // UNSUPPORTED TAG
                } else {
                    // Other elements pass only if they hold text: <real>1.5</real> gives START,
                    // TEXT and a matching END_TAG, so it is skipped. One with child elements fails
                    // the depth check when its own end tag arrives.
                    LogUtil.d(className,"AndLib parseData() unsupported element!!! :" + lastTagName);
                }

                lastChildTag = lastTagName;
                lastChildDepth = lastDepth;

                if (newPlistObject != null) {
                    if (currentPlistObject.isDict()) {
                        // HashMap put replaces an earlier value for a repeated key, and the map
                        // keeps no document order. Under a node that is neither dict nor array,
                        // such as the root, scalar nodes are built but not stored.
                        currentPlistObject.addChild(key, newPlistObject);

                    } else if (currentPlistObject.isArray()) {
                        currentPlistObject.addChild(newPlistObject);
                    }
                }

            // END TAG
            } else if (eventType == XmlPullParser.END_TAG) {
                // check if it's the end of the last child node
                if (lastChildTag != null && lastDepth == lastChildDepth) {
                    // An end tag at the depth of the last child start tag must carry that child's
                    // name; for example, inside a dict at depth 2, </string> at depth 3 passes
                    // after <string>.
                    if (!lastTagName.equalsIgnoreCase(lastChildTag)) {
                        throw new XmlPullParserException("AndLib parseData() END_TAG current tag wrong name!!!");
                    }

                // otherwise it must be the end of the current node
                } else {
                    // Any other end tag must close this container itself. The loop breaks with the
                    // parser still on it, for the caller to reread. For an empty <array/>, this
                    // end tag is the first event after entry, which gives an empty list.
                    if (lastDepth != depth) {
                        throw new XmlPullParserException("AndLib parseData() END_TAG wrong depth!!!");
                    }
                    if (!lastTagName.equalsIgnoreCase(tagName)) {
                        throw new XmlPullParserException("AndLib parseData() END_TAG parent tag wrong name!!!");
                    }
                    break;
                }
            }

            if (!eof) {
                if (newNextResult) {
                    eventType = parser.getEventType();
                    newNextResult = false;
                } else {
                    eventType = parser.next();
                }
                lastDepth = parser.getDepth();
                lastTagName = parser.getName();

                // END_DOCUMENT also ends the loop, without any check of the container's end tag.
                eof = (eventType == XmlPullParser.END_DOCUMENT);
            }
        }
    }

    /**
     * Logs every event with one "#-" per depth level and reads the text of string, key and integer
     * elements the same way as parseData. It consumes the parser and logs instead of throwing on
     * any exception.
     */
    public final static void printPlistData(XmlPullParser parser) {
        LogUtil.d(className, "AndLib printPlistData() start");
        try {
            parser.next(); // first event FEED: parse <plist> root element

            int eventType = parser.getEventType();
            int depth = parser.getDepth();
            String name = parser.getName();

            StringBuffer tag;

            boolean eof = (eventType == XmlPullParser.END_DOCUMENT);
            boolean eventTypeChanged = false;

            // walk through all tags
            while (!eof) {
                tag = new StringBuffer();
                for (int i=0; i<depth; i++) {
                    tag.append("#-");
                }

                // XmlPullParser.TYPES maps the event code to its name, such as START_TAG, and
                // ignoreNext shows whether this event was reread after readText.
                LogUtil.d(className,"AndLib printPlistData() TAG: "+tag.toString()+" "+XmlPullParser.TYPES[eventType]+" name:"+name+" depth:"+depth+" ignoreNext:"+eventTypeChanged);

                eventTypeChanged = false;
                if (eventType == XmlPullParser.START_TAG) {
                    if (name.equalsIgnoreCase("string") || name.equalsIgnoreCase("key") || name.equalsIgnoreCase("integer")) {
                        // readText leaves the parser on the element's END_TAG, so eventTypeChanged
                        // makes the loop log that END_TAG next instead of stepping past it.
                        String text = readText(parser);
                        LogUtil.d(className,"AndLib printPlistData() TAG: "+tag+" text:"+text);
                        eventTypeChanged = true;
                    }
                }

                if (!eof) {
                    if (eventTypeChanged) {
                        eventType = parser.getEventType();
                    } else {
                        eventType = parser.next();
                    }

                    depth = parser.getDepth();
                    name = parser.getName();

                    eof = (eventType == XmlPullParser.END_DOCUMENT);
                }
            }

            LogUtil.d(className, "AndLib printPlistData() end");
        } catch (Exception e) {
            LogUtil.d(className, "AndLib printPlistData()", e);
        }
    }

    // ----------------------------------------------------------------------------------------------

    private final static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText is called on a START_TAG. It returns the element's text, or "" for an empty
        // element, and leaves the parser on the matching END_TAG; it throws if the element holds
        // child elements.
        String result = parser.nextText();
        // Callers rely on the parser sitting on the element's END_TAG when this returns, and they
        // reread that event.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.next();
        }
        return result;
    }

    // ----------------------------------------------------------------------------------------------

    public static final String convertToJson(Context context, String filePath) throws IOException, XmlPullParserException {
        // If the file holds no plist element, parsePlist returns null and the second overload
        // throws IOException.
        PlistObject plist = parsePlist(context, filePath);
        String json = convertToJson(plist);
        return json;
    }

    public static final String convertToJson(PlistObject plistObject) throws IOException {
        StringBuffer json = new StringBuffer();

        if (plistObject != null) {
            // Only the root's first child is serialized, and the root's label is dropped. A root
            // with no container child reaches appendJson as null and throws IOException.
            if (plistObject.isPlistRoot()) {
                appendJson(json, plistObject.getFirstChild());
            } else {
                throw new IOException("AndLib convertToJson() PlistObject is not root!!! :" + plistObject.getType());
            }
        } else {
            throw new IOException("AndLib convertToJson() PlistObject is null!!!");
        }

        return json.toString();
    }

    private static final StringBuffer appendJson(StringBuffer json, PlistObject plistObject) throws IOException {

        if (plistObject != null) {
            switch (plistObject.getType()) {

                case PlistObject.PLIST_ARRAY:
                    // Elements are joined with ", ", so an array holding the strings a and b gives
                    // ["a", "b"] and an empty array gives [].
                    json.append("[");
                    Iterator<PlistObject> iterator = plistObject.getArray().iterator();
                    while (iterator.hasNext()) {
                        PlistObject object = iterator.next();
                        appendJson(json, object);
                        if (iterator.hasNext()) {
                            json.append(", ");
                        }
                    }
                    json.append("]");
                    break;

                case PlistObject.PLIST_DICT:
                    json.append("{");
                    Iterator<Map.Entry<String, PlistObject>> iterator2 = plistObject.getDict().entrySet().iterator();
                    while (iterator2.hasNext()) {
                        Map.Entry<String, PlistObject> entry = iterator2.next();
                        // JSONObject.quote adds the surrounding quotes and escapes the key. Entry
                        // order follows HashMap iteration, not the plist.
                        json.append(JSONObject.quote(entry.getKey()) +": ");
                        appendJson(json, entry.getValue());
                        if (iterator2.hasNext()) {
                            json.append(", ");
                        }
                    }
                    json.append("}");
                    break;

                case PlistObject.PLIST_INTEGER:
                    // Integers and booleans are written as quoted strings, so <integer>5</integer>
                    // becomes "5" and <true/> becomes "true", not JSON numbers or literals.
                    json.append("\""+ Integer.toString(plistObject.getIntValue()) +"\"");
                    break;

                case PlistObject.PLIST_STRING:
                    json.append(JSONObject.quote(plistObject.getStringValue()));
                    break;

                case PlistObject.PLIST_TRUE:
                case PlistObject.PLIST_FALSE:
                    json.append("\""+ Boolean.toString(plistObject.getBooleanValue()) +"\"");
                    break;

                default:
                    // Other types, such as unknown, append nothing and only log.
                    LogUtil.d(className,"AndLib convertDataToJson() unsupported element!!! :" + plistObject.getType());
                    break;
            }
        } else {
            // A null node, such as a dict entry with a null value or a missing root child, ends
            // the conversion with IOException.
            throw new IOException("AndLib convertDataToJson() PlistObject is null!!!");
        }
        return json;
    }

    // ----------------------------------------------------------------------------------------------

    public static class PlistObject {

        /**
         * Indexed by the type constants below, so PLIST_TYPES[PLIST_DICT] is "dict". getTypeString
         * and toString read it and throw ArrayIndexOutOfBoundsException for a type outside 0 to
         * 10. The parser creates no data, date or real nodes.
         */
        public final static String [] PLIST_TYPES = { "unknown", "plist", "array", "data", "date", "dict", "real", "integer", "string", "true", "false" };

        public final static int PLIST_UNKNOWN    =  0;
        public final static int PLIST_PLIST      =  1;
        public final static int PLIST_ARRAY      =  2;
        public final static int PLIST_DATA       =  3;
        public final static int PLIST_DATE       =  4;
        public final static int PLIST_DICT       =  5;
        public final static int PLIST_REAL       =  6;
        public final static int PLIST_INTEGER    =  7;
        public final static int PLIST_STRING     =  8;
        public final static int PLIST_TRUE       =  9;
        public final static int PLIST_FALSE      = 10;

        /**
         * The type decides how value is read: String for string and plist, Integer for integer,
         * Boolean for true and false, ArrayList for array, and HashMap for dict.
         */
        public int type = PLIST_UNKNOWN;
        private Object value;
        /**
         * Only the root uses this field: setFirstChild stores its one child here and getFirstChild
         * returns it. The parser sets it on no other node.
         */
        private PlistObject parent;

        public PlistObject () {}

        /**
         * Leaves the type at PLIST_UNKNOWN.
         */
        public PlistObject (Object value) {
            setValue(value);
        }

        public PlistObject (int type, Object value) {
            setType(type);
            setValue(value);
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getTypeString() {
            return PLIST_TYPES[type];
        }

        public void setType(int type) {
            this.type = type;
        }

        public PlistObject getFirstChild() {
            PlistObject firstChild = null;
            if (isPlistRoot()) {
                // A non-root node returns null even when setParent was called on it.
                firstChild = parent;
            }
            return firstChild;
        }

        public void setFirstChild(PlistObject child) {
            setParent(child);
        }

        public PlistObject getParent() {
            return parent;
        }

        public void setParent(PlistObject parent) {
            this.parent = parent;
        }

        public void addChild(PlistObject child) {
            // getArray and getDict only cast value, so calling these on a node of the other kind
            // throws ClassCastException. The dict variant replaces any entry with the same key.
            getArray().add(child);
        }

        public void addChild(String key, PlistObject child) {
            getDict().put(key, child);
        }

        public PlistObject getChild(int index) {
            return getArray().get(index);
        }
        public PlistObject getChild(String key) {
            return getDict().get(key);
        }

        public String getStringValue() {
            // The scalar getters fall back on a type mismatch: "" for strings, -1 for integers and
            // false for booleans. A returned -1 therefore can't be told from a stored -1 without
            // isInteger.
            String value = "";
            if (isString()) {
                value = (String)this.value;
            }
            return value;
        }

        public int getIntValue() {
            int value = -1;
            if (isInteger()) {
                value = (Integer)this.value;
            }
            return value;
        }

        public boolean getBooleanValue() {
            boolean value = false;
            if (isBoolean()) {
                value = (Boolean)this.value;
            }
            return value;
        }

        public int getChildCount() {
            // Scalars and the root count 0, since the root's child is not counted here.
            int count = 0;
            if (isDict()) {
                count = getDict().size();
            } else if (isArray()) {
                count = getArray().size();
            }
            return count;
        }

        // ----------------------------------------------------------------------------------------------

        public boolean isPlistRoot () {
            return (type == PLIST_PLIST);
        }

        public boolean isArray () {
            return (type == PLIST_ARRAY);
        }

        public boolean isDict () {
            return (type == PLIST_DICT);
        }

        public boolean isBoolean () {
            return ((type == PLIST_TRUE) || (type == PLIST_FALSE));
        }

        public boolean isString () {
            return (type == PLIST_STRING);
        }

        public boolean isInteger () {
            return (type == PLIST_INTEGER);
        }

        // ----------------------------------------------------------------------------------------------

        @SuppressWarnings("unchecked")
        public HashMap<String,PlistObject> getDict() {
            // An unchecked cast of value: a null value returns null, and a value that is not a map
            // throws ClassCastException here.
            return (HashMap<String,PlistObject>) this.value;
        }

        @SuppressWarnings("unchecked")
        public ArrayList<PlistObject> getArray() {
            return (ArrayList<PlistObject>) this.value;
        }

        // ----------------------------------------------------------------------------------------------

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer();
            // Gives the type name and, for plist, string, integer and boolean nodes, a space and
            // the value, such as "integer 5" or "true true". Arrays and dicts print only their
            // type name.
            str.append(PLIST_TYPES[type]);
            switch (type) {
                case PLIST_PLIST:
                    str.append(" "+(String)this.getValue());
                    break;
                case PLIST_STRING:
                    str.append(" "+(String)this.getValue());
                    break;
                case PLIST_INTEGER:
                    str.append(" "+((Integer) this.getValue()).toString() );
                    break;
                case PLIST_TRUE:
                case PLIST_FALSE:
                    str.append(" "+((Boolean) this.getValue()).toString() );
                    break;
            }
            return str.toString();
        }
    }

}
