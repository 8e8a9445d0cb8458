/*
 * IOException whose message ends with " @row:col", using "ParseException" when the message is
 * null; printStackTrace also prints the stored cause.
 */
import java.io.IOException;

public class ParseException extends IOException {

    private Exception cause;
    
    public ParseException(String message, Exception cause, int row, int col) {
        super((message == null ? "ParseException" : message) + " @" + row + ":" + col);
        this.cause = cause;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (cause != null) cause.printStackTrace();
    }
}
