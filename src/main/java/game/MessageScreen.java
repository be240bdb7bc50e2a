/*
 * Shows a dialog over the previous screen. open wraps the message into lines and fills the first
 * page. paint slides the portrait in and then types out the page one character per frame. The FIRE
 * action, from a key or a tap, completes the page, loads the next one or closes the dialog. One
 * instance is shared through getInstance, the box sprite is loaded once into the static uiSprites,
 * and anchor selects one of two layouts.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class MessageScreen extends Screen
{
    private static MessageScreen instance;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Sprite[] uiSprites;
    /**
     * Remaining portrait slide distance; it starts at slideStart and drops 20 per paint: 86, 66,
     * 46, 26, 6, then 0 on the fifth paint.
     */
    private int slideOffset;
    private Sprite portrait;
    /**
     * pendingLines holds wrapped lines not yet shown and visibleLines the current page, both as
     * char arrays.
     */
    private Vector pendingLines;
    private Vector visibleLines;
    private int boxWidth;
    private int boxHeight;
    private int textX;
    private int textY;
    private int linesPerPage;
    /**
     * Count of fully typed lines on the page; it equals visibleLines.size() once the page is
     * complete.
     */
    private int currentLine;
    private int shownChars;
    private String speakerName;
    private String anchor;
    private int slideStart = 86;
    
    public static MessageScreen getInstance()
    {
        if (instance == null)
        {
            instance = new MessageScreen();
        }

        return instance;
    }

    private MessageScreen()
    {
        loadResources();
    }

    /**
     * Loads the box sprite only once; paint relies on uiSprites[0] being set.
     */
    public static void loadResources()
    {
        if (uiSprites == null)
        {
            uiSprites = new Sprite[1];
            uiSprites[0] = Sprite.load("ui.an");
            uiSprites[0].setAction("dhk", 0);
        }
    }

    public final void open(Screen previous, String message, Sprite portrait, String speakerName, String anchor)
    {
        this.portrait = portrait;
        this.speakerName = speakerName;
        this.anchor = anchor;
        this.currentLine = 0;
        this.shownChars = 0;
        this.boxWidth = 164;
        this.boxHeight = 58;
        // Lines per page from the 58 px box: (58 - 10) / (font height + 2); e.g. a 14 px font
        // gives 48 / 16 = 3. Text wraps at 164 - 30 = 134 px.
        this.linesPerPage = (boxHeight - 10) / (font.getHeight() + 2);

        if (this.anchor != null && this.anchor.equals("up"))
        {
            this.textX = 75;
            this.textY = 354;
        }
        else
        {
            this.textX = 155;
            this.textY = 353;
        }

        this.slideOffset = slideStart;
        this.pendingLines = DrawUtil.wrapText(message, font, boxWidth - 30);
        this.visibleLines = new Vector();

        for (int i = 0; i < linesPerPage && pendingLines.size() > 0; i++)
        {
            char[] characters = (char[]) pendingLines.firstElement();
            pendingLines.removeElementAt(0);
            visibleLines.addElement(characters);
        }

        // The portrait's own position is zeroed so the offsets passed to paint alone place it.
        if (this.portrait != null) 
        {
            this.portrait.x = 0;
            this.portrait.y = 0;
        }

        // Hands control to Screen with the previous screen, whose paint runs under the dialog.
        super.enter(previous);
    }

    public final void paint(Graphics g)
    {
        // Only portrait orientation is supported; otherwise ask the player to rotate the device.
        if (360 != Screen.canvas.getWidth()) 
        {
            g.setColor(0);
            g.setClip(0, 0, 640, 360);
            g.fillRect(0, 0, 640, 360);
            g.setColor(0xFF0000);
            g.drawString("\u8bf7\u7ad6\u5c4f\u8fdb\u884c\u6e38\u620f", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }

        // The screen underneath is painted first so the dialog overlays it.
        parent.paint(g);
        this.slideOffset -= 20;

        if (this.slideOffset <= 0)
        {
            this.slideOffset = 0;
        }

        if (this.portrait != null)
        {
            // With an up anchor, the portrait slides in the opposite direction; both layouts stop
            // when slideOffset reaches 0.
            if (this.anchor != null && this.anchor.endsWith("up"))
            {
                this.portrait.paint(g, -this.slideOffset - width + this.slideStart + 60, -280);
            }
            else
            {
                this.portrait.paint(g, this.slideOffset - 60, -290);
            }
        }

        g.setFont(font);
        g.setColor(0xFFFFFF);

        // The box and text appear once the portrait has finished sliding in.
        if (this.portrait == null || this.slideOffset == 0)
        {
            if (this.anchor != null && this.anchor.endsWith("up"))
            {
                uiSprites[0].paint(g, -60, -350);
            }
            else
            {
                uiSprites[0].paint(g, -142, -351);
            }

            g.setClip(0, 0, 360, 640);
            g.setColor(0xFFFFFF);

            if (this.visibleLines != null)
            {
                int lineY = this.textY;

                // Lines before currentLine are drawn whole, each font height + 2 px below the
                // last.
                for (int i = 0; i < this.currentLine && i < this.visibleLines.size(); i++)
                {
                    char[] chars = (char[]) this.visibleLines.elementAt(i);
                    g.drawChars(chars, 0, chars.length, this.textX, lineY, 0);
                    lineY += font.getHeight() + 2;
                }

                // Typewriter effect: reveal the current line one character per frame.
                if (this.currentLine < this.visibleLines.size())
                {
                    char[] chars = (char[]) this.visibleLines.elementAt(this.currentLine);

                    if (this.shownChars > 0)
                    {
                        g.drawChars(chars, 0, this.shownChars, this.textX, lineY, 0);
                    }

                    // A line of n characters takes n + 1 paints: the first draws nothing, and the
                    // last moves on to the next line.
                    if (++this.shownChars > chars.length)
                    {
                        this.shownChars = 0;
                        ++this.currentLine;
                    }
                }
            }

            if (this.speakerName != null)
            {
                g.setColor(0xF9E00B);
                g.setClip(0, 0, width, height);

                if (this.anchor != null && this.anchor.endsWith("up"))
                {
                    g.drawString(this.speakerName, 220, 250, 0);
                }
                else
                {
                    g.drawString(this.speakerName, 65, 250, 0);
                }
            }
        }
    }
    
    public final void pointerPressed(int x, int y)
    {
        // Only taps inside this rectangle count. A tap is passed on as key code -5, and it
        // advances only if the canvas maps that code to FIRE.
        if (x > 140 && x < 222 && y > 496 && y < 566)
        {
            keyPressed(-5);
        }
    }

    public final void keyPressed(int keyCode)
    {
        // While a page is still typing, FIRE reveals the whole page.
        // Once the page is complete, it loads the next page or closes the dialog.
        if (canvas.getGameAction(keyCode) == Canvas.FIRE)
        {
            if (this.currentLine >= this.visibleLines.size())
            {
                if (this.pendingLines.size() > 0)
                {
                    this.visibleLines.removeAllElements();

                    for (int i = 0; i < this.linesPerPage && this.pendingLines.size() > 0; ++i)
                    {
                        char[] chars = (char[]) this.pendingLines.firstElement();
                        this.pendingLines.removeElementAt(0);
                        this.visibleLines.addElement(chars);
                    }

                    this.currentLine = 0;
                    this.shownChars = 0;
                }
                else
                {
                    // Closing drops both line lists and releases the portrait, so open must run
                    // again before the dialog is painted.
                    this.pendingLines = null;
                    this.visibleLines = null;
                    Sprite.release(this.portrait);
                    this.portrait = null;
                    close();
                }
            }
            else
            {
                this.currentLine = this.visibleLines.size();
            }
        }
    }
}
