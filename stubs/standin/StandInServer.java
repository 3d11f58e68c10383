// Stand-in for the app's servers (the *.example hosts: the SOAP lists of ws_songlist.asmx and
// ws_applist.asmx, and the theme, song and icon files): one local HTTP server answering from the
// files of its data folder. The program reaches it as its HTTP proxy (-Dhttp.proxyHost/-Port).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer implements HttpHandler {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File data;
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();

    private StandInServer(File data) {
        this.data = data;
    }

    /**
     * Starts the server once per JVM on 127.0.0.1 at the port of http.proxyPort, serving the folder
     * of standin.data (default stubs/server-data).
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.running") != null) {
            return;
        }
        String port = System.getProperty("http.proxyPort");
        if (port == null) {
            throw new IllegalStateException("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> not set");
        }
        File data = new File(System.getProperty("standin.data", "stubs/server-data")).getCanonicalFile();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
        server.createContext("/", new StandInServer(data));
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "standin");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // Started from a daemon thread, so that its dispatcher thread is a daemon too and the
        // server does not keep the JVM alive.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("standin.running", port);
    }

    /** Runs the server alone: java -cp ... standin.StandInServer [port] */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("http.proxyPort", args[0]);
        }
        start();
        System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Proxy requests carry the absolute URI; any host is answered.
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(".asmx")) {
                soap(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if ("GET".equals(exchange.getRequestMethod())) {
                file(exchange, path);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(data, path).getCanonicalFile();
        if (!file.getPath().startsWith(data.getPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = exchange.getResponseBody();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }

    private void soap(HttpExchange exchange, String service) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            call = firstElement(firstElement(envelope, "Body"), null);
        } catch (Exception e) {
            call = null;
        }
        if (call == null) {
            fault(exchange, "soap:Client", "No SOAP 1.1 request in the body.");
            return;
        }
        String method = call.getLocalName();
        String namespace = call.getNamespaceURI();
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (action != null && !action.replace("\"", "").equals(namespace + "/" + method)) {
            fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(n.getLocalName(), n.getTextContent().trim());
            }
        }

        List<String> list = null;
        String value = null;
        String operation = service + "/" + method;
        if (operation.equals("ws_songlist.asmx/get_videoapps_song")) {
            list = names(folder("vm", params.get("appname"), "songs"), ".mp3");
        } else if (operation.equals("ws_songlist.asmx/get_videoappsthemeslist")) {
            list = thumbnails(folder("vm", params.get("name"), "themes"), null);
        } else if (operation.equals("ws_songlist.asmx/get_themelist_bythemename")) {
            list = thumbnails(new File(data, "vm/themes"), Arrays.asList(String.valueOf(params.get("name"))));
        } else if (operation.equals("ws_songlist.asmx/get_themelist_byname_bytimezone")) {
            list = thumbnails(new File(data, "vm/themes"), categories(String.valueOf(params.get("timezone"))));
        } else if (operation.equals("ws_songlist.asmx/clickcount_bypackagename")) {
            value = String.valueOf(click(params.get("packagename")));
        } else if (operation.equals("ws_applist.asmx/get_app_package_and_appname_listbanner")) {
            list = apps(params.get("apppackagename"), -1);
        } else if (operation.equals("ws_applist.asmx/get_app_name_listbanner")
                || operation.equals("ws_applist.asmx/get_app_desc_listbanner")) {
            // The app list holds a label only; it is also the description.
            list = apps(params.get("apppackagename"), 1);
        } else {
            fault(exchange, "soap:Client", "Unknown operation " + method + " of " + service + ".");
            return;
        }

        StringBuilder result = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                result.append("<string>").append(escape(item)).append("</string>");
            }
        } else {
            result.append(value);
        }
        send(exchange, 200, "<" + method + "Response xmlns=\"" + escape(namespace) + "\"><" + method + "Result>"
                + result + "</" + method + "Result></" + method + "Response>");
    }

    /** The data folder's parent/name+suffix, e.g. vm/birthdaysongs for the app name "birthday". */
    private File folder(String parent, String name, String suffix) {
        return name != null && name.matches("\\w+") ? new File(data, parent + "/" + name + suffix) : null;
    }

    /** Names (without the extension) of the folder's files with that extension, sorted. */
    private static List<String> names(File folder, String extension) {
        List<String> names = new ArrayList<String>();
        String[] files = folder != null ? folder.list() : null;
        if (files != null) {
            Arrays.sort(files);
            for (String file : files) {
                if (file.endsWith(extension)) {
                    names.add(file.substring(0, file.length() - extension.length()));
                }
            }
        }
        return names;
    }

    /**
     * The folder's theme thumbnails, "[nlp]_thumb_<category>_<rest>" (the portrait, landscape and
     * square themes), of the given categories or of all.
     */
    private static List<String> thumbnails(File folder, List<String> categories) {
        List<String> themes = new ArrayList<String>();
        for (String name : names(folder, ".png")) {
            if (name.matches("[nlp]_thumb_[a-z0-9]+_\\w+")) {
                String category = name.substring(8, name.indexOf('_', 8));
                if (categories == null || categories.contains(category)) {
                    themes.add(name);
                }
            }
        }
        return themes;
    }

    /** The theme categories that timezones.txt ("category,zone prefix" lines; * is any zone) gives a zone. */
    private List<String> categories(String timezone) throws IOException {
        List<String> categories = new ArrayList<String>();
        for (String[] line : lines(new File(data, "timezones.txt"))) {
            if (line[1].equals("*") || timezone.startsWith(line[1])) {
                categories.add(line[0]);
            }
        }
        return categories;
    }

    /** The entries of applist.txt ("package,Label" lines) but the asking app's: whole lines, or one field. */
    private List<String> apps(String asking, int field) throws IOException {
        List<String> apps = new ArrayList<String>();
        for (String[] line : lines(new File(data, "applist.txt"))) {
            if (!line[0].equals(asking)) {
                apps.add(field < 0 ? line[0] + "," + line[1] : line[field]);
            }
        }
        return apps;
    }

    private synchronized int click(String packageName) {
        Integer count = clicks.get(packageName);
        count = count == null ? 1 : count + 1;
        clicks.put(packageName, count);
        return count;
    }

    /** The non-empty lines of a data file, each split in two at its first comma. */
    private static List<String[]> lines(File file) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        if (file.isFile()) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s*,\\s*", 2);
                    if (fields.length == 2) {
                        lines.add(fields);
                    }
                }
            } finally {
                reader.close();
            }
        }
        return lines;
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null
                    || (localName.equals(n.getLocalName()) && ENV.equals(n.getNamespaceURI())))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void fault(HttpExchange exchange, String code, String text) throws IOException {
        send(exchange, 500, "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
