/*
 * Draws and drives the start menu on a full-screen canvas. It shows a background, six items with a
 * highlight bar, a paged help screen and, once loaded, an ad banner that becomes a seventh
 * selectable slot. Keys and touches move the selection or pick an item, and picking either starts
 * a local or network game, toggles sound, opens help, quits, or sends the ad by SMS on a worker
 * thread. showNotify starts a BannerLoader on each showing, and setState schedules an
 * AdRefreshTask that later drops the banner and loads the next one. menuVisible and nextScreen (4
 * list, 5 help) gate both painting and input.
 */
import java.io.DataInputStream;
import java.util.Timer;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu: the games, sound, help and exit, and the ad banner.
 */
public final class AdManager extends Canvas
{
	// record store that keeps the times an ad was sent by SMS
	public static String recordKey = "AdShowTime";

	Billiards midlet;
	// the Multiplayer Menu of the current network game, or null
	RoomMenu game;
	/**
	 * The table of the current game. newPoolCanvas stops the old one before replacing it, and
	 * audio holds the same object.
	 */
	PoolCanvas poolCanvas;
	SoundCanvas audio;
	RecordStoreHelper store = new RecordStoreHelper();

	// 1 against the computer, 2 two players on this phone, 3 network game
	int roomState;
	/**
	 * 4 shows the item list and 5 the help pages. paint, keyPressed and pointerPressed all branch
	 * on this value.
	 */
	int nextScreen = 4;
	/**
	 * Set false by show(). After that, paint draws only the background and "Loading...", and both
	 * input handlers return at once.
	 */
	boolean menuVisible = true;
	boolean gameActive = false;
	boolean adShowing = false;
	boolean soundOn = true;
	Image tableImage;

	// ad banner
	Image adImage;
	Image updateImage;
	boolean adDisabled = false;
	boolean done = false;
	String lastAd = "0";
	String adInfo;
	String adId;
	String adUrl;
	/**
	 * Picking the banner sends an SMS only while adImage, adText and clickUrl are all non-null.
	 */
	String clickUrl;
	String adText;
	String updateFlag;
	HttpConnection connection;
	DataInputStream dataStream;
	int refreshDelay = 30000;
	/**
	 * setState cancels this timer before making a new one, so at most one refresh it schedules is
	 * pending.
	 */
	private Timer refreshTimer;

	/**
	 * Ranges over the items, plus items.length when the banner is highlighted. That extra slot
	 * exists only while adImage is set.
	 */
	private int selected = 0;
	private String[] items = { "Play against the phone", "Two players", "Multiplayer", "Sound", "Help", "Exit" };

	/**
	 * The characters of the help font, in the order loadFont receives them. select gives each one
	 * a width of 10 pixels.
	 */
	private static final String HELP_GLYPHS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;'()/-";
	private static final String HELP_TEXT = "Pot all the balls of your group, then the black. "
			+ "Turn the cue with 4 and 6, the left and right keys or the arrows on the left of the screen. "
			+ "Press 5 or fire, or touch the right of the screen, to start the power bar, and again to shoot. "
			+ "The right soft key, or a touch on the lower right corner, leaves the game. "
			+ "The first ball you pot gives you its group. "
			+ "Fouls: hitting no ball, hitting the other group first, potting the other group, potting the cue ball. "
			+ "After a foul the other player has two shots. "
			+ "Potting the black before your group is cleared, or with the cue ball, loses the game.";

