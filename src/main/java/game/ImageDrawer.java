package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Map;

/**
 * Draws a rectangle of an image with one of eight flip or rotate transforms, after trimming that
 * rectangle to the image's right and bottom edges.
 */
public final class ImageDrawer
{
    private static ImageDrawer instance;
    
    // flip index -> drawRegion transform
    private static int[] rotations =
    {
        0, 6, 3, 5, 2, 1, 7, 4
    };

    public static ImageDrawer getInstance()
    {
        if(instance == null)
            instance = new ImageDrawer();
        return instance;
    }

    private ImageDrawer()
    {

    }
    
    public static void drawClipped(Graphics g, Image image, int x, int y, int w, int h, int drawX, int drawY, int anchor, int flip)
    {
        int f = rotations[flip];
        
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        // Shrinks the width so the region ends at the image edge: an image 100 wide with x 90 and
        // w 20 gives w 10. The clamps of x and y to 0 above leave w and h as they were.
        if (x + w > image.getWidth())
            w -= (x + w) - image.getWidth();
        if (y + h > image.getHeight())
            h -= (y + h) - image.getHeight();
        
        // Resets the clip to the full screen size from Map first, which discards any clip the
        // caller had set.
        g.setClip(0,0, Map.screenWidth,Map.screenHeight);
        g.drawRegion(image, x, y, w, h, f, drawX, drawY, anchor);	
    }
}
