/**
 * ParseException that wraps a cause, positioned at the tokenizer's line and column.
 */
final class ParseFailure extends ParseException {

    ParseFailure(final Tokenizer tkn, final String text, final Exception er) {
        super(text, er, tkn.line, tkn.column);
    }
}
