/*
 * Lists stored high scores in a grid. It reuses the database helper that StartUpScreen keeps in a
 * static field, so that screen must have been created first. The cursor from fetchHighScore feeds
 * ScoreCursorAdapter, which builds each row. Both the main-menu button and pausing close the
 * screen.
 */
package com.calvidex.presidents;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

public class HighScores extends Activity{
	
	private GridView scoresListView;
	private Button goToMainMenuButton;
	private Button unusedButton;
	private DataBaseHelper myDbHelper;
	   
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_score_screen);
        goToMainMenuButton = (Button)findViewById(R.id.go_to_main_menu);
		goToMainMenuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mainmenu();
			}
		});
		
		scoresListView = (GridView)findViewById(R.id.highscore_list);
		// Static field set in StartUpScreen.onCreate; it is still null if that activity never ran
		// in this process.
		myDbHelper = StartUpScreen.myDbHelper;
		Cursor highScoresCursor = myDbHelper.fetchHighScore();
		// Lets the activity deactivate and close the cursor along with its own lifecycle, so the
		// cursor is not closed here.
		startManagingCursor(highScoresCursor);
		ScoreCursorAdapter highScoreslistAdapter = new ScoreCursorAdapter(this, R.layout.list_element, highScoresCursor, new String[] {"scores"}, new int[] {R.id.scoreHighScore});
		scoresListView.setAdapter(highScoreslistAdapter);
		scoresListView.setClickable(false);
    }
    
    private void mainmenu()
    {
    	// StartUpScreen launches this screen with the same request code as the game, so any result
    	// other than RESULT_OK here keeps it from parsing score extras that this screen never
    	// sets.
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	
	
    @Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}
}
