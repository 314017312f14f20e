package com.norrerel.kapark.gui;

import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * This class initializes the loading screen displayed by the application
 * for a long lasting operation, e.g. a map retrieving operation. 
 */

public class LoadingScreen {
	
	private static final Form loadingForm = new Form("KAPark");
	
	static {
		loadingForm.setLayout(new BorderLayout());
		Label loadingLabel = new Label("Loading...");
		loadingLabel.setAlignment(Label.CENTER);
		loadingForm.addComponent(BorderLayout.CENTER, loadingLabel);
	}

	public static void show() {
		loadingForm.show();
	}
	
}
