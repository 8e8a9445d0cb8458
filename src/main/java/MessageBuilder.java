/**
 * Creates the tags related to this context
 *
 */
public final class MessageBuilder {

    /**
     * <chat> message tag.
     */
    private static String chatOpenTag = "<chat>";
    /**
     * </chat> message tag.
     */
    private static String chatCloseTag = "</chat>";
    /**
     * <command> message tag.
     */
    private static String commandOpenTag = "<command>";
    /**
     * </command> message tag.
     */
    private static String commandCloseTag = "</command>";
    /**
     * <memberLimit> message tag.
     */
    private static String memberLimitOpenTag = "<memberLimit>";
    /**
     * </memberLimit> message tag.
     */
    private static String memberLimitCloseTag = "</memberLimit>";
    /**
     * <gameID> message tag.
     */
    private static String gameIdOpenTag = "<gameID>";
    /**
     * </gameID> message tag.
     */
    private static String gameIdCloseTag = "</gameID>";
    /**
     * <msg> message tag.
     */
    private static String msgOpenTag = "<msg>";
    /**
     * </msg> message tag.
     */
    private static String msgCloseTag = "</msg>";
    /**
     * <room> message tag.
     */
    private static String roomOpenTag = "<room>";
    /**
     * </room> message tag.
     */
    private static String roomCloseTag = "</room>";
    /**
     * <memberID> message tag.
     */
    private static String memberIdOpenTag = "<memberID>";
    /**
     * </memberID> message tag.
     */
    private static String memberIdCloseTag = "</memberID>";
    /**
     * <displayName> message tag.
     */
    private static String displayNameOpenTag = "<displayName>";
    /**
     * </displayName> message tag.
     */
    private static String displayNameCloseTag = "</displayName>";
    /**
     * Game id sent inside the gameID tag.
     */
    private static String defaultGameId = "123456";

    /**
     * Constructs the builder; also creates a RoomMenu.
     */
    public MessageBuilder() {
        RoomMenu roommenu = new RoomMenu();
    }

    /**
     * create new room request message
     * @param memberLimit the number of members
     * @param displayName the display name
     * @return tag
     */
    public static String newRoomRequest(String memberLimit, String displayName) {
        StringBuffer tag = new StringBuffer();


        // For example, ("4", "Ann") gives
        // <chat><command>NEWROOM</command><displayName>Ann</displayName><memberLimit>4</memberLimit><gameID>123456</gameID></chat>.
        tag.append(chatOpenTag);
        tag.append(commandOpenTag);
        tag.append("NEWROOM");
        tag.append(commandCloseTag);
        tag.append(displayNameOpenTag);
        // Only the display name is escaped. memberLimit is appended as given, so it must not
        // contain &, < or >.
        tag.append(escape(displayName));
        tag.append(displayNameCloseTag);
        tag.append(memberLimitOpenTag);
        tag.append(memberLimit);
        tag.append(memberLimitCloseTag);
        tag.append(gameIdOpenTag);
        tag.append(defaultGameId);
        tag.append(gameIdCloseTag);
        tag.append(chatCloseTag);

        return tag.toString();
    }

    /**
     *
     * create room list request message
     * @return roomRequest
     */
    public static String roomRequest() {
        StringBuffer roomRequest = new StringBuffer();


        roomRequest.append(chatOpenTag);
        roomRequest.append(commandOpenTag);
        roomRequest.append("ROOM");
        roomRequest.append(commandCloseTag);
        roomRequest.append(gameIdOpenTag);
        roomRequest.append(defaultGameId);
        roomRequest.append(gameIdCloseTag);
        roomRequest.append(chatCloseTag);

        return roomRequest.toString();

    }

    /**
     * create join request message
     * @param roomId the roomId
     * @return joinRequest Message
     */
    public static String joinRequest(String roomId) {

        StringBuffer join = new StringBuffer();

        join.append(chatOpenTag);
        join.append(commandOpenTag);
        join.append("JOIN");
        join.append(commandCloseTag);
        join.append(roomOpenTag);
        // roomId is appended unescaped and must not contain &, < or >.
        join.append(roomId);
        join.append(roomCloseTag);
        join.append(chatCloseTag);

        return join.toString();

    }