	public AdManager(Billiards midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	protected void showNotify()
	{
		// Runs on every showing of the canvas, so returning to the menu from a game or an alert
		// loads the banner again.
		new Thread(new BannerLoader(this)).start();
	}

	protected void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		// Loaded on the first paint and kept. If loading fails, the error is printed and the next
		// paint tries again.
		if (tableImage == null)
		{
			try
			{
				tableImage = Image.createImage("/game_bg.png");
			}
			catch (Exception e)
			{
				System.out.println("Error : " + e.toString());
			}
		}
		if (tableImage != null)
		{
			g.drawImage(tableImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(0xffffff);
		if (!menuVisible)
		{
			drawText("Loading...", g, Graphics.HCENTER, w / 2, h / 2);
			return;
		}
		if (nextScreen == 5)
		{
			FontRenderer.drawPagedText(g, (byte) 0, HELP_TEXT, (short) 120, (short) 60, (short) 400, (short) 160);
			g.setColor(0xffffff);
			drawText("Back", g, Graphics.RIGHT, w - 10, h - 30);
			return;
		}
		// Rows are 40 pixels apart from y=20, with a highlight 240 wide and 34 high.
		// pointerPressed uses the same grid, so item 4 (Help) spans y 180 to 219.
		for (int i = 0; i < items.length; i++)
		{
			if (i == selected)
			{
				g.setColor(0xfb6337);
				g.fillRect(w / 2 - 120, 20 + i * 40, 240, 34);
			}
			g.setColor(0xffffff);
			// Row 3 shows the current sound state in place of its fixed label.
			drawText(i == 3 ? (soundOn ? "Sound: on" : "Sound: off") : items[i], g, Graphics.HCENTER, w / 2, 27 + i * 40);
		}
		if (adImage != null)
		{
			if (selected == items.length)
			{
				g.setColor(0xfb6337);
				// The highlight is 3 pixels larger on every side than the banner, which is drawn
				// from y=266.
				g.fillRect(w / 2 - adImage.getWidth() / 2 - 3, 263, adImage.getWidth() + 6, adImage.getHeight() + 6);
			}
			g.drawImage(adImage, w / 2, 266, Graphics.HCENTER | Graphics.TOP);
			// The update picture goes to the right of the banner only when updateFlag is exactly
			// "1".
			if (updateImage != null && "1".equals(updateFlag))
			{
				g.drawImage(updateImage, w / 2 + adImage.getWidth() / 2 + 10, 266, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		if (!menuVisible)
		{
			return;
		}
		int action = getGameAction(keyCode);
		// On help, down or 8 and up or 2 turn pages, while the right soft key (-7), fire or 5
		// returns to the list.
		if (nextScreen == 5)
		{
			if (action == DOWN || keyCode == KEY_NUM8)
			{
				FontRenderer.scrollPage((byte) 1);
			}
			else if (action == UP || keyCode == KEY_NUM2)
			{
				FontRenderer.scrollPage((byte) 2);
			}
			else if (keyCode == -7 || action == FIRE || keyCode == KEY_NUM5)
			{
				nextScreen = 4;
			}
		}
		else
		{
			// With a banner there are seven slots. For example, UP from 0 gives (0+7-1)%7=6, the
			// banner; without one it gives (0+6-1)%6=5, Exit.
			int count = adImage != null ? items.length + 1 : items.length;
			if (action == UP || keyCode == KEY_NUM2)
			{
				selected = (selected + count - 1) % count;
			}
			else if (action == DOWN || keyCode == KEY_NUM8)
			{
				selected = (selected + 1) % count;
			}
			else if (action == FIRE || keyCode == KEY_NUM5)
			{
				select(selected);
			}
		}
		repaint();
	}

	protected void pointerPressed(int x, int y)
	{
		if (!menuVisible)
		{
			return;
		}
		int w = getWidth();
		if (nextScreen == 5)
		{
			// The bottom-right 100×50 corner means Back. Any other touch pages down on the lower
			// half of the screen and up on the upper half.
			if (x > w - 100 && y > getHeight() - 50)
			{
				nextScreen = 4;
			}
			else
			{
				FontRenderer.scrollPage(y > getHeight() / 2 ? (byte) 1 : (byte) 2);
			}
		}
		else if (adImage != null && y >= 266 && y < 266 + adImage.getHeight() && Math.abs(x - w / 2) < adImage.getWidth() / 2)
		{
			// The banner box is tested before the rows, so a touch inside it picks the banner even
			// where it overlaps a row.
			selected = items.length;
			select(selected);
		}
		else if (Math.abs(x - w / 2) < 120 && y >= 20 && (y - 20) / 40 < items.length)
		{
			// For example, y=190 gives (190-20)/40=4, Help. Touches outside the rows select
			// nothing but still repaint.
			selected = (y - 20) / 40;
			select(selected);
		}
		repaint();
	}

	private void select(int item)
	{
		switch (item)
		{
		case 0:
			startGame(1);
			break;
		case 1:
			startGame(2);
			break;
		case 2:
			startMultiplayer();
			break;
		case 3:
			soundOn = !soundOn;
			break;
		case 4:
			// The font is built only while fontImage is null, so later visits to help skip the
			// load.
			if (FontRenderer.fontImage == null)
			{
				byte[] widths = new byte[HELP_GLYPHS.length()];
				for (int i = 0; i < widths.length; i++)
				{
					widths[i] = 10;
				}
				FontRenderer.loadFont(HELP_GLYPHS.toCharArray(), widths, "/helpfont.png", (byte) 0);
			}
			nextScreen = 5;
			break;
		case 5:
			midlet.QuitApp();
			break;
		default:
			// Reached for the banner slot, items.length. The SMS is sent on its own thread, away
			// from the one calling select.
			if (adImage != null && adText != null && clickUrl != null)
			{
				new Thread(new SmsSender(this, adText, clickUrl)).start();
			}
			break;
		}
	}

	private void newPoolCanvas()
	{
		if (poolCanvas != null)
		{
			// Stops the old table's game before the field is overwritten and its reference lost.
			PoolCanvas.setRunning(poolCanvas, false);
		}
		poolCanvas = new PoolCanvas(this);
		audio = poolCanvas;
	}

	/* Starts a game on this phone the way RoomMenu starts a network game. */
	private void startGame(int state)
	{
		roomState = state;
		newPoolCanvas();
		// The first column is 0 for a person and 1 for the phone. State 1 gives {{0,3,0},{1,3,0}}
		// and state 2 gives {{0,3,0},{0,3,0}}.
		poolCanvas.players = new int[][] { { 0, 3, 0 }, { roomState != 2 ? 1 : 0, 3, 0 } };
		poolCanvas.loadImages();
		// The gauge runs from 0 to 15. show() then hides the menu.
		poolCanvas.startGame(new Gauge("loading", false, 15, 0));
		show();
	}

	private void startMultiplayer()
	{
		roomState = 3;
		newPoolCanvas();
		// Marked as a network game before RoomMenu receives the table. The room menu is then shown
		// while StartMultiplayerThread works in the background.
		poolCanvas.networkGame = true;
		game = new RoomMenu(midlet, this, poolCanvas);
		midlet.display.setCurrent(game);
		new StartMultiplayerThread(this).start();
	}

	/* A game is starting: the menu gives way to it. */
	void show()
	{
		menuVisible = false;
		gameActive = true;
		repaint();
	}

	/* Draws text with a shadow; HCENTER centres it across the area being drawn, whatever x is. */
	void drawText(String text, Graphics g, int anchor, int x, int y)
	{
		if ((anchor & Graphics.HCENTER) != 0)
		{
			// x is ignored for HCENTER. For example, a clip of 0 to 640 draws at x=320.
			x = g.getClipX() + g.getClipWidth() / 2;
		}
		int color = g.getColor();
		// The shadow is drawn 1 pixel right and down in black. The caller's colour is then
		// restored for the text and stays set afterwards.
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor | Graphics.TOP);
		g.setColor(color);
		g.drawString(text, x, y, anchor | Graphics.TOP);
	}

	/* 0 cancels the banner's refresh; a delay in milliseconds drops the banner after it and loads the next ad. */
	synchronized void setState(int delay)
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// A delay of 0 or less leaves no timer, which cancels the refresh.
		if (delay > 0)
		{
			refreshTimer = new Timer();
			refreshTimer.schedule(new AdRefreshTask(this), delay);
		}
		repaint();
	}

	String fetchText(String url)
	{
		try
		{
			// A null url gives null without a fetch. Any failure, including decoding, is printed
			// and also gives null.
			byte[] body = url == null ? null : DataStore.fetchBytes(url, "");
			return body == null ? null : new String(body, "UTF-8");
		}
		catch (Exception e)
		{
			System.out.println("Error in fetchText " + url + " : " + e.toString());
			return null;
		}
	}

	void reportError(int code)
	{
		// Code 0 gives the permission message and any other code the general one. The alert stays
		// 3 seconds, then the display returns to this menu.
		Alert alert = new Alert("SMS", code == 0 ? "The phone did not allow the SMS." : "The SMS could not be sent.", null, AlertType.ERROR);
		alert.setTimeout(3000);
		midlet.display.setCurrent(alert, this);
	}
}
