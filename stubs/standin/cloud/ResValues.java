/*
 * Part of the cloud API stand-in (see CloudStandIn): reads the app's string resources
 * (src/main/res/values/*.xml) by name, so that the stand-in uses the same URL templates
 * (api_url_*) and JSON field names (json_field_*) as the app. Plain JDK DOM parser.
 */
package standin.cloud;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ResValues {
    private final Map<String, String> strings = new HashMap<>();

    ResValues(File resDir) throws Exception {
        File[] files = new File(resDir, "values").listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) {
            throw new IllegalStateException("no values folder in " + resDir);
        }
        DocumentBuilder builder = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
        for (File file : files) {
            NodeList nodes = builder.parse(file).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element)) {
                    continue;
                }
                Element e = (Element) nodes.item(i);
                boolean isString = e.getTagName().equals("string")
                        || (e.getTagName().equals("item") && "string".equals(e.getAttribute("type")));
                if (isString) {
                    strings.put(e.getAttribute("name"), unescape(e.getTextContent()));
                }
            }
        }
    }

    /** The value of a string resource, or null when src/main/res has none under that name. */
    String get(String name) {
        String value = strings.get(name);
        // one level of @string/ reference
        if (value != null && value.startsWith("@string/")) {
            value = strings.get(value.substring("@string/".length()));
        }
        return value;
    }

    /** The value of a string resource that a reply needs; fails the request when it is missing. */
    String require(String name) {
        String value = get(name);
        if (value == null) {
            throw new IllegalStateException("src/main/res has no string " + name);
        }
        return value;
    }

    /** aapt's rules: surrounding double quotes are dropped, backslash escapes are resolved. */
    private static String unescape(String raw) {
        String s = raw.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'n') {
                    out.append('\n');
                } else if (n == 't') {
                    out.append('\t');
                } else if (n == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
