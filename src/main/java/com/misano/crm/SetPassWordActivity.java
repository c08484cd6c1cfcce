/*
 * Declares an activity whose onCreate runs only the default Activity setup.
 */
package com.misano.crm;

import android.app.Activity;
import android.os.Bundle;

public class SetPassWordActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
}