    /**
     * create get room member request
     * @param roomId the id sent inside the room tag
     * @return memberRequest
     */
    public static String membersRequest(String roomId) {
        StringBuffer membersRequest = new StringBuffer();

        membersRequest.append(chatOpenTag);
        membersRequest.append(commandOpenTag);
        membersRequest.append("MEMBERS");
        membersRequest.append(commandCloseTag);
        membersRequest.append(roomOpenTag);
        membersRequest.append(roomId);
        membersRequest.append(roomCloseTag);
        membersRequest.append(chatCloseTag);

        return membersRequest.toString();

    }

    /**
     * create send message request
     * @param roomId the room id
     * @param message the message
     * @param memberId the member id
     * @return SEND
     */
    public static String sendRequest(String roomId, String message, int memberId) {
        StringBuffer send = new StringBuffer();

        send.append(chatOpenTag);
        send.append(commandOpenTag);
        send.append("SEND");
        send.append(commandCloseTag);
        send.append(roomOpenTag);
        send.append(roomId);
        send.append(roomCloseTag);
        send.append(msgOpenTag);
        // The text is escaped so it cannot close msg early. ResponseReader unescapes it for chat
        // code 8.
        send.append(escape(message));
        send.append(msgCloseTag);
        send.append(memberIdOpenTag);
        // Appended as its decimal digits.
        send.append(memberId);
        send.append(memberIdCloseTag);
        send.append(chatCloseTag);

        return send.toString();

    }

    /**
     * create quit request
     * @param roomId the room id
     * @param memberId the member id
     * @return quit
     */
    public static String quitRequest(String roomId, int memberId) {
        StringBuffer quit = new StringBuffer();


        quit.append(chatOpenTag);
        quit.append(commandOpenTag);
        quit.append("QUIT");
        quit.append(commandCloseTag);
        quit.append(roomOpenTag);
        quit.append(roomId);
        quit.append(roomCloseTag);
        quit.append(memberIdOpenTag);
        quit.append(memberId);
        quit.append(memberIdCloseTag);
        quit.append(chatCloseTag);

        return quit.toString();

    }

    /**
     * Escapes the characters that open or end markup in a value.
     * @param value the value
     * @return the value with &, < and > as &amp;, &lt; and &gt;
     */
    static String escape(String value) {
        StringBuffer escaped = new StringBuffer();
        // Works one character at a time, so the '&' produced for "&lt;" is never escaped twice.
        // For example, "a<b&" becomes "a&lt;b&amp;". A null value throws.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            escaped.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
        return escaped.toString();
    }

    /**
     * Reads back a value that the markup carries escaped.
     * @param value the escaped value
     * @return the value with &amp;, &lt; and &gt; as &, < and >
     */
    static String unescape(String value) {
        StringBuffer plain = new StringBuffer();
        int i = 0;
        // A single left-to-right pass, so "&amp;lt;" becomes "&lt;", not "<", and escape followed
        // by unescape gives back the input. Other entities are left as they are.
        while (i < value.length()) {
            if (value.startsWith("&amp;", i)) {
                plain.append('&');
                i += 5;
            } else if (value.startsWith("&lt;", i)) {
                plain.append('<');
                i += 4;
            } else if (value.startsWith("&gt;", i)) {
                plain.append('>');
                i += 4;
            } else {
                plain.append(value.charAt(i));
                i++;
            }
        }
        return plain.toString();
    }

    /**
     * create start request message
     * @param roomId the value sent inside the room tag
     * @param memberId unused; 0 is always sent
     * @return start
     */
    public static String startRequest(String roomId, int memberId) {
        StringBuffer start = new StringBuffer();

        start.append(chatOpenTag);
        start.append(commandOpenTag);
        start.append("START");
        start.append(commandCloseTag);
        start.append(roomOpenTag);
        start.append(roomId);
        start.append(roomCloseTag);
        start.append(memberIdOpenTag);
        // The memberId argument is ignored.
        start.append(0);
        start.append(memberIdCloseTag);
        start.append(chatCloseTag);

        return start.toString();

    }
}
