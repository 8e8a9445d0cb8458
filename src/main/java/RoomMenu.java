/*
 * Builds the multiplayer room menu and sends every screen's commands to one commandAction, which
 * picks a branch by the Displayable that raised the event. The menu offers "create room", which
 * opens a name box and starts a CreateRoomThread, and "join room", which starts a
 * SendRequestThread. The room list and the wait form are built on demand and share this listener.
 * Room type, name, current room id and member count are static, so other classes and later
 * instances see the same values. createMessenger must run before any branch that calls
 * messenger.sendRequest.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The Multiplayer Menu Object
 */
public final class RoomMenu extends List implements CommandListener
{
    Billiards midlet;
    AdManager gameCanvas;
    PoolCanvas pcCanvas;

    // Commands
    private  byte labelOffset  = 13;

    //begin region String Constants    
    private  String[] labels = new String[]  
    {    
    	 // 0-12
         "Open" , "Submit" , "Join" ,"Send" ,"Start" ,"Back" ,"Exit" ,"Cancel" ,"Multiplayer" ,"Create Room" ,"Join Room","Please wait while other member joins the room","Join Room List",
         // 13-25
         "فتح" ,"تقدم" ,"انضمام" ,"إرسال" ,"بداية" ,"رجوع" ,"خروج" ,"إلغاء" ,"متعددة" ,"إنشاء غرفة" ,"انضمام إلى غرفة","الرجاء الانتظار بينما يقوم عضو آخر ينضم إلى غرفة","انضمام غرفة قائمة"
    };  
    //end region String Constants   
    
    private  Command openCommand = new Command(labels[0+labelOffset], Command.SCREEN, 1);
    private  Command submitCommand= new Command(labels[1+labelOffset], Command.SCREEN, 1);
    private Command joinCommand = new Command(labels[2+labelOffset], Command.SCREEN, 1);
    private Command sendCommand = new Command(labels[3+labelOffset], Command.SCREEN, 1);
    private Command startCommand = new Command(labels[4+labelOffset], Command.SCREEN, 1);
    private  Command backCommand = new Command(labels[5+labelOffset], Command.BACK, 1);
    private  Command exitCommand = new Command(labels[6+labelOffset], Command.EXIT, 1);
    private  Command cancelCommand = new Command(labels[7+labelOffset], Command.CANCEL, 1);

    SocketClient messenger;

    public static  String roomTypeCode  = "2";
    public static String roomDisplayName = "";
    public static String currentRoomId = "";

    /**
     * Indexed by the selected position of roomListView, so its order must match the order of the
     * list's entries.
     */
    String[] roomIds;
    Vector pendingRooms = new Vector();

    private TextBox roomNameBox;
    List roomListView;
    private Form waitForm;

    /**
     * Compared against 2 before a created room can start a game.
     */
    public static  short memberCount = 0;

    public RoomMenu()
    {
        super( "", List.IMPLICIT );
    }

    /**
     * The single placeholder entry stays until showRoomMenu clears the list and adds the real
     * choices.
     */
    public RoomMenu( Billiards midlet, AdManager gameCanvas, PoolCanvas pcCanvas )
    {
        super( "متعددة", List.IMPLICIT );
        append( "الرجاء الانتظار", null );
        this.midlet = midlet;
        this.gameCanvas = gameCanvas;
        this.pcCanvas = pcCanvas;
    }

    /**
     * Wires the socket client back to this menu, both as constructor argument and as listener.
     */
    public final void createMessenger()
    {
        messenger = new SocketClient(this);
        messenger.listener = this;
    }  

    /**
     * Show the multiplayer menu on the screen
     */
    public final void showRoomMenu()
    {
        // Clearing first keeps repeated calls from stacking duplicate entries; re-adding a command
        // that is already on the screen has no effect in MIDP.
        deleteAll();
        append( labels[9+labelOffset], null );
        append( labels[10+labelOffset], null );

        addCommand( openCommand );
        addCommand( backCommand );
        setCommandListener( this );        
    }
  

    final void showJoinRoomList()
    {
        // A fresh, empty list is built on each call, so earlier selections are dropped.
        roomListView = new List(labels[12+labelOffset], List.IMPLICIT);
        roomListView.addCommand(joinCommand);
        roomListView.addCommand(backCommand);
        roomListView.setCommandListener( this );
        midlet.display.setCurrent( roomListView );
    } 

    final void showWaitForm()
    {
        waitForm = new Form( "" );
        waitForm.append( labels[11+labelOffset] );
        waitForm.addCommand( cancelCommand );
        waitForm.setCommandListener( this );
        midlet.display.setCurrent( waitForm );
    }


