/*
 * Holds one parsed start tag as a START_TAG token with null text. It keeps the open parent
 * element, the prefix scope in force outside the tag (which the Tokenizer restores when the tag
 * closes), the raw qualified name, the resolved namespace, the local name and an attribute list
 * that the Tokenizer fills after construction.
 */
import java.util.Vector;

/**
 * A start tag: its name, namespace and attributes, and the scope of
 * namespace prefixes in force inside it.
 */
public class TagElement extends Token {

    TagElement parent;
    Scope scope;
    String qualifiedName;
    String namespace;
    String tagName;
    Vector attributes = new Vector();

    public TagElement(TagElement parent, Scope scope, String qualifiedName, String namespace, String tagName) {
        super(START_TAG, null);
        this.parent = parent;
        this.scope = scope;
        this.qualifiedName = qualifiedName;
        this.namespace = namespace;
        this.tagName = tagName;
    }

    public final String getTagName() {
        return tagName;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("TagElement ");
        buffer.append("<");
        // With an empty namespace only the local name is printed; otherwise, for <a:b
        // xmlns:a="u">, namespace "u" and tagName "b" print as {u}b.
        buffer.append(namespace.equals("") ? tagName : "{" + namespace + "}" + tagName);
        for (int i = 0; i < attributes.size(); i++) {
            buffer.append(" ");
            buffer.append(attributes.elementAt(i));
        }
        buffer.append(">");

        return (buffer.toString());
    }
}
