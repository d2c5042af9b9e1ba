/*
 * Writes XML-RPC messages as strings with a StringBuilder and reads them back through the JDK DOM
 * parser. The writers wrap each value in a param, or, for a fault, encode a struct of faultCode
 * and faultString. The readers parse to the root element and then walk direct children by tag name
 * with child and children; parseValue turns each value element back into Java objects, recursing
 * into structs and arrays. appendValue and parseValue mirror each other, so a type must be added
 * to both to survive a round trip. Short and Byte come back as Integer, and Float comes back as
 * Double.
 */
package de.bravaria.com.rpc.xmlrpc;

import de.bravaria.com.rpc.RpcException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XML-RPC encoding of messages and values: int/i4 (Integer), boolean, string, double,
 * dateTime.iso8601 (Date), base64 (byte[]), struct (Map), array (Object[] or Collection,
 * read as Object[]) and nil (null). Shared by the HTTP and the XMPP transport.
 */
public final class XmlRpcCodec {

    /**
     * Holds only static methods and is never instantiated.
     */
    private XmlRpcCodec() {
    }

    /**
     * Null params give an empty params element, and the method name is XML-escaped. For example,
     * toMethodCall("calc.echo", {41}) gives
     * <methodCall><methodName>calc.echo</methodName><params><param><value><int>41</int></value></param></params></methodCall>.
     */
    public static String toMethodCall(String methodName, Object[] params) {
        StringBuilder sb = new StringBuilder("<methodCall><methodName>");
        sb.append(StringEscapeUtils.escapeXml(methodName)).append("</methodName><params>");
        if (params != null) {
            for (Object param : params) {
                appendParam(sb, param);
            }
        }
        return sb.append("</params></methodCall>").toString();
    }

    /**
     * A null result still writes one param holding <nil/>, so a result response always has exactly
     * one param.
     */
    public static String toMethodResponse(Object result) {
        StringBuilder sb = new StringBuilder("<methodResponse><params>");
        appendParam(sb, result);
        return sb.append("</params></methodResponse>").toString();
    }

    /**
     * The LinkedHashMap keeps faultCode before faultString inside the struct. A null message is
     * encoded as nil.
     */
    public static String toFaultResponse(int code, String message) {
        Map<String, Object> fault = new LinkedHashMap<String, Object>();
        fault.put("faultCode", code);
        fault.put("faultString", message);
        StringBuilder sb = new StringBuilder("<methodResponse><fault>");
        appendValue(sb, fault);
        return sb.append("</fault></methodResponse>").toString();
    }

    public static Element parse(InputStream in) throws RpcException {
        return parse(new InputSource(in));
    }

