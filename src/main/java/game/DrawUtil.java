/*
 * Static helpers shared by the screens: reading one tagged section of a text resource, splitting
 * text into width-limited lines, tiling an image over a rectangle, and building a solid
 * translucent image. The class initializer builds two 40×40 tiles at alpha 125, one black and one
 * 0x0075A9, which screens tile over their background with drawTiled. wrapText returns each line as
 * a char array, and drawTiled leaves its clip set on the Graphics, so callers set their own clip
 * before drawing anything else.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    public static Image blankImage;
    public static Image tintImage;

    static {
        if (blankImage == null)
            blankImage = createColorImage(40, 40, 0x0000, 125);
        if (tintImage == null)
            tintImage = createColorImage(40, 40, 0x0075A9, 125);
    }
    
    /**
     * Reads the whole resource in 1024-byte chunks, decodes it with the given encoding and returns
     * the text between the first <labelName> and the first </labelName>. If either tag is missing,
     * the whole text is returned. For label "a" and text "x<a>hi</a>", the start is 1 + 1 + 2 = 4
     * and the end is 6, giving "hi". Any exception, including a resource that cannot be found,
     * gives null.
     */
    public static String loadTextTag(String url, String encode, String labelName) {
        String s = null;
        DataInputStream din = null;
        try {
            System.out.println("loadtxt:" + url);
            din = new DataInputStream(url.getClass().getResourceAsStream(url));

            byte[] bytes = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
            int len = din.read(bytes);
            while (len != -1) {
                bos.write(bytes, 0, len);
                len = din.read(bytes);
            }
            bytes = bos.toByteArray();
            String str = new String(bytes, encode);
            String begin = "<" + labelName + ">";
            int begin_index = str.indexOf(begin);
            if (begin_index != -1) {
                String end = "</" + labelName + ">";
                int end_index = str.indexOf(end);
                if (end_index != -1) {
                    str = str.substring(begin_index + labelName.length() + 2, end_index);
                }
            }
            s = str;

        } catch (Exception e) {
            System.out.println(url + " load error");
            return null;
        } finally {
            if (din != null) {
                try {
                    din.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }
    /**
     * Breaks a line once it is wider than width minus one wide character. '\n' and '&' force a
     * break, and '\r' and '\t' are dropped. If the character after an overflowing line is one of
     * the listed punctuation marks, the last character is taken back and re-read at the start of
     * the next line, so the punctuation does not open a line on its own. A trailing empty line is
     * removed, and empty content gives an empty Vector.
     */
    public static Vector wrapText(String content, Font font, int width) {
        Vector lines = new Vector();
        // 换行,处理
        StringBuffer stringBuffer = new StringBuffer();
        int wideWidth = font.charWidth('国');
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            
            if(ch == '\n' || ch == '&'){
                lines.addElement(stringBuffer.toString().toCharArray());
                stringBuffer.setLength(0);
            } else if(ch != '\r' && ch != '\t') {
            stringBuffer.append(ch);

            if (font.stringWidth(stringBuffer.toString()) > (width - wideWidth)) {
                char nextChar = 0;
                if(i+1 < content.length()) nextChar = content.charAt(i + 1);
                if ( nextChar == '，' || nextChar == '；' || nextChar == '。' || nextChar == '！' || nextChar == '？' || nextChar == '、' || nextChar == '：'
                || nextChar == ',' || nextChar == ';' || nextChar == '.' || nextChar == '!' || nextChar == '?' || nextChar == ':') {//判断下一个字符是否为标点符号，如果是，将其换行
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);//删除最后一个字符，在下次循环会重新获取该字符
                    i--;//已经回退一个字符，在下次循环头部i++操作能正确到达标点符号
                }
                lines.addElement(stringBuffer.toString().toCharArray());
                stringBuffer.setLength(0);
            } 
            }
            if (i == content.length() - 1) {
                lines.addElement(stringBuffer.toString().toCharArray());
            }
        }
        if (lines.size() > 0) {
            char[] lastLine = (char[]) lines.lastElement();
            if (lastLine.length < 1) {
                lines.removeElementAt(lines.size() - 1);
            }
        }
        return lines;
    }
    
    /**
     * Draws tiles left to right from (x, y), stepping by the image width, then moves down one row,
     * until a row start reaches y + h. The clip trims partial tiles at the edges. A 40×40 tile
     * over 360×640 takes 9 columns and 16 rows.
     */
    public static void drawTiled(Graphics graphics, Image image, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        int drawX = x;
        int drawY = y;
        while (true) {
            graphics.drawImage(image, drawX, drawY, 0);
            drawX += image.getWidth();
            if (drawX >= x + w) {
                drawX = x;
                drawY += image.getHeight();
                if (drawY >= y + h) {
                    break;
                }
            }
        }
    }
    
    /**
     * Fills a mutable image with color, reads its pixels as ARGB, puts alpha into the top byte of
     * every pixel whose alpha is non-zero, and returns a new image with alpha processing on. The
     * arithmetic shift reads an opaque pixel's alpha as -1, which still counts as non-zero.
     */
    public static Image createColorImage(int w, int h, int color, int alpha) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());

        int width = img.getWidth();
        int height = img.getHeight();
        int[] rgb = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);

        for (int i = 0; i < rgb.length; i++) {
            int pixelAlpha = rgb[i] >> 24;
            if (pixelAlpha != 0) {
                rgb[i] = (alpha << 24) | (rgb[i] & 0x00FFFFFF);
            }
        }

        return Image.createRGBImage(rgb, width, height, true);
    }

}
