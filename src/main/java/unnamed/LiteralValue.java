package unnamed;

// A plain text passed as an event (the room asked for by retryWith).
public class LiteralValue {

    /**
     * Set once; the class exists so a plain text can travel as an event of its own type.
     */
    public final String value;

    public LiteralValue(String value) {
        this.value = value;
    }
}
