/*
 * Main menu of the game. On creation it hides the three menu buttons, then creates and opens the
 * database helper that it publishes in a static field for other screens. It then shows a welcome
 * dialog that cannot be dismissed until a party is chosen. The answer is stored in a static field,
 * the question slides out and the menu buttons slide in. Each button starts a screen for a result,
 * and onActivityResult writes a finished game's score and perks, or a new difficulty, to the
 * database.
 */
package com.calvidex.presidents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

public class StartUpScreen extends Activity
{
	public static final int DEMOCRAT = 0;
	public static final int REPUBLICAN = 1;
	private static final int PLAY = 0;
    private static final int INITIAL_POP_UP = 0;
    /**
     * Equals PLAY, so high-score returns are handled by the PLAY branch of onActivityResult.
     */
    private static final int SEE_HIGHSCORES = 0;
    private static final int CHANGE_DIFFICULTY = 2;
	private Button startPlayButton;
	private Button difficultyButton;
	private Button highScoreButton;
	private Button democratButton;
	private Button republicanButton;
	/**
	 * Static, so the last answer outlives this activity instance; it stays DEMOCRAT until the
	 * dialog is answered.
	 */
	public static int party = DEMOCRAT;
	private Dialog dialog;
	private static final long PARTY_QUESTION_ANIMATION_DURATION = 500;
	private TextView partyQuestionText;
	private ImageView partyQuestionStars;
	public static DataBaseHelper myDbHelper;
	   
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The three menu buttons stay hidden until a party is chosen; onAnimationStart in
        // getPartyAnswer reveals them.
        this.startPlayButton = (Button) findViewById(R.id.start_play);
		this.startPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goAndPlay();
			}
		});
		// set the Play button to be invisible
		this.startPlayButton.setVisibility(View.INVISIBLE);
		this.difficultyButton = (Button) findViewById(R.id.difficulty);
		this.difficultyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goChooseDifficulty();
			}
		});
		// set the Difficulty button to be invisible
		this.difficultyButton.setVisibility(View.INVISIBLE);
		this.highScoreButton = (Button) findViewById(R.id.high_score);
		this.highScoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSeeHighScores();
			}
		});
		// set the HighScores button to be invisible
		this.highScoreButton.setVisibility(View.INVISIBLE);
		
		//Database Helper object
		StartUpScreen.myDbHelper = new DataBaseHelper(this);
		//Create and open the database
    	try { 
			// An IOException is only printed, and the code still goes on to openDataBase.
			myDbHelper.createDataBase();
	 	} catch (IOException e) {
	 		e.printStackTrace();
		}
 		myDbHelper.openDataBase();
 		// The first showDialog call for an id builds the dialog through onCreateDialog; the
 		// activity reuses that dialog for later calls with the same id.
 		showDialog(StartUpScreen.INITIAL_POP_UP);
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) 
    {
      super.onActivityResult(requestCode, resultCode, data);
      // PLAY and SEE_HIGHSCORES share the same request code
      switch (requestCode) {
      case PLAY:
    	  	switch (resultCode) {
    	  	case RESULT_CANCELED:
    	  		break;
    	  	case RESULT_OK:
    	  		// store the score and perks of the finished game
	            Bundle extras =  data.getExtras();
	            // Every extra must be a decimal integer string, since Integer.parseInt throws on
	            // anything else, including null.
	            StartUpScreen.myDbHelper.updateHighScore(Integer.parseInt(extras.getString("total_score")), 
	            		Integer.parseInt(extras.getString("scholar_perk")), 
	            		Integer.parseInt(extras.getString("sharp_eye_perk")),
	            		Integer.parseInt(extras.getString("facts_fanatic_perk")),
	            		Integer.parseInt(extras.getString("bookworm_perk")));
    	  		break;
    	  	}
    	  	break;
      case CHANGE_DIFFICULTY:
    	  	switch (resultCode) {
    	  	case RESULT_CANCELED:
    	  		break;
    	  	case RESULT_OK:
    	  		// save difficulty
    	  		Bundle extras =  data.getExtras();
	            // getInt gives 0 if the extra is missing.
	            StartUpScreen.myDbHelper.updateDifficulty(extras.getInt("current_difficulty"));
    	  		break;
    	  	}
    	  	break;
      }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case INITIAL_POP_UP: 
				// setCancelable(false) below means the dialog can only close through a party
				// button.
				this.dialog = new Dialog(StartUpScreen.this,R.style.Theme_InitialDialog);
				this.dialog.setContentView(R.layout.initial_game_dialog);
				this.dialog.setTitle("Welcome");
				this.dialog.setCancelable(false);
				this.partyQuestionText = (TextView)this.dialog.findViewById(R.id.initialPartyquestionText);
				this.partyQuestionStars = (ImageView)this.dialog.findViewById(R.id.questionStars);
				this.democratButton = (Button)this.dialog.findViewById(R.id.democratButton);
				this.democratButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						getPartyAnswer(DEMOCRAT);
					}
				});
				this.republicanButton = (Button)this.dialog.findViewById(R.id.republicanButton);
				this.republicanButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						getPartyAnswer(REPUBLICAN);
					}
				});
				break;
			// An unknown id produces no dialog.
			default:
				this.dialog = null;
		}
		return this.dialog;
	}
    
    protected void getPartyAnswer(int partyAnswer)
    {
		StartUpScreen.party = partyAnswer;
		// move the two buttons outside of the dialog's boundaries
		TranslateAnimation partyButtonsAnimation = new TranslateAnimation(0,-295,0,0);
		partyButtonsAnimation.setDuration(PARTY_QUESTION_ANIMATION_DURATION);
		this.democratButton.setAnimation(partyButtonsAnimation);
		this.republicanButton.setAnimation(partyButtonsAnimation);
		this.partyQuestionText.setAnimation(partyButtonsAnimation);
		this.partyQuestionStars.setAnimation(partyButtonsAnimation);
		partyButtonsAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The views are hidden at the end, since the translation does not keep them at the
				// moved position.
				StartUpScreen.this.democratButton.setVisibility(View.GONE);
				StartUpScreen.this.republicanButton.setVisibility(View.GONE);
				StartUpScreen.this.partyQuestionText.setVisibility(View.GONE);
				StartUpScreen.this.partyQuestionStars.setVisibility(View.GONE);
				
				StartUpScreen.this.dialog.dismiss();
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation)
			{
				StartUpScreen.this.startPlayButton.setVisibility(View.VISIBLE);
				StartUpScreen.this.difficultyButton.setVisibility(View.VISIBLE);
				StartUpScreen.this.highScoreButton.setVisibility(View.VISIBLE);
				// Disabling both party buttons keeps a second tap from rerunning getPartyAnswer
				// while the slide is in progress.
				StartUpScreen.this.democratButton.setEnabled(false);
				StartUpScreen.this.republicanButton.setEnabled(false);
				
				// The menu buttons enter from +295 pixels back to their own position, mirroring
				// the outgoing slide over the same duration.
				TranslateAnimation gameButtonsAnimation = new TranslateAnimation(295,0,0,0);
				gameButtonsAnimation.setDuration(PARTY_QUESTION_ANIMATION_DURATION);
				
				StartUpScreen.this.startPlayButton.setAnimation(gameButtonsAnimation);
				StartUpScreen.this.difficultyButton.setAnimation(gameButtonsAnimation);
				StartUpScreen.this.highScoreButton.setAnimation(gameButtonsAnimation);
			}
		});
    }
	
	private void goAndPlay()
    {
		Intent myIntent = new Intent(this,GameScreen.class);
		// The result reaches onActivityResult under PLAY, where RESULT_OK stores the score.
		startActivityForResult(myIntent, PLAY);
    }
	
	private void goSeeHighScores()
    {
		Intent myIntent = new Intent(this,HighScores.class);
		startActivityForResult(myIntent, SEE_HIGHSCORES);
    }
	
	private void goChooseDifficulty()
    {
		Intent myIntent = new Intent(this,DifficultyScreen.class);
		// Passes the stored difficulty as "current_difficulty", which DifficultyScreen reads on
		// creation; the cursor is closed once the value is copied.
		Cursor c = StartUpScreen.myDbHelper.fetchDifficulty();
		myIntent.putExtra("current_difficulty",c.getInt(c.getColumnIndex("difficulty")));
		c.close();
		startActivityForResult(myIntent, CHANGE_DIFFICULTY);
    }
	
    
}
