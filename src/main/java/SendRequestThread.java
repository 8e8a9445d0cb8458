/**
 * Loads the room list on its own thread. It sends roomRequest through the messenger as request
 * type 2, which stores the server's reply in roomResponse, then switches RoomMenu to the join list
 * and empties roomListView. A first pass over the reply appends each non-empty <display> value,
 * unescaped, to the list and counts them. A second pass stores each non-empty <room> value into
 * roomIds, which is sized by that count. Any exception, including a null reply, is logged.
 */
final class SendRequestThread extends Thread
{

    private final RoomMenu owner;

    SendRequestThread(RoomMenu m)
    {
        owner = m;
    }

    public final void run()
    {
        try
        {
            System.out.println("Pressed SEND button");
            String request = MessageBuilder.roomRequest();
            //Send request to the server
            owner.messenger.sendRequest(2, request);
            //Populate the list with displays
            owner.showJoinRoomList();
            owner.roomListView.deleteAll();


            // Safe to read here because type 2 blocks on readUTF and assigns roomResponse before
            // sendRequest returns.
            String strResponse = owner.messenger.roomResponse;

            short totalRooms = 0;
            //Populate room Names
            for (int indexof = 0;
                    strResponse.indexOf("<display>", indexof) != -1
                    && strResponse.indexOf("</display>", indexof) != -1;
                    indexof = strResponse.indexOf("</display>", indexof) + "<display>".length())
            {
                System.out.println(strResponse.substring(strResponse.indexOf("<display>", indexof) + "<display>".length(), strResponse.indexOf("</display>", indexof)));
                // Each search starts at indexof, and the loop update moves indexof onto the end of
                // the current closing tag, so '<display>A</display><display>B</display>' yields A
                // and then B. Empty values are skipped and not counted.
                if (!strResponse.substring(strResponse.indexOf("<display>", indexof) + "<display>".length(), strResponse.indexOf("</display>", indexof)).equals(""))
                {

                    owner.roomListView.append(MessageBuilder.unescape(strResponse.substring(strResponse.indexOf("<display>", indexof) + "<display>".length(), strResponse.indexOf("</display>", indexof))), null);
                    totalRooms++;
                }
            }

            owner.roomIds = new String[totalRooms];
            totalRooms = 0;
            //Populate room Ids
            for (int indexof = 0;
                    strResponse.indexOf("<room>", indexof) != -1
                    && strResponse.indexOf("</room>", indexof) != -1;
                    indexof = strResponse.indexOf("</room>", indexof) + "<room>".length())
            {
                System.out.println(strResponse.substring(strResponse.indexOf("<room>", indexof) + "<room>".length(), strResponse.indexOf("</room>", indexof)));
                if (!strResponse.substring(strResponse.indexOf("<room>", indexof) + "<room>".length(), strResponse.indexOf("</room>", indexof)).equals(""))
                {
                    owner.roomIds[totalRooms] = strResponse.substring(strResponse.indexOf("<room>", indexof) + "<room>".length(), strResponse.indexOf("</room>", indexof));
                    System.out.println("arrRoomName[RoomCount]  : " + owner.roomIds[totalRooms]);
                    totalRooms++;
                }

            }
        }
        catch (Exception ex)
        {
            System.out.println("Error in room list : " + ex.toString());
        }
    }
}
