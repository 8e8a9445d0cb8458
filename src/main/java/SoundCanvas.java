/*
 * Abstract full-screen GameCanvas base that gives subclasses one MIDI Player for game sounds, a
 * shared time-seeded random helper and a font factory. Each playSound call tears down the current
 * player and builds a new one from a resource, so only one sound plays at a time. Ids 1 to 5 play
 * once, and any other id loops the background track until stop closes it.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class SoundCanvas extends GameCanvas
{

	protected CommandListener commandListener;
	public byte fileData[];
	public static boolean soundEnabled;
	private static Random random;
	private Player player;

	/**
	 * Seeded once, when the class loads, from the current time.
	 */
	static
	{
		random = new Random((new Date()).getTime());
	}

	public SoundCanvas()
	{
		// Passing false leaves key events delivered to keyPressed and the other key callbacks.
		super(false);
		setFullScreenMode(true);
	}

	public void setCommandListener(CommandListener commandlistener)
	{
		commandListener = commandlistener;
	}

	public static void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled;
	}

	/**
	 * A negative draw is mapped to -(value + 1), which stays non-negative even for
	 * Integer.MIN_VALUE; -1 becomes 0 and -5 becomes 4. bound must be positive, and 0 throws
	 * ArithmeticException.
	 */
	public static synchronized int randomInt(int bound)
	{
		int value = random.nextInt();
		if(value < 0)
			value = -(value + 1);
		return value % bound;
	}

	public final void playSound(int sound, int j)
	{
		try
		{
			switch(sound)
			{
			case 1:
				try
				{
					// Each check rereads the state, so a started player goes through stop, then
					// deallocate, then close in one pass.
					if(player != null)
					{
						if(player.getState() == Player.STARTED)
							player.stop();
						if(player.getState() == Player.PREFETCHED)
							player.deallocate();
						if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
							player.close();
					}
					// Failures in this case are caught and logged here rather than by the outer
					// handler. Realize and prefetch happen before setLoopCount and start, and a
					// loop count of 1 plays the sound once.
					player = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballhit.mid"), "audio/midi");
					player.realize();
					player.prefetch();
					player.setLoopCount(1);
					player.start();
				}
				catch(Exception exception)
				{
					System.out.println("error in ballhit sound");
				}
				break;

			case 2:
				if(player != null)
				{
					if(player.getState() == Player.STARTED)
						player.stop();
					if(player.getState() == Player.PREFETCHED)
						player.deallocate();
					if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
						player.close();
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballpocketed.mid"), "audio/midi");
				player.realize();
				player.prefetch();
				player.setLoopCount(1);
				player.start();
				break;

			case 3:
				if(player != null)
				{
					if(player.getState() == Player.STARTED)
						player.stop();
					if(player.getState() == Player.PREFETCHED)
						player.deallocate();
					if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
						player.close();
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/foul.mid"), "audio/midi");
				player.realize();
				player.prefetch();
				player.setLoopCount(1);
				player.start();
				break;

			case 4:
				if(player != null)
				{
					if(player.getState() == Player.STARTED)
						player.stop();
					if(player.getState() == Player.PREFETCHED)
						player.deallocate();
					if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
						player.close();
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerwins.mid"), "audio/midi");
				player.realize();
				player.prefetch();
				player.setLoopCount(1);
				player.start();
				break;

			case 5:
				if(player != null)
				{
					if(player.getState() == Player.STARTED)
						player.stop();
					if(player.getState() == Player.PREFETCHED)
						player.deallocate();
					if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
						player.close();
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerlooses.mid"), "audio/midi");
				player.realize();
				player.prefetch();
				player.setLoopCount(1);
				player.start();
				break;

			default:
				if(player != null)
				{
					if(player.getState() == Player.STARTED)
						player.stop();
					if(player.getState() == Player.PREFETCHED)
						player.deallocate();
					if(player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
						player.close();
				}
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound/back.mid"), "audio/midi");
				player.realize();
				player.prefetch();
				// A loop count of -1 repeats the background track until the player is stopped or
				// closed.
				player.setLoopCount(-1);
				player.start();
				break;
			}
		}
		catch(Exception exception1)
		{
			System.out.println("Exception in PlaySound" + exception1.toString());
		}
	}

	public final void stop(int i)
	{
		try
		{
			// Clearing the field lets the next playSound skip the teardown.
			if(player != null)
			{
				player.close();
				player = null;
			}
		}
		catch(Exception exception)
		{
			System.out.println("Exception in stop" + exception.toString());
		}
	}

	public static Font createFont(int fontId)
	{
		// Splits one int into face, style and size bits for Font.getFont. For example, 0x41 gives
		// face 64 (proportional), style 1 (bold) and size 0 (medium).
		return Font.getFont(fontId & 0x60, fontId & 7, fontId & 0x18);
	}

	public String labels[];

}
