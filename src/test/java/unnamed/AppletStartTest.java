package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import host.AppletHost;

/** The applet started through the host stand-in builds its login panel and sends its hello. */
public class AppletStartTest {

    @Test
    public void startsWithLoginPanelAndSendsHello() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(30000);
        File parameters = File.createTempFile("applet", ".properties");
        parameters.deleteOnExit();
        Writer out = new OutputStreamWriter(new FileOutputStream(parameters), "UTF-8");
        out.write("code=unnamed.ChatApplet\ncodebase=http://127.0.0.1/\n30106=" + server.getLocalPort() + "\n29865=lobby\n29884=\n");
        out.close();

        AppletHost host = new AppletHost(AppletHost.readSettings(parameters.getPath()));
        host.begin();
        ChatApplet applet = (ChatApplet) host.getApplet();
        try {
            for (String name : new String[] { "chatField", "passwordField", "confirmField" }) {
                Field field = ChatApplet.class.getDeclaredField(name);
                field.setAccessible(true);
                assertTrue(name, ((TextField) field.get(applet)).isShowing());
            }

            Socket socket = server.accept();
            InputStream in = socket.getInputStream();
            assertEquals(0, in.read());
            Method readBlock = ChatApplet.class.getDeclaredMethod("readXorBlock", InputStream.class);
            readBlock.setAccessible(true);
            String hello = new AuthTokenCache(null).decode((byte[]) readBlock.invoke(applet, in));
            assertTrue(hello.startsWith(StringTable.get(17879) + ChatApplet.separator));
            socket.close();
        } finally {
            host.close();
            server.close();
        }
    }
}