    public static Element parse(String xml) throws RpcException {
        return parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Every parser or I/O failure becomes RpcException code 0 with the cause attached. The default
     * factory is not namespace-aware, so getTagName returns plain names such as "methodCall".
     */
    private static Element parse(InputSource source) throws RpcException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RpcException(0, "Malformed XML-RPC message: " + e.getMessage(), e);
        }
    }

    public static String getMethodName(Element methodCall) {
        Element name = child(methodCall, "methodName");
        // Returns null when there is no methodName element, and trims surrounding whitespace.
        return name == null ? null : name.getTextContent().trim();
    }

    public static Object[] getParameters(Element methodCallOrResponse) {
        List<Object> values = new ArrayList<Object>();
        // A missing params element gives a null child, and children(null) gives an empty list, so
        // a fault response or an empty call yields an empty array.
        for (Element param : children(child(methodCallOrResponse, "params"), "param")) {
            values.add(parseValue(child(param, "value")));
        }
        return values.toArray();
    }

    /**
     * @return the fault of a methodResponse as an exception, or null when it holds a result
     */
    public static RpcException getFault(Element methodResponse) {
        Element fault = child(methodResponse, "fault");
        if (fault == null) {
            return null;
        }
        // A fault value that is not a struct throws ClassCastException. A struct without faultCode
        // throws NullPointerException when the code is unboxed.
        Map<?, ?> struct = (Map<?, ?>) parseValue(child(fault, "value"));
        return new RpcException((Integer) struct.get("faultCode"), (String) struct.get("faultString"));
    }

    private static void appendParam(StringBuilder sb, Object value) {
        sb.append("<param>");
        appendValue(sb, value);
        sb.append("</param>");
    }

    /**
     * The order of the checks matters: null first, and anything unmatched falls to the escaped
     * toString branch. For example, Long 5L is written as <string>5</string> and read back as the
     * String "5".
     */
    private static void appendValue(StringBuilder sb, Object value) {
        sb.append("<value>");
        if (value == null) {
            sb.append("<nil/>");
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            sb.append("<int>").append(value).append("</int>");
        } else if (value instanceof Boolean) {
            // Booleans are written as 1 or 0, which is the only form parseValue treats as true.
            sb.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else if (value instanceof Double || value instanceof Float) {
            // A Float is written through its toString, so 1.1f goes out as "1.1" and returns as
            // Double 1.1.
            sb.append("<double>").append(value).append("</double>");
        } else if (value instanceof Date) {
            // The format has neither milliseconds nor a zone. The date is written in the default
            // time zone and loses its milliseconds: a Date with 500 ms comes back 500 ms earlier.
            sb.append("<dateTime.iso8601>").append(dateFormat().format((Date) value)).append("</dateTime.iso8601>");
        } else if (value instanceof byte[]) {
            // The basic encoder writes no line breaks.
            sb.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) value)).append("</base64>");
        } else if (value instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings through String.valueOf, so an Integer key 1 comes back as
                // "1".
                sb.append("<member><name>").append(StringEscapeUtils.escapeXml(String.valueOf(member.getKey())))
                        .append("</name>");
                appendValue(sb, member.getValue());
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (value instanceof Object[] || value instanceof Collection) {
            sb.append("<array><data>");
            // A Collection is copied to an array first, and only Object[] counts as an array. An
            // int[] is neither, so it reaches the string branch.
            for (Object element : value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value) {
                appendValue(sb, element);
            }
            sb.append("</data></array>");
        } else {
            sb.append("<string>").append(StringEscapeUtils.escapeXml(value.toString())).append("</string>");
        }
        sb.append("</value>");
    }

    /**
     * Unknown tags, and numbers or dates that cannot be parsed, throw the unchecked
     * IllegalArgumentException rather than RpcException. Callers of getParameters and getFault
     * therefore see that exception.
     */
    private static Object parseValue(Element value) {
        Element typed = child(value, null);
        if (typed == null) {
            // A value without a type element is read as its text, following the XML-RPC default
            // string type: <value>abc</value> gives "abc".
            return value.getTextContent();
        }
        String text = typed.getTextContent();
        try {
            switch (typed.getTagName()) {
                case "int":
                case "i4":
                    // Numbers are trimmed before parsing, so " 42 " gives 42.
                    return Integer.valueOf(text.trim());
                case "boolean":
                    // Only "1" is true; "true", "0" or any other text gives false.
                    return "1".equals(text.trim());
                case "string":
                    // String text is kept exactly, including whitespace.
                    return text;
                case "double":
                    return Double.valueOf(text.trim());
                case "dateTime.iso8601":
                    return dateFormat().parse(text.trim());
                case "base64":
                    // The MIME decoder skips line breaks, so wrapped base64 also decodes.
                    return Base64.getMimeDecoder().decode(text);
                case "nil":
                    return null;
                case "struct":
                    Map<String, Object> struct = new LinkedHashMap<String, Object>();
                    for (Element member : children(typed, "member")) {
                        // A member without a name throws NullPointerException. For duplicate names
                        // the later value wins.
                        struct.put(child(member, "name").getTextContent(), parseValue(child(member, "value")));
                    }
                    return struct;
                case "array":
                    List<Object> array = new ArrayList<Object>();
                    // A missing data element gives an empty array.
                    for (Element element : children(child(typed, "data"), "value")) {
                        array.add(parseValue(element));
                    }
                    // Arrays are always returned as Object[].
                    return array.toArray();
                default:
                    throw new IllegalArgumentException("Unknown XML-RPC type " + typed.getTagName());
            }
        } catch (ParseException | NumberFormatException e) {
            throw new IllegalArgumentException("Malformed XML-RPC value " + text, e);
        }
    }

    /**
     * A new SimpleDateFormat is made on every call because instances of that class are not
     * thread-safe. The pattern is 8 date digits, a literal T, then HH:mm:ss.
     */
    private static DateFormat dateFormat() {
        return new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
    }

    /** The first child element with the given tag name, or of any name when name is null. */
    private static Element child(Element parent, String name) {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        // Only direct children are visited, never deeper descendants. A null parent gives an empty
        // list, and text, whitespace and comment nodes are skipped.
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
