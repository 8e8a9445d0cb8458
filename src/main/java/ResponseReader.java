/*
 * Runs as a thread that blocks on the socket client's input stream, reads one UTF string per
 * message and takes the text between msg tags. The text start (or START) switches the display to
 * the game canvas and starts a two-player game; any other text must be code#payload, where the
 * code picks how comma-separated fields are copied into turn state on the client or shot state on
 * pcCanvas, or, for code 8, appended to a chat text field. State on the client and its listener
 * objects is written from this thread. An IOException ends the thread; any other exception drops
 * that one message and the loop reads the next.
 */
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * Responsible to Read the Incoming on service socket.
 */
final class ResponseReader extends Thread {

    /**It encapsulates the reference to the service socket */
    private final SocketClient client;

    /** The chat text received in this game. */
    private final TextField txtField = new TextField(null, "", 1000, TextField.ANY);

    /**
     * Constructs the reader with the reference to the service socket.
     * 
     * @param client The reference to service socket.
     */
    ResponseReader(SocketClient client) {
        this.client = client;
    }

    /**
     * Reads the incoming messages and applies them to the game state.
     */
    public final void run() {
        while (true) {
            try {
                // Blocks until a whole message arrives: readUTF takes a two-byte length, then that
                // many bytes of modified UTF-8.
                String response = client.inputStream.readUTF();

                System.out.println("Response : " + response);

                // If either tag is missing, indexOf returns -1; a missing closing tag gives an end
                // index of -1, which throws and is logged below, so the message is skipped.
                String msg = response.substring(response.indexOf("<msg>") + 5,
                        response.indexOf("</msg>"));

                msg = msg.trim();



                if (msg.equals("start") || msg.equals("START")) {

                    // A waiting client takes id 0 and starts; otherwise only a client already
                    // holding id 1 starts, and any other client ignores the message.
                    if (client.waitingForResponse) {
                        client.listener.pcCanvas.myId = 0;
                        client.listener.midlet.display.setCurrent(
                                client.listener.gameCanvas);
                        // Two rows, one per player; the second row's first value is 1 unless
                        // roomState is 2, where it is 0.
                        client.listener.pcCanvas.players =
                                new int[][]{
                                            new int[]{0, 3, 0},
                                            new int[]{client.listener.gameCanvas.roomState != 2 ? 1 : 0, 3, 0}
                                        };


                        Gauge loadingGauge = new Gauge("loading", false, 15, 0);

                        // Images are loaded before startGame so the game has them when it begins.
                        client.listener.pcCanvas.loadImages();
                        client.listener.pcCanvas.startGame(loadingGauge);
                        client.listener.gameCanvas.show();

                    } else {

                        if (client.listener.pcCanvas.myId == 1) {

                            client.listener.midlet.display.setCurrent(
                                    client.listener.gameCanvas);
                            client.listener.pcCanvas.players =
                                    new int[][]{
                                                new int[]{0, 3, 0},
                                                new int[]{client.listener.gameCanvas.roomState != 2 ? 1 : 0, 3, 0}
                                            };

                            Gauge loadingGauge = new Gauge("loading", false, 15, 0);

                            client.listener.pcCanvas.loadImages();
                            client.listener.pcCanvas.startGame(loadingGauge);
                            client.listener.gameCanvas.show();

                        }
                    }

                    // Skips the code parsing below, since a start message carries no '#'.
                    continue;
                }

                int index = msg.indexOf("#");
                // For example "1#0,1,2" gives code 1 and payload "0,1,2"; with no '#', index is -1
                // and substring throws.
                int code = Integer.parseInt(msg.substring(0, index));
                msg = msg.substring(index + 1, msg.length());

                System.out.println("reqCode :::::::::::::::::::::::::::::::::: " + code);
                System.out.println("msg ::::::::::::::::::::::::::::::::::::::" + msg);

                switch (code) {
                    case 1:
                        // Tracing "0,1,2": turnPlayer 0, turnFoul 1, turnShots 2; the turn is
                        // handed on only once pcCanvas reports settled.
                        client.ready = false;

                        client.turnPlayer = Integer.parseInt(msg.substring(0, msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.turnFoul = Integer.parseInt(msg.substring(0, msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.turnShots = Integer.parseInt(msg);

                        if (client.listener.pcCanvas.settled) {
                            client.listener.pcCanvas.sendTurn();
                        }
                        System.out.println("isflag receive" + client.turnFoul);
                        System.out.println("chance receive" + client.turnShots);
                        break;

                    case 2:
                        // Six fields in order: balls[0][8], balls[0][9], mode, cueAngle,
                        // shotStrength, firstHit, e.g. "10,20,1,90,5,3"; too few fields throw
                        // partway, leaving the earlier ones already set.
                        client.listener.pcCanvas.balls[0][8] = Integer.parseInt(msg.substring(0,
                                msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.balls[0][9] = Integer.parseInt(msg.substring(0,
                                msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.mode = Integer.parseInt(msg.substring(0,
                                msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.cueAngle = Integer.parseInt(msg.substring(0,
                                msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.shotStrength = Integer.parseInt(
                                msg.substring(0, msg.indexOf(",")));

                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.firstHit = Integer.parseInt(msg);

                        System.out.println("balls[0][8] " + client.listener.pcCanvas.balls[0][8]);
                        System.out.println("balls[0][9] " + client.listener.pcCanvas.balls[0][9]);
                        System.out.println("mode " + client.listener.pcCanvas.mode);
                        System.out.println("cuueangle " + client.listener.pcCanvas.cueAngle);
                        System.out.println("shotStrengthGaugeValue " + client.listener.pcCanvas.shotStrength);
                        System.out.println("firstBallHitColor " + client.listener.pcCanvas.firstHit);
                        break;

                    case 3:
                        // Two fields: mode, then shotStrength, e.g. "2,7".
                        client.listener.pcCanvas.mode = Integer.parseInt(msg.substring(0,
                                msg.indexOf(",")));
                        msg = msg.substring(msg.indexOf(",") + 1, msg.length());
                        client.listener.pcCanvas.shotStrength = Integer.parseInt(msg);
                        break;

                    case 8: {
                        String uiString = txtField.getString();

                        System.out.println(" chatting text  :  " + uiString);
                        // Each chat line is unescaped and appended after a newline; once the text
                        // would pass the field's 1000-character limit, setString throws, the
                        // general handler logs it and the text stays as it was.
                        txtField.setString(uiString + "\n" + MessageBuilder.unescape(msg));

                        client.listener.pcCanvas.chatBlinkOn = false;
                    }
                    break;
                }
            } catch (java.io.IOException e) {
                // the connection is closed: nothing more will come
                System.out.println("Connection closed : " + e.toString());
                // Returning ends the thread; no further messages are read.
                return;
            } catch (Exception e) {
                System.out.println("Error in response : " + e.toString());
            }
        }
    }
}
