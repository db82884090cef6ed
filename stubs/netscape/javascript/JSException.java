/* Stand-in for the browser page's script bridge: the error its calls throw. */
package netscape.javascript;

public class JSException extends RuntimeException {

    public JSException() {
    }

    public JSException(String message) {
        super(message);
    }
}
