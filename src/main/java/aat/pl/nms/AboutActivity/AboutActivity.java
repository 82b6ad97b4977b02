/*
 * Shows the about screen full-screen and tells Root the application is visible while this screen
 * is resumed and not visible once it is paused.
 */
package aat.pl.nms.AboutActivity;

import aat.pl.nms.R;
import aat.pl.nms.Root;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class AboutActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // FLAG_FULLSCREEN is passed as both value and mask, so only that flag changes and the
        // status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    }

	@Override
	protected void onPause() {
		super.onPause();
		Root.setAppplicationVisible(false);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		Root.setAppplicationVisible(true);
	}

}
