/*
 * Part of the cloud API stand-in (see CloudStandIn): the XML files that the app fetches from
 * folders named by URL templates, written from the seed: the time-zone list (api_url_user_xml_url:
 * version.xml, timezones.xml), the analytics list (api_url_analytic_xml_url: supported.xml and
 * one file per camera type) and the camera-type list of the add and edit wizards
 * (api_url_camera_xml_url: supported.xml from the seed's cameraXml entries, and add/FILE, edit/FILE
 * read from the camera-xml folder beside the seed), the colours of the timeline's event filters
 * (GET_HARD_FILTER_COLOR, GET_CLOUD_FILTER), and the Upgrade Center's catalogue
 * (api_url_camc_sdk_xml_url: supported.xml and the manufacturer's family file from the camc-sdk
 * folder beside the seed, and the firmware and app packages that the family file's urls name,
 * each made from its entry: its key, its version and some padding).
 */
package standin.cloud;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.cloud.Router.Auth;

final class CatalogueApi {
    private final State state;

    CatalogueApi(CloudStandIn standIn) {
        this.state = standIn.state;
    }

    void register(Router r) {
        r.resFolder("GET", "api_url_user_xml_url", Auth.NONE, this::timezoneFiles);
        r.resFolder("GET", "api_url_analytic_xml_url", Auth.NONE, this::analyticsFiles);
        r.resFolder("GET", "api_url_camera_xml_url", Auth.NONE, this::cameraTypeFiles);
        r.res("GET", "GET_HARD_FILTER_COLOR", Auth.NONE, c -> filterColors(c, "detectors", "events", "event"));
        r.res("GET", "GET_CLOUD_FILTER", Auth.NONE, c -> filterColors(c, "classification", "classifications", "classification"));
        r.resFolder("GET", "api_url_camc_sdk_xml_url", Auth.NONE, this::upgradeFiles);
    }

    private void upgradeFiles(Call c) throws Exception {
        File folder = new File(state.seedFolder, "camc-sdk");
        File file = new File(folder, c.rest);
        if (c.rest.matches("[\\w-]+\\.xml") && file.isFile()) {
            c.send(200, "text/xml; charset=utf-8", Files.readAllBytes(file.toPath()));
            return;
        }
        String path = c.exchange.getRequestURI().getPath();
        for (File xml : folder.listFiles((d, name) -> !name.equals("supported.xml"))) {
            NodeList urls = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("url");
            for (int i = 0; i < urls.getLength(); i++) {
                if (URI.create(urls.item(i).getTextContent().trim()).getPath().equals(path)) {
                    Element entry = (Element) urls.item(i).getParentNode();
                    String head = "key=" + entry.getElementsByTagName("key").item(0).getTextContent()
                            + "\nversion=" + entry.getElementsByTagName("version").item(0).getTextContent() + "\n";
                    byte[] bytes = Arrays.copyOf(head.getBytes(StandardCharsets.US_ASCII), 4096);
                    c.send(200, "application/octet-stream", bytes);
                    return;
                }
            }
        }
        c.status(404);
    }

    /** The timeline filters' colours of one event kind of the seed: <root><item><type/><color/></item>...</root>. */
    private void filterColors(Call c, String kind, String root, String item) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root).append(">\n");
        for (Map.Entry<String, String> e : state.seed.eventTypes.get(kind).entrySet()) {
            xml.append('<').append(item).append("><type>").append(esc(e.getKey())).append("</type><color>")
                    .append(esc(e.getValue())).append("</color></").append(item).append(">\n");
        }
        xml.append("</").append(root).append(">\n");
        c.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void cameraTypeFiles(Call c) throws Exception {
        if (c.rest.equals("supported.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<supported>\n");
            for (State.CameraXml f : state.seed.cameraXml) {
                xml.append("<isSupported platform=\"mobile\" name=\"").append(esc(f.name)).append("\" alt=\"")
                        .append(esc(f.alt == null ? "" : f.alt)).append("\" value=\"").append(esc(f.file))
                        .append("\" version=\"").append(f.version).append("\"/>\n");
            }
            xml.append("</supported>\n");
            c.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (State.CameraXml f : state.seed.cameraXml) {
            if (c.rest.equals("add/" + f.file) || c.rest.equals("edit/" + f.file)) {
                File file = new File(state.seedFolder, "camera-xml/" + c.rest);
                if (file.isFile()) {
                    c.send(200, "text/xml; charset=utf-8", Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        c.status(404);
    }

    private void timezoneFiles(Call c) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (c.rest.equals("version.xml")) {
            xml.append("<versions><file><name>timezones.xml</name><version>")
                    .append(state.seed.timezonesVersion).append("</version></file></versions>\n");
        } else if (c.rest.equals("timezones.xml")) {
            xml.append("<timezones>\n");
            for (State.Timezone tz : state.seed.timezones) {
                xml.append("<timezone><name>").append(esc(tz.name)).append("</name><value>")
                        .append(esc(tz.value)).append("</value><map>");
                for (Map.Entry<String, String> m : tz.map.entrySet()) {
                    xml.append('<').append(m.getKey()).append('>').append(esc(m.getValue()))
                            .append("</").append(m.getKey()).append('>');
                }
                xml.append("</map></timezone>\n");
            }
            xml.append("</timezones>\n");
        } else {
            c.status(404);
            return;
        }
        c.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void analyticsFiles(Call c) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (c.rest.equals("supported.xml")) {
            xml.append("<supported>\n");
            for (State.AnalyticsFile f : state.seed.analytics) {
                xml.append("<isSupported platform=\"mobile\" name=\"").append(esc(f.name))
                        .append("\" type=\"").append(esc(f.type)).append("\" value=\"").append(esc(f.file))
                        .append("\" version=\"").append(f.version).append("\"/>\n");
            }
            xml.append("</supported>\n");
        } else {
            State.AnalyticsFile file = null;
            for (State.AnalyticsFile f : state.seed.analytics) {
                if (f.file.equals(c.rest)) {
                    file = f;
                }
            }
            if (file == null) {
                c.status(404);
                return;
            }
            xml.append("<analytics>\n");
            for (Map<String, Object> analytic : file.analytics) {
                element(xml, "analytic", analytic);
            }
            xml.append("</analytics>\n");
        }
        c.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An element of a seed map: its text values as attributes, each map of a list as a child element named by the list's key. */
    @SuppressWarnings("unchecked")
    private static void element(StringBuilder xml, String name, Map<String, Object> entries) {
        xml.append('<').append(name);
        entries.forEach((k, v) -> {
            if (!(v instanceof List)) {
                xml.append(' ').append(k).append("=\"").append(esc(String.valueOf(v))).append('"');
            }
        });
        xml.append('>');
        entries.forEach((k, v) -> {
            if (v instanceof List) {
                ((List<Map<String, Object>>) v).forEach(child -> element(xml, k, child));
            }
        });
        xml.append("</").append(name).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
