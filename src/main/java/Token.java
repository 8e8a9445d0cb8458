/**
 * A token of the chat server's XML: text, a start tag or an end tag.
 */
public class Token {

    public static final int TEXT = 4;
    public static final int END_TAG = 16;
    public static final int START_TAG = 64;

    int type;
    String text;

    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public final int getType() {
        return type;
    }

    public final String getText() {
        return text;
    }

    public String getTagName() {
        return null;
    }
}
