/*
 * Shows the info layout as a plain screen; Main opens it from help and dialog.
 */
package com.solvera.kidstory;

import android.app.Activity;
import android.os.Bundle;

public class Info extends Activity 
{
String GROUP_NAME="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
	
}