    /**
     * The branch for this menu returns early; the other branches are compared in turn, so only the
     * one matching d acts.
     */
    public final void commandAction( Command command, Displayable d )
    {
        // If notfications are sent from the menu
        if( d == this )
        {      
            if( command == openCommand || command == List.SELECT_COMMAND)
            {
                // Position 0 is "create room" and position 1 is "join room"; any other selection
                // does nothing.
                switch( getSelectedIndex() )
                {
                    // first index is create room
                    case 0:
                    {                            
                            // The room name box accepts up to 1000 characters of any kind.
                            roomNameBox = new TextBox( labels[9+labelOffset], "", 1000, TextField.ANY );
                            roomNameBox.addCommand( submitCommand );
                            roomNameBox.addCommand( backCommand );
                            roomNameBox.setCommandListener( this );
                            midlet.display.setCurrent( roomNameBox );                            
                            break;
                    }
                    // second index is join room
                    case 1:
                    {                        
                        // The join request runs on its own thread, so start returns at once and
                        // commandAction finishes without waiting.
                        SendRequestThread sendThread = new SendRequestThread(this);
                        sendThread.start();
                        break;
                    }
                    default:
                        break;
                }
            }
            else if( command == backCommand )
            {
                // Leaving the menu turns off network play before returning to the game canvas.
                pcCanvas.networkGame = false;
                midlet.display.setCurrent( gameCanvas );
            }
            return;
        }
        else if( d == waitForm )
        {
            if( command == cancelCommand )
            {
                // Dropping the form reference means a later event from that form no longer matches
                // d == waitForm.
                waitForm = null;
                midlet.display.setCurrent( this );
            }
        }

        if( d == roomNameBox )
        {
            if( command == submitCommand )
            {
                // An empty name does nothing, and the box stays on screen.
                if( roomNameBox.size() > 0 )
                {                   
                    // The type code is reset to "2" on each submit, before the create thread reads
                    // the shared fields.
                    roomTypeCode = "2";
                    roomDisplayName = roomNameBox.getString();    
                    System.out.println( "roomDisplayName : "+roomDisplayName );
                    CreateRoomThread createThread = new CreateRoomThread(this);
                    createThread.start();
                }
            }

            else if(command == startCommand )
            {
                System.out.println( "Rooom  Start  : "+currentRoomId);
                
                // The number passed to sendRequest travels alongside each MessageBuilder message:
                // 6 for members, 5 for start, 3 for join, 4 for send.
                String  membersRequest = MessageBuilder.membersRequest(currentRoomId);
			    messenger.sendRequest( 6, membersRequest );
                
                System.out.println("MemberCount =========== " +memberCount);
               
                // The game starts only when at least two members are counted; otherwise only the
                // members request is sent.
                if( memberCount >= 2 )                
	           {
	                System.out.println( "pcCanvas.MyID Before : "+pcCanvas.myId);
	                // The room creator plays as id 0; a player who joins from the list becomes id
	                // 1.
	                pcCanvas.myId = 0;
	                System.out.println( "pcCanvas.MyID after : "+pcCanvas.myId);
	                                
	                System.out.println( "Rooom  Start  : "+currentRoomId);
	                String msg = MessageBuilder.startRequest(currentRoomId, 0);
	                messenger.sendRequest( 5, msg );
	
			    midlet.display.setCurrent( gameCanvas );             
                        // Each row describes one player; the second row's first value is 1 unless
                        // gameCanvas.roomState is 2, in which case it is 0.
                        pcCanvas.players = new int[][] {                        
                           { 0,3, 0},
                           { (gameCanvas.roomState != 2 ? 1 : 0) ,3, 0 },
                          };
                                                        
            // A non-interactive gauge with maximum 15 and starting value 0 is passed to startGame.
            Gauge poolGauge = new Gauge("loading",false,15,0);
            pcCanvas.loadImages();
            pcCanvas.startGame(poolGauge);
                    
            gameCanvas.show();
	            }
            }
            
            else if(command == backCommand )
            {                
                midlet.display.setCurrent( this );
            }  
        }
        else if( d == roomListView )
        {          
            // Joining requires both the id array and a real selection, since getSelectedIndex
            // returns -1 when nothing is selected.
            if((command == joinCommand || command == List.SELECT_COMMAND)
                    && roomIds != null && roomListView.getSelectedIndex() != -1)
            {  
                currentRoomId = roomIds[roomListView.getSelectedIndex()];
                System.out.println( "*********** Joining room ********* "+currentRoomId);
                String  joinRequest = MessageBuilder.joinRequest(currentRoomId);
                messenger.sendRequest( 3, joinRequest );
                
                System.out.println( "pcCanvas.MyID Before : "+pcCanvas.myId);
            	pcCanvas.myId = 1;
            	System.out.println( "pcCanvas.MyID after : "+pcCanvas.myId);
            }           
            else if(command == backCommand)
            {
                midlet.display.setCurrent( this );
            }            
        }
        
        else if( d == null )
        {
            if( command == sendCommand )
            {
                String  sendText = MessageBuilder.sendRequest(currentRoomId, "8#"+((TextField) null).getString(), 1);
                messenger.sendRequest( 4, sendText );
            }
            
            if( command == exitCommand )
            {
                // The flag is set before the canvas is shown.
                pcCanvas.returnToGame = true;
                midlet.display.setCurrent( pcCanvas );
            }
        }        
    }
}
