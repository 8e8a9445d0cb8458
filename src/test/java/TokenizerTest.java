/*
 * Feeds small XML strings to MemberListParser and Tokenizer and checks the tokens that come out.
 * It also checks the exact ParseFailure messages, whose "@line:column" gives the place of the
 * error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

public class TokenizerTest {

    @Test
    public void theMemberListIsReadFromTheServersAnswer() throws Exception {
        // Only memberID elements inside chatResponce count, and their text is trimmed, so " 4 "
        // gives 4 and the trailing x is dropped.
        Vector members = MemberListParser.parseMemberIds(new ByteArrayInputStream(
                "<chatResponce><memberID> 4 </memberID><memberID>9</memberID></chatResponce><memberID>x</memberID>"
                        .getBytes()));
        assertEquals("[4, 9]", members.toString());
    }

    @Test
    public void startTagsKeepAttributesWithTheirPrefixesResolvedInScope() throws Exception {
        // The XML declaration and the comment yield no tokens, so the first token returned is the
        // room start tag.
        Tokenizer tokenizer = new Tokenizer(new StringReader(
                "<?xml version=\"1.0\"?><!-- rooms --><a:room xmlns:a=\"urn:a\" xmlns:b='urn:b' b:id=\"7\" name=\"x &amp; y\">"
                        + "<a:seat/>&lt;free&gt;</a:room>"));
        Token room = tokenizer.nextToken();
        assertEquals(Token.START_TAG, room.getType());
        assertEquals("room", room.getTagName());
        // Names print as {namespace}local and xmlns attributes are not listed. The &amp; in the
        // attribute value is decoded.
        assertEquals("TagElement <{urn:a}room {urn:b}id=\"7\" name=\"x & y\">", room.toString());
        assertEquals("TagElement <{urn:a}seat>", tokenizer.nextToken().toString());
        // The self-closing seat gives a start tag and then an EndTag, and the EndTag prints only
        // its local name.
        assertEquals("EndTag </seat>", tokenizer.nextToken().toString());
        assertEquals("<free>", tokenizer.nextToken().getText());
        Token end = tokenizer.nextToken();
        assertEquals(Token.END_TAG, end.getType());
        assertEquals("room", end.getTagName());
        // The EndTag's content is the element's text, and the empty seat adds nothing to it.
        assertEquals("<free>", ((EndTag) end).content);
        assertNull(tokenizer.nextToken());
    }

    @Test
    public void aPrefixIsOnlyBoundInsideTheTagThatDeclaresIt() throws Exception {
        Tokenizer tokenizer = new Tokenizer(new StringReader("<r><a:x xmlns:a=\"urn:a\"></a:x><a:y/></r>"));
        tokenizer.nextToken();
        tokenizer.nextToken();
        tokenizer.nextToken();
        // The three calls return <r>, <a:x> and </a:x>. Column 36 is the closing '>' of <a:y/>, so
        // the failure is placed where the tag ends.
        assertFailure(tokenizer, "unbound prefix in a:y @1:36");
    }

    @Test
    public void malformedDocumentsEndInAParseFailureWithTheirPlace() throws Exception {
        Tokenizer mismatched = new Tokenizer(new StringReader("<chat>\n<room>7</chat>"));
        mismatched.nextToken();
        mismatched.nextToken();
        mismatched.nextToken();
        mismatched.nextToken();
        assertFailure(mismatched, "unexpected </chat> @2:14");

        Tokenizer unclosed = new Tokenizer(new StringReader("<chat><room>7</room>"));
        for (int i = 0; i < 4; i++) {
            unclosed.nextToken();
        }
        // The 20 characters are fully consumed, so the unclosed tag is reported at column 21, one
        // past the end.
        assertFailure(unclosed, "unclosed <chat> @1:21");

        // Column 10 is the unquoted 7 itself.
        assertFailure(new Tokenizer(new StringReader("<room id=7>")), "quoted value expected @1:10");
        Tokenizer entity = new Tokenizer(new StringReader("<a>&nbsp;</a>"));
        entity.nextToken();
        // Column 9 is the ';' that ends the unrecognised entity.
        assertFailure(entity, "unknown entity &nbsp; @1:9");
    }

    private static void assertFailure(Tokenizer tokenizer, String message) throws Exception {
        try {
            tokenizer.nextToken();
            fail("no ParseFailure");
        } catch (ParseFailure e) {
            assertEquals(message, e.getMessage());
        }
    }
}
