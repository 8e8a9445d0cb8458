final class CreateRoomThread extends Thread
{

    private final RoomMenu owner;

    CreateRoomThread(RoomMenu m)
    {
        owner = m;
    }

    public final void run()
    {
        // Send Create Room Request
        String request = MessageBuilder.newRoomRequest(	RoomMenu.roomTypeCode, RoomMenu.roomDisplayName);
        System.out.println("creating room Request : " + request);
        // Send the request to the server
        owner.messenger.sendRequest(1, request);
        //Show wait form
        owner.showWaitForm();
        System.out.println("*********** creating room ********* " + RoomMenu.currentRoomId);
    }
}
