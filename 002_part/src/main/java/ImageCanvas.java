import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.geom.Dimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A canvas that draws images
 */
public class ImageCanvas extends Label {
    
    /**
     * A simple holder for image painting information
     *
     */
    private class ImageEntry {
        /**
         * The image to paint
         */
        Image   image_; 
        
        /**
         * The X coordinate of the location to paint
         */
        int x_;
        
        /**
         * The Y coordinate of the location to paint
         */
        int y_;
        
        /**
         * Constructor
         * @param image the image to paint
         * @param x the X coordinate of the location to paint
         * @param y the Y coordinate of the location to paint
         */
        ImageEntry(Image image, int x, int y) {
            image_ = image;
            x_ = x;
            y_ = y;
        }
    }

    /**
     * The number of images that can be stored in this canvas
     */
    private final int numImages_;
    
    /**
     * The index in the array of images to store the next image paint request
     */
    private int imageIndex_;
    
    /**
     * A storage of images to paint
     */
    private final List images_;

    /**
     * Constructor for the canvas
     * @param numImages the number of images this canvas will handle
     * @param width canvas width
     * @param height canvas height
     */
    ImageCanvas(int numImages, int width, int height) {
        numImages_ = numImages;
        images_ = new ArrayList(numImages);
        for (int i=0;i<numImages;i++) {
            images_.add(null); // initialize the list to null storage
        }
        setPreferredSize(new Dimension(width, height));
        getStyle().setBgTransparency(0);
   }
    
    public void addImage(Image image, int x, int y) {
        synchronized(images_) {
            images_.set(imageIndex_, new ImageEntry(image, x, y));
            imageIndex_ = (imageIndex_+1)%numImages_;
        }
    }
    

    public void paint(Graphics g) {     
        synchronized(images_) {
            for (Iterator it = images_.iterator();it.hasNext();) {
                ImageEntry entry = (ImageEntry)it.next();
                if (entry != null) {
                    g.drawImage(entry.image_, entry.x_, entry.y_);
                }
            }
        }
    }
}
