/*
 * Lets the user pick a difficulty on a seek bar and returns it to the activity that launched this
 * screen. The starting value comes from the "current_difficulty" extra, and 0 is replaced by 1.
 * Each bar change goes through setDifficultyProperties, which updates the description, the icon
 * and the stored value together. OK returns that value in a result intent. Cancel, or leaving the
 * screen, closes it without sending one back.
 */
package com.calvidex.presidents;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class DifficultyScreen extends Activity
{
	private TextView difficultyInfoText;
	private int difficulty;
	private ImageView difficultyImage;
	public static int DIFFICULTY_LEVEL;
	private Resources res;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.difficulty_screen);
		this.res = getResources();
		this.difficultyInfoText = (TextView) findViewById(R.id.difficulty_description_text);
		this.difficultyImage = (ImageView) findViewById(R.id.difficulty_image);
		SeekBar difficultySeekBar = (SeekBar) findViewById(R.id.difficulty_seekbar);
		difficultySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch)
			{
				setDifficultyProperties(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		
		// getExtras() must not be null, so the launching intent has to carry extras; getInt yields
		// 0 when the key is absent.
		this.difficulty = getIntent().getExtras().getInt("current_difficulty");
		// A stored or missing value of 0 starts the bar at 1, which is still inside the easy band
		// (0–32).
		if (difficulty==0)
		{
			difficulty = 1;
		}
		
		// SeekBar fires the listener above when the new progress differs from the current one,
		// which fills in the text and icon for the starting value.
		difficultySeekBar.setProgress(difficulty);
		
		Button okButton = (Button) findViewById(R.id.ok_difficulty);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveDifficulty();
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.cancel_difficulty);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelDifficulty();
			}
		});
	}   

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on pause closes the screen whenever another activity covers it; with no result
		// set, the caller receives RESULT_CANCELED.
		finish();
	}
	
	/**
	 * Maps raw progress to three bands: 0–32 easy, 33–65 normal, 66–100 hard. For example, 50
	 * shows the normal text and icon and stores 50. A value outside 0–100 matches no band and
	 * leaves difficulty unchanged.
	 */
	protected void setDifficultyProperties(int progress)
	{
		if (progress<33 && progress>=0)
		{
			difficultyInfoText.setText(R.string.difficulty_easy_text);
			difficultyImage.setImageResource(R.drawable.easy_icon);
			difficulty = progress;
		}
		if (progress<66 && progress>=33)
		{
			difficultyInfoText.setText(R.string.difficulty_normal_text);
			difficultyImage.setImageResource(R.drawable.normal_icon);
			difficulty = progress;
		}
		if (progress<=100 && progress>=66)
		{
			difficultyInfoText.setText(R.string.difficulty_hard_text);
			difficultyImage.setImageResource(R.drawable.hard_icon);
			difficulty = progress;
		}
	}
	
	protected void changeSeekBarThumb(int id)
	{
	}
	
	/**
	 * Returns the raw bar position last seen by setDifficultyProperties, not the band, so the
	 * caller stores a number from 0 to 100.
	 */
	protected void saveDifficulty()
	{
		 Intent myIntent = new Intent();
		 myIntent.putExtra("current_difficulty",difficulty);
		 setResult(RESULT_OK, myIntent);
	     finish();
	}
	
	protected void cancelDifficulty()
	{
		 setResult(RESULT_CANCELED);
	     finish();
	}

}
