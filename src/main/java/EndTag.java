/**
 * Token for a closing tag, holding its element, name and content, with null content stored as
 * empty text. The superclass gets null as its second argument, and toString prints "EndTag
 * </name>" without the content.
 */
public class EndTag extends Token {

    TagElement element;
    String content;
    String tagName;

    public EndTag(int type, TagElement element, String content, String tagName) {
        super(type, null);
        this.element = element;

        if (content == null) {
            this.content = "";
        } else {
            this.content = content;
        }

        this.tagName = tagName;
    }

    public final String getTagName() {
        return tagName;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("EndTag ");
        buffer.append("</");
        buffer.append(tagName);
        buffer.append(">");

        return (buffer.toString());
    }
}
