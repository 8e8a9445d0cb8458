/*
 * Sends one text message to the given address through a Wireless Messaging API connection opened
 * on port 50001. On success it stores the current time under AdManager.recordKey and switches the
 * display to the midlet's main screen. A SecurityException is reported as code 0 and any other
 * failure as code 1. The connection is closed in every case.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable
{
    private final String message;
    private final String address;

    private final AdManager owner;

    SmsSender( AdManager owner, String message, String address )
    {
        this.owner = owner;
        this.message = message;
        this.address = address;
    }

    public final void run()
    {
        MessageConnection connection = null;
        try
        {
            connection = (MessageConnection) Connector
                    .open( "sms://:50001" );
            TextMessage txtMsg = (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );
            txtMsg.setPayloadText( message );
            txtMsg.setAddress( "sms://" + address );
            connection.send( txtMsg );

            // The send time is stored as the decimal text of milliseconds, so 1000 is stored as
            // the bytes of "1000".
            String adShowTime = Long.toString( System.currentTimeMillis() );
            owner.store.addData( AdManager.recordKey, adShowTime.getBytes() );
            owner.midlet.display.setCurrent( owner.midlet.screen );

        }
        catch( SecurityException e )
        {
            // Denied messaging permission goes to reportError with code 0, apart from other
            // failures.
            owner.reportError( 0 );
        }
        catch( Exception e )
        {
            owner.reportError( 1 );
        }
        finally
        {
            try
            {
                // The connection is null when Connector.open itself failed, so close is only
                // attempted on a connection that was opened; errors during close are ignored.
                if( connection != null )
                {
                    connection.close();
                }
            }
            catch( Exception e )
            {
            }
        }
    }
}
