/*
 * Stand-in for the browser page's script bridge (netscape.javascript.JSObject). No browser page
 * runs here: getWindow answers a window object of its own, and eval and call print what they
 * get and answer null.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) throws JSException {
        return new JSObject();
    }

    public Object eval(String script) throws JSException {
        System.out.println(script);
        return null;
    }

    public Object call(String method, Object... args) throws JSException {
        System.out.println(method + java.util.Arrays.toString(args));
        return null;
    }

    /**
     * Unlike the real bridge, gives null, not the member.
     */
    public Object getMember(String name) throws JSException {
        System.out.println(name);
        return null;
    }
}
