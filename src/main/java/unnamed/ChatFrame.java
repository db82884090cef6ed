package unnamed;

// Marks a frame whose channel commands open their target as started from a chat frame.
public interface ChatFrame {
}
