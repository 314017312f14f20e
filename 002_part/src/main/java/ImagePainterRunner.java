import com.sun.lwuit.Image;

import java.util.Arrays;
import java.util.Random;

/**
 * A runnable for painting random images in an image canvas.<br>
 * To use this class create an instance and put it in a thread to run.
 */
public class ImagePainterRunner implements Runnable {

    /**
     * The runnable run flag, assigning this to false will stop the runner
     */
    private volatile boolean run_;
    
    /**
     * The canvas this runner will paint images on
     */
    private final ImageCanvas canvas_;
    
    /*
     * The width of the canvas used to choose the location of the image
     */
    private final int width_;
    
    /**
     * The height of the canvas used to choose the location of the image
     */
    private final int height_;
    
    /**
     * Thread delay
     */
    private final int delay_;
    
    /**
     * A random number generator for various random properties
     */
    private final Random random_;
    
    /**
     * Constructor
     * @param canvas The canvas to run upon
     * @param width the width of the run area
     * @param height the height of the run area
     * @param delay the maximum amount of sleep time between drawing two images
     */
    public ImagePainterRunner(ImageCanvas canvas, int width, int height, int delay) {
        canvas_ = canvas;
        width_ = width;
        height_ = height;
        delay_ = delay;
        random_ = new Random();
        run_ = false;
    }
    
    /**
     * Runs the painting
     */
    @Override
    public void run() {
        run_ = true;
        while (run_) {
            // create the width and height of the image
            int width = random_.nextInt(width_ - 1) + 1;
            int height = random_.nextInt(height_ - 1) + 1;
            
            // create the coordinates where the image will start
            int x = random_.nextInt(width_ - width);
            int y = random_.nextInt(height_ - height);
          
            // create a random color
            int c = 0xff000000 | random_.nextInt(0x00ffffff);
            if (c == 0xffffffff) {
                c = 0xffcaffee;
            }
            
            // create an image using the color
            int[] rgbArray=new int[width*height];
            Arrays.fill(rgbArray, c);
            
            // draw the image to the canvas
            Image image = Image.createImage(rgbArray, width, height);
            canvas_.addImage(image, x, y);
            canvas_.repaint();
            
            try {
                // sleep a little
                Thread.sleep(random_.nextInt(delay_));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Called to stop the runner
     */
    public void requestStop() {
        run_ = false;
    }
}
