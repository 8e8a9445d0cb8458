/*
 * Reads a Reader one character at a time, with a one-character pushback and line and column
 * counting, and returns one Token per nextToken call. The current field links each open TagElement
 * to its parent, and the scope field holds the namespace prefixes in force. Closing an element, by
 * an end tag or a self-closing tag, produces an EndTag and restores both fields from the element.
 * The EndTag of a self-closing tag waits in pending until the next call. Comments, processing
 * instructions and declarations are skipped rather than returned.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Splits the chat server's XML into tokens: text, start tags (with their
 * attributes and namespace prefixes resolved) and end tags. A malformed
 * document ends in a ParseFailure.
 */
public final class Tokenizer {

    /**
     * Position of the last character taken from the reader: a newline adds one to line and resets
     * column to 0, and any other character adds one to column.
     */
    int line = 1;
    int column = 0;

    private final Reader reader;
    /**
     * -2 marks an empty pushback, because -1 is the reader's end-of-stream value and may itself be
     * pushed back.
     */
    private int peeked = -2;
    private TagElement current;
    private Scope scope = Scope.EMPTY;
    /**
     * Text of the latest text token since the last start or end tag, so an EndTag carries text
     * only when that text came directly before it.
     */
    private String content;
    private Token pending;

    public Tokenizer(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the next token.
     *
     * @return the token, or null at the end of a well-formed document
     * @throws IOException a ParseFailure where the document is malformed
     */
    public Token nextToken() throws IOException {
        if (pending != null) {
            Token token = pending;
            pending = null;
            return token;
        }
        int c = read();
        // End of input counts as a clean finish only when no element is left open.
        if (c == -1) {
            if (current != null) {
                throw new ParseFailure(this, "unclosed <" + current.qualifiedName + ">", null);
            }
            return null;
        }
        if (c != '<') {
            StringBuffer text = new StringBuffer();
            // Entities are decoded as the text is read, and the '<' or -1 that stops the loop is
            // pushed back so the next call starts from it.
            while (c != -1 && c != '<') {
                text.append(c == '&' ? readEntity() : (char) c);
                c = read();
            }
            peeked = c;
            content = text.toString();
            return new Token(Token.TEXT, content);
        }
        c = read();
        if (c == '?' || c == '!') {
            // '<?' is skipped to '?>', '<!-' to '-->' and any other '<!' to the first '>'; the
            // recursive call then returns whatever follows the skipped markup.
            skipMarkup(c == '?' ? "?>" : (read() == '-' ? "-->" : ">"));
            return nextToken();
        }
        if (c == '/') {
            // readName pushes back the character that ends the name, so skipSpace sees it when it
            // calls read.
            String name = readName(read());
            int end = skipSpace(read());
            if (end != '>') {
                throw new ParseFailure(this, "'>' expected after </" + name, null);
            }
            // End tags are matched by the raw qualified name, so </x:a> does not close <y:a> even
            // when both prefixes are bound to the same namespace.
            if (current == null || !current.qualifiedName.equals(name)) {
                throw new ParseFailure(this, "unexpected </" + name + ">", null);
            }
            return closeElement();
        }
        return readStartTag(c);
    }

    private Token readStartTag(int first) throws IOException {
        String name = readName(first);
        // Declarations build up in tagScope while the scope field stays unchanged. Attributes are
        // resolved only after the loop, so an xmlns written after a prefixed attribute still
        // applies to that attribute.
        Scope tagScope = scope;
        Vector pairs = new Vector();
        int c = skipSpace(read());
        while (c != '>' && c != '/') {
            String attribute = readName(c);
            c = skipSpace(read());
            if (c != '=') {
                throw new ParseFailure(this, "'=' expected after " + attribute, null);
            }
            String value = readQuoted(skipSpace(read()));
            if (attribute.equals("xmlns")) {
                tagScope = new Scope(tagScope, "", value);
            } else if (attribute.startsWith("xmlns:")) {
                // substring(6) drops "xmlns:", so xmlns:a declares the prefix "a".
                tagScope = new Scope(tagScope, attribute.substring(6), value);
            } else {
                pairs.addElement(attribute);
                pairs.addElement(value);
            }
            c = skipSpace(read());
        }
        boolean empty = c == '/';
        if (empty && read() != '>') {
            throw new ParseFailure(this, "'>' expected after <" + name + "/", null);
        }
        // The element keeps the outer scope, not tagScope, so closing it brings back the prefixes
        // that were in force before the tag.
        TagElement element = new TagElement(current, scope, name, resolve(tagScope, name, true), localName(name));
        for (int i = 0; i < pairs.size(); i += 2) {
            String attribute = (String) pairs.elementAt(i);
            element.attributes.addElement(new Attribute(resolve(tagScope, attribute, false),
                    localName(attribute), (String) pairs.elementAt(i + 1)));
        }
        current = element;
        scope = tagScope;
        content = null;
        if (empty) {
            // The element is returned now, and its EndTag, with null content, is returned on the
            // next call.
            pending = closeElement();
        }
        return element;
    }

    private EndTag closeElement() {
        TagElement element = current;
        EndTag end = new EndTag(Token.END_TAG, element, content, element.getTagName());
        current = element.parent;
        scope = element.scope;
        content = null;
        return end;
    }

    private String resolve(Scope tagScope, String name, boolean element) throws ParseFailure {
        int colon = name.indexOf(':');
        if (colon == -1) {
            // Unprefixed attributes get the empty namespace, while unprefixed elements take the
            // default one declared by xmlns.
            return element ? tagScope.lookup("") : "";
        }
        String namespace = tagScope.lookup(name.substring(0, colon));
        if (namespace == null) {
            throw new ParseFailure(this, "unbound prefix in " + name, null);
        }
        return namespace;
    }

    private static String localName(String name) {
        // Without a colon indexOf gives -1, so the whole name is kept; "a:b" gives "b".
        return name.substring(name.indexOf(':') + 1);
    }

    private String readName(int c) throws IOException {
        StringBuffer name = new StringBuffer();
        // A name ends at whitespace or any control character, at '>', '/', '=' or at end of input,
        // and that character is pushed back.
        while (c != -1 && c != '>' && c != '/' && c != '=' && c > ' ') {
            name.append((char) c);
            c = read();
        }
        peeked = c;
        if (name.length() == 0) {
            throw new ParseFailure(this, "name expected", null);
        }
        return name.toString();
    }

    private String readQuoted(int quote) throws IOException {
        if (quote != '"' && quote != '\'') {
            throw new ParseFailure(this, "quoted value expected", null);
        }
        StringBuffer value = new StringBuffer();
        int c = read();
        while (c != quote) {
            // A raw '<' is refused inside a value, so it has to be written as &lt;.
            if (c == -1 || c == '<') {
                throw new ParseFailure(this, "unterminated value", null);
            }
            value.append(c == '&' ? readEntity() : (char) c);
            c = read();
        }
        return value.toString();
    }

    private char readEntity() throws IOException {
        StringBuffer name = new StringBuffer();
        int c = read();
        while (c != ';') {
            // A seventh character before ';' fails. Only the five predefined names are decoded, so
            // a numeric reference such as &#60; ends as an unknown entity.
            if (c == -1 || name.length() > 5) {
                throw new ParseFailure(this, "unterminated entity", null);
            }
            name.append((char) c);
            c = read();
        }
        String entity = name.toString();
        if (entity.equals("lt")) {
            return '<';
        } else if (entity.equals("gt")) {
            return '>';
        } else if (entity.equals("amp")) {
            return '&';
        } else if (entity.equals("quot")) {
            return '"';
        } else if (entity.equals("apos")) {
            return '\'';
        }
        throw new ParseFailure(this, "unknown entity &" + entity + ";", null);
    }

    private void skipMarkup(String end) throws IOException {
        int matched = 0;
        while (matched < end.length()) {
            int c = read();
            if (c == -1) {
                throw new ParseFailure(this, "'" + end + "' expected", null);
            }
            // After a mismatch, matching restarts at 1 when the character equals the terminator's
            // first one. For example, "??>" still ends a '?>' section: '?' gives 1, the second '?'
            // gives 1 again, and '>' gives 2.
            matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
        }
    }

    /**
     * Every caller needs more of the tag, so reaching end of input here is a failure.
     */
    private int skipSpace(int c) throws IOException {
        while (c != -1 && c <= ' ') {
            c = read();
        }
        if (c == -1) {
            throw new ParseFailure(this, "unexpected end of document", null);
        }
        return c;
    }

    private int read() throws IOException {
        int c;
        // A pushed-back character was already counted in line and column when it was first read,
        // so it is not counted again.
        if (peeked != -2) {
            c = peeked;
            peeked = -2;
            return c;
        }
        c = reader.read();
        if (c == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        return c;
    }
}
