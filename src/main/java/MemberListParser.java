/*
 * Reads tags from the given stream with Tokenizer and collects, in arrival order, the trimmed text
 * that follows each memberID or memberList start tag into one Vector. Tokens are pulled one at a
 * time in a loop that ends at the chatResponce end tag or at the first exception, and the vector
 * is returned either way.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 *
 * A class to parse incoming message from Chat Server to its corresponding object.
 *
 */
public final class MemberListParser {

    /**
     *
     * Parsing Message
     *
     * @param input the InputStream which have to be parse.
     * @return the parsed memberlist vector.
     *
     */
    public static Vector parseMemberIds(InputStream input) {

        // Returned even when parsing stops early, so a caller gets whatever ids were read before
        // an error; an empty stream yields an empty vector.
        Vector memberlist = new Vector();

        try {

            InputStreamReader reader = new InputStreamReader(input);

            Tokenizer tokenizer = new Tokenizer(reader);   // Tokenizing.

            boolean flag = true;

            while (flag) {

                try {

                    // Any exception here or in the branches below, such as running out of input,
                    // ends the loop instead of reaching the caller.
                    Token token = tokenizer.nextToken();  // Token Pasing.

                    if ((token.getType() == Token.START_TAG) &&
                            (token.getTagName().equals("state"))) {

                        // The token after a state start tag is read and dropped, so its text never
                        // reaches the vector.
                        token = tokenizer.nextToken();

                    } else if ((token.getType() == Token.START_TAG) &&
                            (token.getTagName().equals("memberID"))) {

                        token = tokenizer.nextToken();

                        // Relies on the token right after the start tag carrying the text;
                        // memberID and memberList values share one vector with nothing marking
                        // which tag they came from.
                        memberlist.addElement(token.getText().trim());

                        System.out.println("MEMBERID : " +
                                token.getText().trim());

                    } else if ((token.getType() == Token.START_TAG) &&
                            (token.getTagName().equals("memberList"))) {

                        token = tokenizer.nextToken();

                        memberlist.addElement(token.getText().trim());

                        System.out.println("MEMBERLIST : " +
                                token.getText().trim());

                    } else if ((token.getType() == Token.START_TAG) &&
                            (token.getTagName().equals("memberID"))) {

                        token = tokenizer.nextToken();

                        memberlist.addElement(token.getText().trim());

                        System.out.println("MEMBERID : " +
                                token.getText().trim());

                    } else if ((token.getType() == Token.END_TAG) &&
                            (token.getTagName().equals("chatResponce"))) {

                        // The chatResponce end tag is the normal end of one message.
                        flag = false;

                    }
                } catch (Exception exception) {

                    flag = false;

                }
            }

        } catch (Exception exception) {
        }

        return (memberlist);
    }
}
