/*
 * Stand-in for the browser's applet host: a Frame holding the applet, its AppletStub and its
 * AppletContext. No browser that runs applets can be had here. main() reads a parameters file,
 * creates the applet with its no-argument constructor and calls init() and start(); closing the
 * frame calls stop() and destroy(). Like a browser, it keeps the cookies that the applet's HTTP
 * requests are answered with and sends them back (a java.net.CookieManager, one for the process).
 *
 * The parameters file has one `name=value` per line ('#' starts a comment). A name that is a
 * number is the key of an applet parameter, whose name is StringTable's string for that key
 * (`30106=4242` is the parameter getParameter(StringTable.get(30106)) reads). The other names are
 * the host's own settings: code (the applet class), codebase, documentbase, width, height.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.StringTable;

public class AppletHost extends Frame implements AppletStub, AppletContext {

    private static final long serialVersionUID = 1L;

    private static final Vector applets = new Vector();

    static {
        CookieHandler.setDefault(new CookieManager());
    }

    private final Properties settings;
    private final Hashtable parameters = new Hashtable();
    private final URL codeBase;
    private final URL documentBase;
    private final Applet applet;
    private boolean active;

    public AppletHost(Properties settings) throws Exception {
        super(settings.getProperty("code"));
        this.settings = settings;
        for (Iterator it = settings.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (name.matches("-?[0-9]+"))
                parameters.put(StringTable.get(Integer.parseInt(name)), settings.getProperty(name));
        }
        codeBase = new URL(settings.getProperty("codebase"));
        documentBase = new URL(settings.getProperty("documentbase", codeBase.toString()));
        applet = (Applet) Class.forName(settings.getProperty("code")).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        add(applet);
        setSize(Integer.parseInt(settings.getProperty("width", "640")), Integer.parseInt(settings.getProperty("height", "480")));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Shows the frame, then calls init() and start(). */
    public void begin() {
        applets.addElement(applet);
        setVisible(true);
        applet.init();
        active = true;
        applet.start();
        validate();
    }

    /** Calls stop() and destroy(), then disposes the frame. */
    public void close() {
        active = false;
        applet.stop();
        applet.destroy();
        applets.removeElement(applet);
        dispose();
    }

    public Applet getApplet() {
        return applet;
    }

    public static Properties readSettings(String path) throws IOException {
        Properties settings = new Properties();
        InputStream in = new FileInputStream(path);
        try {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        return settings;
    }

    public static void main(String[] args) throws Exception {
        final AppletHost host = new AppletHost(readSettings(args[0]));
        host.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        host.begin();
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
        pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        System.out.println("getAudioClip " + url);
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        System.out.println("getImage " + url);
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        for (int i = 0; i < applets.size(); i++) {
            Applet other = (Applet) applets.elementAt(i);
            if (name.equals(other.getName()))
                return other;
        }
        return null;
    }

    public Enumeration getApplets() {
        return applets.elements();
    }

    /**
     * Only prints. A browser would open the URL in a window.
     */
    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    /**
     * The target frame is only printed, not used to choose a window.
     */
    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    /**
     * Only prints. A browser would show the text in its status bar.
     */
    public void showStatus(String status) {
        System.out.println("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }

    private final Hashtable streams = new Hashtable();
}
