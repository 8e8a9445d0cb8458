/*
 * Holds the game's single socket to the multiplayer server and sends every request as one writeUTF
 * string, with a numeric choice code deciding what happens next. The RoomMenu constructor opens
 * the connection, using the GAME-SERVER property when it is set and adding MDS parameters on RIM
 * devices, then shows the room menu. sendRequest writes the request and, depending on the code,
 * reads one UTF reply synchronously, parses it into shared RoomMenu state, or starts the
 * ResponseReader worker. Exceptions are logged together with the choice code.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient
{

    private SocketConnection socket;
    private DataOutputStream outputStream;
    DataInputStream inputStream;
    private int choice;
    private String request;
    private String response;
    public RoomMenu listener;
    private ByteArrayInputStream responseStream;
    boolean waitingForResponse;
    /**
     * Codes 1, 3 and 5 start this worker, and a Java Thread can be started only once, so only the
     * first such start on a client can succeed.
     */
    Thread worker;
    String roomResponse;
    public int turnPlayer;
    public int turnFoul;
    public int turnShots;
    public boolean ready;

    /**
     * Sets the defaults and creates the worker but opens no socket, so a sendRequest on this
     * instance hits a null stream and the exception is logged.
     */
    public SocketClient()
    {
        waitingForResponse = false;
        turnPlayer = -1;
        turnFoul = -1;
        turnShots = -1;
        ready = true;
        worker = new ResponseReader(this);
    }

    public SocketClient(RoomMenu listener)
    {
        waitingForResponse = false;
        turnPlayer = -1;
        turnFoul = -1;
        turnShots = -1;
        ready = true;
        worker = new ResponseReader(this);
        this.listener = listener;
        try
        {
            String url = "socket://game-server.example:5004";
            if (listener.midlet.getAppProperty("GAME-SERVER") != null)
            {
                url = listener.midlet.getAppProperty("GAME-SERVER");
            }
            /*--------------------------------------
             Blackberry implementation
             -------------------------------------*/
            final String platform = System.getProperty("microedition.platform").toLowerCase();
            // The platform name is lower-cased first, so both "RIM..." and "BlackBerry..." match.
            // If the property is missing, toLowerCase throws and control goes to the catch with no
            // socket opened.
            if (platform.startsWith("rim") || platform.startsWith("blackberry"))
            {
                url += ";EndToEndRequired;deviceside=false;ConnectionType=mds-public;interface=wifi";
            }
            System.out.println("SocketURL : " + url);
            socket = (SocketConnection) Connector.open(url);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 5);
            inputStream = new DataInputStream(socket.openInputStream());
            outputStream = new DataOutputStream(socket.openOutputStream());


            // Runs only after the socket and both streams have opened, so on any failure the room
            // menu is not shown.
            listener.showRoomMenu();
        }
        catch (final Exception exception)
        {
            System.out.println("SocketURL : ");
            System.out.println("Error in socket Conenction : " + exception.toString());
        }
    }

    /**
     * Stores choice and request in fields before the switch. Codes 8, 9 and any others not listed
     * do nothing. Every read is a blocking readUTF on the caller's thread.
     */
    final void sendRequest(int choice, String request)
    {

        this.choice = choice;
        this.request = request;
        try
        {
            switch (this.choice)
            {
                case 1:
                    {
                        // Code 1, room creation: the single reply is searched for the first
                        // <room>...</room> pair, so '<room>42</room>' sets RoomMenu.currentRoomId
                        // to "42". Without the pair the id is set to an empty name, and the worker
                        // then starts.
                        waitingForResponse = true;
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        response = this.inputStream.readUTF();


                        /*-----------------------------------
                         get the room id you have created                            
                         -----------------------------------*/

                        System.out.println("-------------  In GetRoomName  -------------------");
                        String roomName = "";
                        if (response.indexOf("<room>") != -1 && response.indexOf("</room>") != -1)
                        {
                            roomName = response.substring(response.indexOf("<room>") + "<room>".length(), response.indexOf("</room>"));
                            System.out.println("room created ==============> " + roomName);
                        }
                        RoomMenu.currentRoomId = roomName;


                        /*-----------------------------------
                         start reading the responses from
                         the server that are received on this
                         thread
                         -----------------------------------*/
                        worker.start();
                        break;
                    }
                case 2:
                    {
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        // Code 2 keeps its reply for the caller to parse after this returns and
                        // starts no worker.
                        roomResponse = this.inputStream.readUTF();
                        System.out.println("RoomResponse : " + roomResponse);
                        break;
                    }
                case 3:
                    {
                        System.out.println("Request : " + this.request);
                        // Code 3 clears waitingForResponse, where code 1 sets it, and passes the
                        // reply bytes to MemberListParser before starting the worker.
                        waitingForResponse = false;
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        response = this.inputStream.readUTF();

                        responseStream = new ByteArrayInputStream(response.getBytes());
                        MemberListParser.parseMemberIds(responseStream);

                        /*-----------------------------------
                         start reading the responses from
                         the server that are received on this
                         thread
                         -----------------------------------*/
                        worker.start();
                        break;
                    }
                case 4:
                    {
                        // Codes 4 and 7 only write; no reply is read here.
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        break;
                    }
                case 5:
                    {
                        // Code 5 writes without reading and leaves any reply for the worker.
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();

                        worker.start();
                        break;
                    }
                case 6:
                    {
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        response = this.inputStream.readUTF();
                        System.out.println("Response : " + response);
                        // Code 6 counts the <memberID> tags in the reply and stores the count in
                        // RoomMenu.memberCount.
                        countMemberIds(response);
                        System.out.println("Total Members : " + RoomMenu.memberCount);
                        break;
                    }
                case 7:
                    System.out.println("Request : " + this.request);
                    outputStream.writeUTF(this.request);
                    outputStream.flush();
                    break;
                case 10:
                    {
                        System.out.println("Request : " + this.request);
                        outputStream.writeUTF(this.request);
                        outputStream.flush();
                        response = this.inputStream.readUTF();

                        responseStream = new ByteArrayInputStream(response.getBytes());
                        // If the parser returns an empty Vector, elementAt(0) throws and the catch
                        // logs it.
                        Vector members = MemberListParser.parseMemberIds(responseStream);
                        String child = members.elementAt(0).toString();
                        System.out.println("members -------------> " + child);
                        break;
                    }
            }
        }
        catch (final Exception exception)
        {
            System.out.println("choice : " + this.choice);
            System.out.println("Error : " + exception.toString());
        }
    }

    /**
     * Each search restarts one character after the previous match, so
     * '<memberID>1</memberID><memberID>2</memberID>' counts 2. The count is both stored in
     * RoomMenu.memberCount and returned.
     */
    private static short countMemberIds(String response)
    {
        short memCount = 0;
        for (short index = 0;
                response.indexOf("<memberID>", index) != -1;
                index = (short) (response.indexOf("<memberID>", index) + 1))
        {
            memCount++;
        }
        RoomMenu.memberCount = memCount;
        return memCount;
    }
}
