/*
 * An Xlet that sizes its AWT container to a fixed 480x235 area and builds an LWUIT form with a
 * text field and a Send button. A virtual keyboard edits the field, and Send opens a dialog that
 * shows the typed text, or "Nothing to Send" when the field is empty. initXlet builds all shared
 * fields and must run before startXlet, which shows the form and then opens the keyboard.
 */
import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.impl.midp.VirtualKeyboard;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class VirtualKeyboardTest implements Xlet {

	private Form newForm;
	private XletContext context;
	private Container xletContainer;
	private Command back;
	private VirtualKeyboard vkb;
	private TextField text;
	private Button send;
	private Dialog sent;
	private Label dgLabel;
	
	public void initXlet(XletContext xc) 
	throws XletStateChangeException {
		try {
			this.context = xc;
			this.xletContainer = context.getContainer();
		} catch (UnavailableContainerException uce) {
		}

		// Minimum, maximum and preferred sizes are all set to the same value, so the container
		// keeps 480x235 whatever its layout asks for.
		xletContainer.setSize(new java.awt.Dimension(480,235));
		xletContainer.setMinimumSize(new java.awt.Dimension(480,235));
		xletContainer.setMaximumSize(new java.awt.Dimension(480,235));
		xletContainer.setPreferredSize(new java.awt.Dimension(480,235));
		xletContainer.setVisible(true);
		// LWUIT is bound to the container here, before any Form or other component below is
		// created.
		Display.init(xletContainer);
		newForm = new Form("Sample");
		newForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		vkb = new VirtualKeyboard();
		text = new TextField("");
		text.setPreferredH(85);
		// addDialog also assigns dgLabel, which the Send listener writes before showing the
		// dialog.
		sent = addDialog();
		send = new Button("Send");
		send.setSize(new com.sun.lwuit.geom.Dimension(50,50));
		send.setAlignment(Button.CENTER);
		send.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae) {
				
				// An empty field yields the fixed message instead of a blank label.
				if(text.getText().equals(""))
					dgLabel.setText("Nothing to Send");
				else{
					dgLabel.setText(text.getText());
				}
				sent.show();
			}
			
		});
		
		// The stream is closed automatically, and on an IOException the form keeps its default
		// look.
		try (InputStream themeStream = VirtualKeyboardTest.class.getResourceAsStream("businessTheme.res")) {
			Resources resources = Resources.open(themeStream);
			UIManager.getInstance().setThemeProps(resources.getTheme("businessTheme"));
		} catch (IOException ioe) {
			System.out.println("Couldn't load theme.");
		}
		text.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The keyboard is bound to the field again on each action before it opens.
				vkb.setTextField(text);
				vkb.showDialog();
			}
		});
		vkb.setTextField(text);
		newForm.addComponent(text);
		newForm.addComponent(send);
	}

	public void startXlet() 
	throws XletStateChangeException {
		
		newForm.show();
		// open the keyboard off the calling thread
		new Thread(){public void run(){
			vkb.showDialog();}}.start();
		
	}

	public void pauseXlet() {
	}

	public void destroyXlet(boolean unconditional) 
	throws XletStateChangeException {
	}
	
	/**
	 * Builds the dialog with an empty label and a "back" command, storing both in fields as a side
	 * effect.
	 */
	public Dialog addDialog(){
		Dialog newDialog = new Dialog();
		newDialog.setTitle("Sending SMS");
		dgLabel = new Label();
		dgLabel.setText("");
		newDialog.addComponent(dgLabel);
		
		this.back = new Command("back");
		newDialog.addCommand(this.back);
		return newDialog;
	}
	
	public void actionPerformed(ActionEvent ae){
		Command cmd = ae.getCommand();
		if(cmd == this.back){
			dgLabel.setText("");
			this.newForm.show();
		}
	}
}
