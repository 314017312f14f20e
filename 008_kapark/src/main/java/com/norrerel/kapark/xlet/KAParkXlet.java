package com.norrerel.kapark.xlet;

import com.norrerel.kapark.exception.ReadUserSettingsException;
import com.norrerel.kapark.gui.MainMenuGui;
import com.norrerel.kapark.gui.lookandfeel.BTDLookAndFeel;
import com.norrerel.kapark.settings.Settings;
import com.norrerel.kapark.task.TaskEngine;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.awt.Container;
import java.io.IOException;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class KAParkXlet implements Xlet {

    /**
     * Whether the application runs in demo mode.
     */
    public static boolean demoMode = true;

    private Container xletContextContainer;
    private XletContext xletContext;
    private Display display;

    /**
     * Initializes LWUIT.
     */
    @Override
    public void initXlet(XletContext context) throws XletStateChangeException {
        xletContext = context;

        try {
            xletContextContainer = xletContext.getContainer();
            Display.init(xletContextContainer);

            xletContextContainer.setVisible(true);
            display = Display.getInstance();

            display.setPureTouch(true);

            Resources theme = Resources.open("/LWUITtheme_MOD.res");
            UIManager.getInstance().setThemeProps(theme.getTheme(theme.getThemeResourceNames()[0]));

            // Customize LAF
            UIManager.getInstance().setLookAndFeel(new BTDLookAndFeel());

        } catch (IOException e) {
            // print out a stack trace and show the error to the user
            e.printStackTrace();
            Dialog.show("Error", e.getMessage(), "OK", null);
            return;
        } catch (UnavailableContainerException ucEx) {
            // re-throw a XletStateChangeException
            XletStateChangeException xscEx = new XletStateChangeException();
            xscEx.initCause(ucEx);
            throw xscEx;
        }
    }

    /**
     * Loads the user settings and shows the main menu.
     */
    @Override
    public void startXlet() throws XletStateChangeException {
        // Load user settings (if any)
        try {
            Settings.loadUserSettings(xletContext);
        } catch (ReadUserSettingsException rusEx) {
            rusEx.printStackTrace();
        }

        setExecutionMode();

        display.callSerially(new MainMenuGui(xletContext));
    }

    /**
     * Set the execution mode of the application from the "startArgs" xlet
     * property; demo mode unless it is explicitly false.
     */
    private void setExecutionMode() {
        Boolean isDemoMode = (Boolean) xletContext.getXletProperty("startArgs");

        demoMode = (isDemoMode == null || isDemoMode);
    }

    @Override
    public void pauseXlet() {
        // Clear readily invoked events
        TaskEngine.getInstance().clearTaskQueue();
    }

    @Override
    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
        // do nothing
    }
}
