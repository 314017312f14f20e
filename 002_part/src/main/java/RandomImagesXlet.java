import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.geom.Dimension;

import java.awt.Container;
import java.awt.Toolkit;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

/**
 * An xlet that will randomly paint generated images to the screen.
 */
public class RandomImagesXlet implements Xlet {

    /**
     * The number of runnables to use
     */
    private static final int NUM_THREADS = 5;
    
    /**
     * Thread delay
     */
    private static final int THREAD_DELAY = 10;
    
    /**
     * The number of images that each canvas will hold
     */
    private static final int NUM_IMAGES = 50;
    
    /**
     * The form that will hold the animated canvases
     */
    private Form form_;
    
    /**
     * The runnables for the threads
     */
    private ImagePainterRunner[] painters_;
    
    /**
     * The threads to use
     */
    private Thread[] painterThreads_;
    
    /**
     * Constructor
     *
     */
    public RandomImagesXlet() {
        // Index i pairs painters_[i] with the thread that runs it.
        painters_ = new ImagePainterRunner[NUM_THREADS];
        painterThreads_ = new Thread[NUM_THREADS];
    }
    
    /** 
     * {@inheritDoc}
     */
    public void initXlet(XletContext ctx) throws XletStateChangeException {
        // get the xlet container
        Container xletContainer = null;
        try {
            xletContainer = ctx.getContainer();
        } catch (UnavailableContainerException e) {
            // create an exception chain
            XletStateChangeException ex = new XletStateChangeException();
            // Keeps the container failure as the cause of the state change exception.
            ex.initCause(e);
            throw ex;
        }
        
        // make the container visible
        xletContainer.setVisible(true);
        
        // initialize the display for a lightweight UI
        Display.init(xletContainer);
        
        // enable pure touch mode
        Display.getInstance().setPureTouch(true);
        
        // initialize the form with the canvases
        initForm();
    }
    
    /**
     * Runs only after Display.init, since the LWUIT components built here need an initialized
     * display.
     */
    private void initForm() {
        // get the width and height of the screen
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        int height = Toolkit.getDefaultToolkit().getScreenSize().height;
        
        // initialize the image canvas with the width and height of the screen
        ImageCanvas canvas = new ImageCanvas(NUM_IMAGES, width, height);
        canvas.setPreferredSize(new Dimension(width, height));
            
        // initialize the drawing threads
        for (int i=0;i<NUM_THREADS;i++) {
            // All painters share the one canvas and each gets the full screen bounds.
            painters_[i] = new ImagePainterRunner(canvas, width, height, THREAD_DELAY);
        }
            
        // create the form and add the canvas to the form
        form_ = new Form();
        form_.addComponent(canvas);
        
        // register the canvas to the animation engine
        form_.registerAnimated(canvas);
    }

    /** 
     * {@inheritDoc}
     */
    public void startXlet() throws XletStateChangeException {
        // start the drawing threads
        for (int i=0;i<NUM_THREADS;i++) {
            // A fresh Thread is made on every start because a finished Java thread cannot be
            // restarted, while the runnables are kept and reused.
            painterThreads_[i] = new Thread(painters_[i]);
            painterThreads_[i].start();
        }
        
        // show the form
        form_.show();
    }

    /**
     * Stops all the drawing threads
     */
    private void stopThreads() {
        for (int i=0;i<NUM_THREADS;i++) {
            painters_[i].requestStop();    // send stop request
             // wait till thread stops
            boolean joined = painterThreads_[i] == null;
            // An interrupt during join is swallowed and the join retried, so this loop returns
            // only once the painter thread has really ended.
            while (!joined) {
                try {
                    painterThreads_[i].join();
                    joined = true;
                } catch (InterruptedException e) {
                    // try again if interrupted
                }
            }
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    public void pauseXlet() {
        // Blocks until every painter thread has exited.
        stopThreads();
    }

    /** 
     * {@inheritDoc}
     */
    public void destroyXlet(boolean unconditional)
            throws XletStateChangeException {
        stopThreads();
    }

}
