/*
 * Runs one timed quiz round in which each question shows a president's ordinal number, years in
 * office, a hint or a portrait, and offers three names on buttons. onCreate reads the difficulty
 * and the presidents cursor from the shared database helper. randomizeAnswers then picks the
 * correct row and two distinct wrong rows, and setQuestion fills one of the four question views. A
 * java.util.Timer runs every 10 ms on its own thread and posts to a Handler, so the countdown in
 * tick and the timeout both run on the main thread. A click or timeout goes to validateAnswer,
 * which scores the answer, tallies per-group and per-type counts and calls nextQuestion once the
 * wrong-button animation ends. When questionsNo reaches zero, checkIfAllOver computes the group
 * and perk bonuses and shows the end dialog, whose OK button or dismissal returns the score and
 * perk flags to the calling activity.
 */
package com.calvidex.presidents;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * this class is the core when it comes to launching the game, 
 * calculate the bonus parameters, perks, answers correct or wrong
 * logic, timer, answers randomization etc...
 *
 */
public class GameScreen extends Activity{
	/**
	 * Variables that define different difficulty parameters 
	 */
	private static final int EASY_ANSWER_TIME=5;
	private static final int EASY_QUESTIONS_NUMBER=21;
	/**
	 * The multiplier scales three things: points for a correct answer, the halved penalty for a
	 * wrong one, and each perk bonus in checkIfAllOver.
	 */
	private static final double EASY_MULTIPLIER=2.85;
	private static final int NORMAL_ANSWER_TIME=5;
	private static final int NORMAL_QUESTIONS_NUMBER=45;
	private static final double NORMAL_MULTIPLIER=3.62;
	private static final int HARD_ANSWER_TIME=4;
	private static final int HARD_QUESTIONS_NUMBER=61;
	private static final double HARD_MULTIPLIER=6.12;
	/**
	 * Answer time and number of questions for the chosen difficulty
	 */
	private int answerTime;
	/**
	 * Questions still to ask. It is set by setDifficultyProperties and counted down in
	 * nextQuestion, and the game ends once it reaches zero.
	 */
	protected int questionsNo=0;
	/**
	 *tick - represents the timer value, timers and various handlers 
	 */
	protected double tick=0.0;
	/**
	 * The seconds left for the current question are held in tick, which drops by 0.01 per timer
	 * run and is reset to answerTime for each question. The Timer itself is replaced per question
	 * because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the Timer thread run on the
	 * main thread, where views may be touched.
	 */
	private Handler timerHandler;
	/**
	 * Both values are in milliseconds: the first run comes after 10 ms, then one run every 10 ms,
	 * which with the 0.01 decrement makes tick roughly count seconds.
	 */
	private int delay;
	private int period;
	/**
	 * Running score from answers alone, kept at zero or above; bonuses are added only into
	 * totalScore at the end.
	 */
	private double points;
	private TextView timerText;
	private TextView pointsText;
	private AbsoluteLayout presidentPicGroup, presidentNoGroup, presidentYearGroup, presidentSimpleQuestionGroup ;
	private ImageView presidentPic;
	private TextView yearQuestionText;
	private TextView noQuestionText;
	private TextView simpleQuestionText;
	/**
	 * decimal formats used for displaying numbers
	 */
	private DecimalFormat df;
	/**
	 * df shows the countdown with two decimals; pointsDf has no fraction digits, so 91.2 points
	 * displays as 91.
	 */
	private DecimalFormat pointsDf;
	
	private Button cancelButton, button1,button2,button3;
	private Random generator = new Random();
	
	/**
	 * correctAnswer and the wrong answers are row positions in presidentsCursor, not _IDs.
	 * correctButton is 1 to 3 once a question is set and 0 before the first, so the first question
	 * may use any button; correctAnswer starting at 0 likewise keeps row 0 out of the first
	 * question.
	 */
	private int correctAnswer, wrongAnswer1, wrongAnswer2, correctButton=0;
	/**
	 * 0 = ordinal number, 1 = years, 2 = hint, 3 = portrait, as chosen in setQuestion; the perk
	 * checks count answers by this value.
	 */
	private int questionType;

	/**
	 * cursor to get the presidents data, and DB to store data;
	 */
	private Cursor presidentsCursor;
	/**
	 * Taken from StartUpScreen's static field, not opened here.
	 */
	private DataBaseHelper myDbHelper;
	/**
	 * The _ID column of the correct row, turned into a string and compared against the group
	 * arrays.
	 */
	private int correctId;
	private double pointsMultiplier=0.0;
	
	/**
	 * Static final int to define which btn was clicked during the game
	 */
	private static final int BUTTON_ONE=1;
	/**
	 * validateAnswer receives one of these from the clicks, or -1 from a timeout, which never
	 * matches correctButton and so scores as wrong.
	 */
	private static final int BUTTON_TWO=2;
	private static final int BUTTON_THREE=3;
	/**
	 * 
	 * Static ints to define which bonus applies to respective question type
	 * answered.
	 */
	private static int TOP_PRESIDENTS_MAXIMUM_BONUS;
	/**
	 * Static, and reassigned on every onCreate by initGameBonusAndPerks according to the chosen
	 * party; if neither party matches, they keep whatever an earlier game set, or 0.
	 */
	private static int TWENTY_CENTURY_PRESIDENTS_MAXIMUM_BONUS;
	private static int DEMOCRATIC_PRESIDENTS_MAXIMUM_BONUS;
	private static int REPUBLICAN_PRESIDENTS_MAXIMUM_BONUS;
	private static int TWO_TERMS_PRESIDENTS_MAXIMUM_BONUS;
	private static int ONE_TERM_PRESIDENTS_MAXIMUM_BONUS;
	private static int SCHOOL_PERK_BONUS;
	private static int SHARP_EYE_PERK_BONUS;
	private static int FACTS_FANATIC_PERK_BONUS;
	private static int TIME_TRAVELER_PERK_BONUS;
	/**
	 * doubles used in calculating bonusses
	 */
	private double topPresidentsAnswers=0.0, democraticPresidentsAnswers=0.0, republicanPresidentsAnswers=0.0,
			oneTermPresidentsAnswers=0.0, twoTermsPresidentsAnswers=0.0, twentyCenturyPresidentsAnswers=0.0;
	/**
	 * Doubles, so that answers divided by questions gives a fraction in checkIfAllOver instead of
	 * integer division. A president may fall in several groups, and each matching group is
	 * counted.
	 */
	private double topPresidentsQuestions=0.0, democraticPresidentsQuestions=0.0, republicanPresidentsQuestions=0.0,
	oneTermPresidentsQuestions=0.0, twoTermsPresidentsQuestions=0.0, twentyCenturyPresidentsQuestions=0.0;
	private double topPresidentsBonus,twentyCenturyPresidentsBonus,democraticPresidentsBonus,
	republicanPresidentsBonus,twoTermsPresidentsBonus,oneTermPresidentsBonus;

	/**
	 * String arrays for presidents groups
	 */
	private String[] topPresidentsArray;
	/**
	 * Each array holds _ID values as strings; membership is tested by checkIfInArray against
	 * correctId.
	 */
	private String[] twentyCenturyPresidentsArray;
	private String[] democraticPresidentsArray;
	private String[] republicanPresidentsArray;
	private String[] twoTermsPresidentsArray;
	private String[] oneTermPresidentsArray;
	
	/**
	 * Arraylists which will store the questions answered and question total
	 */
	private ArrayList<Integer> questionTypeAnswered = new ArrayList<Integer>();
	/**
	 * Holds one question type per question asked (total) and per question answered correctly
	 * (answered); the perk checks count the entries of each type.
	 */
	private ArrayList<Integer> questionTypeTotal = new ArrayList<Integer>();

	
	/**
	 * Flags which will establish if a perk was obtained or not during game.
	 */
	private int schoolPerk=0;
	/**
	 * Perk flags are 0 or 1, set only when the game ends, and returned to the caller.
	 */
	private int sharpeyePerk=0;
	private int factsFanaticPerk=0;
	private int timeTravelerPerk=0;
	/**
	 *Bonusses for each of the perks
	 */
	private int factsFanaticBonus;
	/**
	 * Perk bonus points for this game, each 0 unless its perk was earned.
	 */
	private int sharpeyeBonus;
	private int schoolPerkBonus;
	private int timeTravelerBonus;
	private double totalScore;
	
	/**
	 * Only DIALOG_GAMEOVER_ID is built in onCreateDialog; any other id gives no dialog.
	 */
	static final int DIALOG_WIN_ID = 0;
	static final int DIALOG_GAMEOVER_ID = 1;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_screen);
		
		//parse all the string arrays
		
		topPresidentsArray = "16,32,1,3,26,28,7,36,33,34".split("\\,") ;
		twentyCenturyPresidentsArray = "26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44"
			.split("\\,") ;
		republicanPresidentsArray = "16,18,19,20,21,23,25,26,27,29,30,31,34,37,38,40,41,43"
			.split("\\,") ;
		democraticPresidentsArray = "17,22,24,28,32,33,35,36,39,42,44"
			.split("\\,") ;
		twoTermsPresidentsArray = "3,4,5,7,18,22,24,28,34,40,42,43,1"
			.split("\\,") ;
		oneTermPresidentsArray = "6,8,11,14,15,19,23,27,31,39,41,2"
			.split("\\,") ;
		
		//init game bonus 
		initGameBonusAndPerks();
		
		/**
		 * Timer initialization
		 */
		delay=10;
		period=10;
		points=0.0;
		df = new DecimalFormat("0.00");
		pointsDf = new DecimalFormat("########");
		
		
		
		timerHandler=new Handler();
		timerText = (TextView) findViewById(R.id.timer_text);
		pointsText = (TextView) findViewById(R.id.points_text);
		
				
		
		//initialize the presidents question view objects
		presidentPic=(ImageView)findViewById(R.id.president_pic);
		yearQuestionText=(TextView)findViewById(R.id.year_text);
		noQuestionText=(TextView)findViewById(R.id.no_text);
		simpleQuestionText=(TextView)findViewById(R.id.simple_question_text);
		//initialize the presidents question view groups
		presidentPicGroup=(AbsoluteLayout)findViewById(R.id.picGroup);
		presidentNoGroup=(AbsoluteLayout)findViewById(R.id.noGroup);
		presidentYearGroup=(AbsoluteLayout)findViewById(R.id.yearGroup);
		presidentSimpleQuestionGroup=(AbsoluteLayout)findViewById(R.id.simplequestionGroup);
		//hide them all
		presidentPicGroup.setVisibility(View.GONE);
		presidentNoGroup.setVisibility(View.GONE);
		presidentYearGroup.setVisibility(View.GONE);
		presidentSimpleQuestionGroup.setVisibility(View.GONE);
		
		
		
		// The countdown starts before the difficulty is read, so tick is still 0 for the first
		// runs. The timeouts they post run only after onCreate returns, when tick already holds
		// answerTime, and timeIsOver rechecks tick, so they do nothing.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				onTimerTick();

			}
		}, delay, period);
		
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					cancelGame();
				}
		});
		
		button1 = (Button)findViewById(R.id.buttonOne);
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					validateAnswer(BUTTON_ONE);
				}
		});
		
		button2 = (Button)findViewById(R.id.buttonTwo);
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					validateAnswer(BUTTON_TWO);
				}
		});
		
		button3 = (Button)findViewById(R.id.buttonThree);
		button3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					validateAnswer(BUTTON_THREE);
				}
		});
		
		/* Database work, cursors fetching etc starts here */
		myDbHelper = StartUpScreen.myDbHelper;
		
		// Its first column is the stored difficulty value that setDifficultyProperties maps to a
		// band.
		Cursor difficultyCursor = myDbHelper.fetchDifficulty();

		presidentsCursor = myDbHelper.fetchPresidents();
		startManagingCursor(presidentsCursor);
		
		// Difficulty must be set and the presidents cursor fetched before the first
		// randomizeAnswers call, which draws row positions from that cursor.
		setDifficultyProperties(difficultyCursor.getInt(0));
		difficultyCursor.close();
		

		//randomize the question answers and quesiton
		randomizeAnswers();
		
	}


	/**
	 * Fills the static bonus caps from StartUpScreen.party. A Democrat game caps top presidents at
	 * 150 and Democratic presidents at 120; a Republican game caps the TWENTY_CENTURY group at 130
	 * and Republican presidents at 120. The one-term, two-term and perk values are the same for
	 * both.
	 */
	private void initGameBonusAndPerks() {

		if (StartUpScreen.party==StartUpScreen.DEMOCRAT){
			TOP_PRESIDENTS_MAXIMUM_BONUS=150;
			TWENTY_CENTURY_PRESIDENTS_MAXIMUM_BONUS=80;
			DEMOCRATIC_PRESIDENTS_MAXIMUM_BONUS=120;
			REPUBLICAN_PRESIDENTS_MAXIMUM_BONUS=90;
			TWO_TERMS_PRESIDENTS_MAXIMUM_BONUS=100;
			ONE_TERM_PRESIDENTS_MAXIMUM_BONUS=100;
			SCHOOL_PERK_BONUS=100;
			SHARP_EYE_PERK_BONUS=150;
			FACTS_FANATIC_PERK_BONUS=250;
			TIME_TRAVELER_PERK_BONUS=500;			
		}
		if (StartUpScreen.party==StartUpScreen.REPUBLICAN){
			TOP_PRESIDENTS_MAXIMUM_BONUS=100;
			TWENTY_CENTURY_PRESIDENTS_MAXIMUM_BONUS=130;
			DEMOCRATIC_PRESIDENTS_MAXIMUM_BONUS=90;
			REPUBLICAN_PRESIDENTS_MAXIMUM_BONUS=120;
			TWO_TERMS_PRESIDENTS_MAXIMUM_BONUS=100;
			ONE_TERM_PRESIDENTS_MAXIMUM_BONUS=100;
			SCHOOL_PERK_BONUS=100;
			SHARP_EYE_PERK_BONUS=150;
			FACTS_FANATIC_PERK_BONUS=250;
			TIME_TRAVELER_PERK_BONUS=500;
		}
		
	}
	

	/**
	 * Builds the end-of-game dialog from values that checkIfAllOver has just computed, since it is
	 * shown only from there. Each group row reads answers/questions, e.g. 3/4, beside its bonus;
	 * the perk rows read correct/total for question types 0 (school), 3 (sharp eye), 2 (facts
	 * fanatic) and 1 (time traveler).
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		switch(id){
		case DIALOG_GAMEOVER_ID:
			dialog=new Dialog(this, R.style.Theme_InitialDialog);
			dialog.setContentView(R.layout.end_game_dialog);
			dialog.setTitle("Custom Dialog");
	
			/**
			 * We fill in all the data to the dialog window
			 */
			final TextView textBonus0= (TextView)dialog.findViewById(R.id.playPointsBonusTextView);
			textBonus0.setText(pointsDf.format(points));
			
			final TextView text1= (TextView)dialog.findViewById(R.id.topPresidentsTextView);
			text1.setText(
					new StringBuilder().append(pointsDf.format(topPresidentsAnswers))
					.append("/").append(pointsDf.format(topPresidentsQuestions)).toString());
			final TextView textBonus1= (TextView)dialog.findViewById(R.id.topPresidentsBonusTextView);
			textBonus1.setText(pointsDf.format(topPresidentsBonus));

			final TextView text2= (TextView)dialog.findViewById(R.id.twentyCenturyPresidentsTextView);
			text2.setText(
					new StringBuilder().append(pointsDf.format(twentyCenturyPresidentsAnswers))
					.append("/").append(pointsDf.format(twentyCenturyPresidentsQuestions)).toString());
			final TextView textBonus2= (TextView)dialog.findViewById(R.id.twentyCenturyPresidentsBonusTextView);
			textBonus2.setText(pointsDf.format(twentyCenturyPresidentsBonus));

			final TextView text3= (TextView)dialog.findViewById(R.id.democraticPresidentsTextView);
			text3.setText(
					new StringBuilder().append(pointsDf.format(democraticPresidentsAnswers))
					.append("/").append(pointsDf.format(democraticPresidentsQuestions)).toString());
			final TextView textBonus3= (TextView)dialog.findViewById(R.id.democraticPresidentsBonusTextView);
			textBonus3.setText(pointsDf.format(democraticPresidentsBonus));

			final TextView text4= (TextView)dialog.findViewById(R.id.republicanPresidentsTextView);
			text4.setText(
					new StringBuilder().append(pointsDf.format(republicanPresidentsAnswers))
					.append("/").append(pointsDf.format(republicanPresidentsQuestions)).toString());
			final TextView textBonus4= (TextView)dialog.findViewById(R.id.republicanPresidentsBonusTextView);
			textBonus4.setText(pointsDf.format(republicanPresidentsBonus));

			final TextView text5= (TextView)dialog.findViewById(R.id.twoTermsPresidentsTextView);
			text5.setText(
					new StringBuilder().append(pointsDf.format(twoTermsPresidentsAnswers))
					.append("/").append(pointsDf.format(twoTermsPresidentsQuestions)).toString());
			final TextView textBonus5= (TextView)dialog.findViewById(R.id.twoTermsPresidentsBonusTextView);
			textBonus5.setText(pointsDf.format(twoTermsPresidentsBonus));

			final TextView text6= (TextView)dialog.findViewById(R.id.oneTermPresidentsTextView);
			text6.setText(
					new StringBuilder().append(pointsDf.format(oneTermPresidentsAnswers))
					.append("/").append(pointsDf.format(oneTermPresidentsQuestions)).toString());
			final TextView textBonus6= (TextView)dialog.findViewById(R.id.oneTermPresidentsBonusTextView);
			textBonus6.setText(pointsDf.format(oneTermPresidentsBonus));


			final TextView text7= (TextView)dialog.findViewById(R.id.schoolPerkTextView);
			text7.setText(
					new StringBuilder()
					.append(checkQuestionTypeAnswer(0)).append("/")
					.append(checkQuestionTypeTotal(0)).toString());
			final TextView textBonus7= (TextView)dialog.findViewById(R.id.schoolPerkBonusTextView);
			textBonus7.setText(pointsDf.format(schoolPerkBonus));

			final TextView text8= (TextView)dialog.findViewById(R.id.sharpeyePerkTextView);
			text8.setText(
					Integer.toString(checkQuestionTypeAnswer(3))
					+"/"+Integer.toString(checkQuestionTypeTotal(3)));
			final TextView textBonus8= (TextView)dialog.findViewById(R.id.sharpeyePerkBonusTextView);
			textBonus8.setText(pointsDf.format(sharpeyeBonus));

			final TextView text9= (TextView)dialog.findViewById(R.id.factsFanaticPerkTextView);
			text9.setText(
					Integer.toString(checkQuestionTypeAnswer(2))
					+"/"+Integer.toString(checkQuestionTypeTotal(2)));
			final TextView textBonus9= (TextView)dialog.findViewById(R.id.factsFanaticPerkBonusTextView);
			textBonus9.setText(pointsDf.format(factsFanaticBonus));

			final TextView text10= (TextView)dialog.findViewById(R.id.timeTravelerPerkTextView);
			text10.setText(
					Integer.toString(checkQuestionTypeAnswer(1))
					+"/"+Integer.toString(checkQuestionTypeTotal(1)));
			final TextView textBonus10= (TextView)dialog.findViewById(R.id.timeTravelerPerkBonusTextView);
			textBonus10.setText(pointsDf.format(timeTravelerBonus));
			
			final TextView textBonus11= (TextView)dialog.findViewById(R.id.totalBonusTextView);
			textBonus11.setText(pointsDf.format(totalScore));
			
			// Tapping OK and dismissing the dialog both call sendResultToMainActivity, which sets
			// RESULT_OK and finishes this activity.
			Button okButton = (Button)dialog.findViewById(R.id.ok_to_pop_up);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//send the results back to the calling activity
					sendResultToMainActivity();

					
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {


					//send the results back to the calling activity
					sendResultToMainActivity();
					
				}
			});
			
			break;
		default:
			dialog=null;
		}
		
		return dialog;
	}
	
	/**
	 * Saves nothing beyond the default, so no game state survives; onPause ends the game in any
	 * case.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Leaving the screen stops the countdown and finishes the activity, so a game cannot be
	 * resumed; unless a result was already set, the caller gets the default RESULT_CANCELED.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
		finish();
	}


	/**
	 * Scores the answer given by from (1 to 3, or -1 for a timeout), updates the per-group and
	 * per-type tallies, and animates the two wrong buttons; the question only advances when that
	 * animation ends.
	 */
	private void validateAnswer(int from) {

		final Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_correct_answer);
		
		// Cancelling the timer stops new ticks, and removing the timeouts it already posted stops
		// them from counting this question again. Disabling the buttons stops further clicks
		// while the wrong answers animate. onAnimationEnd re-enables the buttons, and nextQuestion
		// starts a fresh timer.
		timer.cancel();
		timerHandler.removeCallbacks(timeOver);
		button1.setEnabled(false);
		button2.setEnabled(false);
		button3.setEnabled(false);
	
		buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				nextQuestion();	
				button1.setEnabled(true);
				button2.setEnabled(true);
				button3.setEnabled(true);
			}
		});

		// On a correct answer, record the question type and count each group that contains the
		// president.
		if (correctButton==from){

			questionTypeAnswered.add(questionType);
			
			if (checkIfInArray (topPresidentsArray, String.valueOf(correctId))) topPresidentsAnswers++;
			if (checkIfInArray (democraticPresidentsArray, String.valueOf(correctId))) democraticPresidentsAnswers++;
			if (checkIfInArray (republicanPresidentsArray, String.valueOf(correctId))) republicanPresidentsAnswers++;
			if (checkIfInArray (oneTermPresidentsArray, String.valueOf(correctId))) oneTermPresidentsAnswers++;
			if (checkIfInArray (twoTermsPresidentsArray, String.valueOf(correctId))) twoTermsPresidentsAnswers++;
			if (checkIfInArray (twentyCenturyPresidentsArray, String.valueOf(correctId))) twentyCenturyPresidentsAnswers++;
			
			// Faster answers earn more because tick is the time left: answering on Easy with 3.20
			// s left gives 3.20 * 10 * 2.85 = 91.2 points.
			points+=tick*10*pointsMultiplier;
			pointsText.setText(pointsDf.format(points));
			
		} else {
			
			// A wrong or timed-out answer costs a flat half of the full-time reward, e.g. on Easy
			// 5 * 10 * 2.85 / 2 = 71.25, and the score is clamped at 0.
			points-=answerTime*10*pointsMultiplier/2;
			if(points<0) points=0.0;
			pointsText.setText(pointsDf.format(points));
		}
		
		// Totals are counted for every question, right or wrong, so each bonus ratio is answers
		// out of questions asked.
		questionTypeTotal.add(questionType);
		//compute to which other arrays the question refers
		if (checkIfInArray (topPresidentsArray, String.valueOf(correctId))) topPresidentsQuestions++;
		if (checkIfInArray (democraticPresidentsArray, String.valueOf(correctId))) democraticPresidentsQuestions++;
		if (checkIfInArray (republicanPresidentsArray, String.valueOf(correctId))) republicanPresidentsQuestions++;
		if (checkIfInArray (oneTermPresidentsArray, String.valueOf(correctId))) oneTermPresidentsQuestions++;
		if (checkIfInArray (twoTermsPresidentsArray, String.valueOf(correctId))) twoTermsPresidentsQuestions++;
		if (checkIfInArray (twentyCenturyPresidentsArray, String.valueOf(correctId))) twentyCenturyPresidentsQuestions++;
		
		
		// Animates the two wrong buttons, which also shows the player which button was right.
		switch(correctButton) {
		case BUTTON_ONE: 
			button2.startAnimation(buttonAnimation); 
			button3.startAnimation(buttonAnimation);
			break;
		case BUTTON_TWO: 
			button1.startAnimation(buttonAnimation); 
			button3.startAnimation(buttonAnimation);
			break;
		case BUTTON_THREE: 
			button1.startAnimation(buttonAnimation); 
			button2.startAnimation(buttonAnimation);
			break;
		}
	}

	/**
	 * A function to set difficulty properties which were previously set by user
	 * @param 	progress
	 * 			Variable read from cursor referring to difficulty level
	 *****************
	 */
		
	protected void setDifficultyProperties(int progress) {
		// Maps the value to three bands: 0-32 easy, 33-65 normal and 66-100 hard. For example, 50
		// gives 5 s per question, 45 questions and multiplier 3.62. A value outside 0-100 matches
		// no band, leaving answerTime, questionsNo and pointsMultiplier at their defaults of 0.
		Log.d("GameScreen", String.valueOf(progress));
		if (progress<33 && progress>=0){
			//easy
			answerTime=EASY_ANSWER_TIME;
			questionsNo=EASY_QUESTIONS_NUMBER;
			pointsMultiplier=EASY_MULTIPLIER;
		}
		if (progress<66 && progress>=33){
			//normal
			answerTime=NORMAL_ANSWER_TIME;
			questionsNo=NORMAL_QUESTIONS_NUMBER;
			pointsMultiplier=NORMAL_MULTIPLIER;
			
		}
			if (progress<=100 && progress>=66){
				//hard
				answerTime=HARD_ANSWER_TIME;
				questionsNo=HARD_QUESTIONS_NUMBER;
				pointsMultiplier=HARD_MULTIPLIER;
				
			}
		// Starts the first question's countdown at the full answer time.
		tick=answerTime;
		
		
	}
	
	/**
	 * Returns the total and each perk flag as strings formatted by pointsDf, so an earned flag
	 * reads "1". The caller must read the keys used here, including scholar_perk for the school
	 * perk and bookworm_perk for the time traveler perk.
	 */
	private void sendResultToMainActivity() {
		//set the result intent to the parent on this dialog which 
		// is this activity
		Intent myIntent = new Intent();
		
		myIntent.putExtra("total_score", pointsDf.format(totalScore));
		
		myIntent.putExtra("scholar_perk", pointsDf.format(schoolPerk));
		myIntent.putExtra("sharp_eye_perk", pointsDf.format(sharpeyePerk));
		myIntent.putExtra("facts_fanatic_perk", pointsDf.format(factsFanaticPerk));
		myIntent.putExtra("bookworm_perk", pointsDf.format(timeTravelerPerk));
		
		setResult(RESULT_OK, myIntent);
		finish();
	}


	/**
	 * Linear search with string equality; an empty array gives false.
	 */
	private boolean checkIfInArray(String[] searchedArray, String value) {
				
		for (String elem : searchedArray) {
			if (elem.equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Sets up the next question, retrying by recursion until three rules hold: the correct row
	 * differs from the previous one, the two wrong rows differ from it and from each other, and
	 * the correct button differs from the previous one. Each retry first restores correctAnswer,
	 * so the "differs from previous" test keeps comparing with the question actually shown. At
	 * least three rows are needed, or no draw can pass. Callers ignore the boolean.
	 */
	private boolean randomizeAnswers() {
		int exCorrectAnswer=correctAnswer;
		correctAnswer=generator.nextInt(presidentsCursor.getCount());
		
		
		// No restore is needed in this branch because the new value already equals the previous
		// one.
		if (exCorrectAnswer==correctAnswer){
			randomizeAnswers();
			return false;
		} else {

			// setQuestion reads the cursor's current row, so the cursor is moved to the correct
			// row first. The question is therefore drawn before the wrong answers and is redrawn
			// on any retry below.
			presidentsCursor.moveToPosition(correctAnswer);
			setQuestion();
			
			wrongAnswer1=generator.nextInt(presidentsCursor.getCount());
			wrongAnswer2=generator.nextInt(presidentsCursor.getCount());

		}
		
		
		// Any clash retries the whole draw, including a new question.
		if (wrongAnswer1 == correctAnswer||wrongAnswer2 == correctAnswer||wrongAnswer2 == wrongAnswer1) {
			correctAnswer=exCorrectAnswer;
			randomizeAnswers();
			return false;
		}

		
		int exCorrectButton=correctButton;

		// Per draw, button 1 is chosen with chance 1/2 and buttons 2 and 3 with 1/4 each, before a
		// repeat of the previous button is rejected.
		if(generator.nextBoolean()){
			correctButton=BUTTON_ONE;
			
			if (exCorrectButton==correctButton) {
				correctAnswer=exCorrectAnswer;
				randomizeAnswers();
				return false;
			}
			
			presidentsCursor.moveToPosition(correctAnswer);
			button1.setText(presidentsCursor.getString(presidentsCursor
					.getColumnIndex("name")));

			presidentsCursor.moveToPosition(wrongAnswer1);
			button2.setText(presidentsCursor.getString(presidentsCursor
					.getColumnIndex("name")));

			presidentsCursor.moveToPosition(wrongAnswer2);
			button3.setText(presidentsCursor.getString(presidentsCursor
					.getColumnIndex("name")));
		
			
		}else {
			if(generator.nextBoolean()){
				correctButton=BUTTON_TWO;			
				
				if (exCorrectButton==correctButton) {
					correctAnswer=exCorrectAnswer;
					randomizeAnswers();
					return false;
				}
				
				presidentsCursor.moveToPosition(wrongAnswer1);
				button1.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));

				presidentsCursor.moveToPosition(correctAnswer);
				button2.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));

				presidentsCursor.moveToPosition(wrongAnswer2);
				button3.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));
					
			}else {
				correctButton=BUTTON_THREE;
				
				if (exCorrectButton==correctButton) {
					correctAnswer=exCorrectAnswer;
					randomizeAnswers();
					return false;
				}
				
				
				// With button 3 correct, the wrong answers go on buttons 1 and 2 in reverse order,
				// wrongAnswer2 first.
				presidentsCursor.moveToPosition(wrongAnswer2);
				button1.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));

				presidentsCursor.moveToPosition(wrongAnswer1);
				button2.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));

				presidentsCursor.moveToPosition(correctAnswer);
				button3.setText(presidentsCursor.getString(presidentsCursor
						.getColumnIndex("name")));						
				
			}
		}

		//read the id of the correct answer, not of the last row shown
		presidentsCursor.moveToPosition(correctAnswer);
		correctId=(presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID)));
		
		return true;
	
	}

	
	


	/**
	 * Picks one of four question types with equal chance, shows only its view group and fills it
	 * from the cursor's current row, which the caller must already have moved to the correct
	 * answer. The return value is always null and unused.
	 */
	private CharSequence setQuestion() {

		
		/**
		 * Choose at random between question type with presidential 
		 * number, pic, year of presidency or simple question about 
		 * president. The question
		 * will be randomnly chosen between case 0 and case 3.
		 * Naming goes like this: 	case 0 = no question, 
		 * 							case 1 = year question
		 * 							case 2 = simple question
		 * 							case 3 = picture question
		 */
		questionType=generator.nextInt(4);
		
		switch(questionType){
			case 0:
				presidentPicGroup.setVisibility(View.GONE);
				presidentNoGroup.setVisibility(View.VISIBLE);
				presidentYearGroup.setVisibility(View.GONE);
				presidentSimpleQuestionGroup.setVisibility(View.GONE);
				
				String extension;
				// The ordinal suffix comes from the _ID: 1, 21, 31 and 41 take st; 2, 22, 32 and
				// 42 take nd; 3, 23, 33 and 43 take rd; all others take th. So 11, 12 and 13 read
				// 11th, 12th and 13th, and _ID 22 shows 22nd.
				if(	presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==1||
					presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==21||
					presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==31||
					presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==41	) 
							extension= "st";
				else {
					if (presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==2||
						presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==22||
						presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==32||
						presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==42 )
							extension="nd";
						else {
								if (presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==3||
									presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==23||
									presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==33||
									presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID))==43 )
										extension="rd";
									else
										extension="th";			
								}			
				}
				noQuestionText.setText(new StringBuilder()
				.append(presidentsCursor.getInt(presidentsCursor.getColumnIndex(BaseColumns._ID)))
				.append(extension).toString());
				break;
			case 1:
				presidentPicGroup.setVisibility(View.GONE);
				presidentNoGroup.setVisibility(View.GONE);
				presidentYearGroup.setVisibility(View.VISIBLE);
				presidentSimpleQuestionGroup.setVisibility(View.GONE);
				
				yearQuestionText.setText(presidentsCursor.getString(presidentsCursor.getColumnIndex("year")));
				
				break;
			case 2:
				presidentPicGroup.setVisibility(View.GONE);
				presidentNoGroup.setVisibility(View.GONE);
				presidentYearGroup.setVisibility(View.GONE);
				presidentSimpleQuestionGroup.setVisibility(View.VISIBLE);
				
				simpleQuestionText.setText(presidentsCursor.getString(presidentsCursor.getColumnIndex("hint")));
				
				break;
			case 3:
				presidentPicGroup.setVisibility(View.VISIBLE);
				presidentNoGroup.setVisibility(View.GONE);
				presidentYearGroup.setVisibility(View.GONE);
				presidentSimpleQuestionGroup.setVisibility(View.GONE);
				//set the image as a pic
				
				try {
					// The portrait is the asset named by the _ID plus .jpg, e.g. 16.jpg for _ID
					// 16. If opening it fails, the stack trace is printed and the image view is
					// left unchanged.
					InputStream picture = getAssets()
									.open(new StringBuilder().append(presidentsCursor
											.getInt(presidentsCursor
													.getColumnIndex(BaseColumns._ID)))
											.append(".jpg").toString());
					presidentPic.setImageBitmap(BitmapFactory.decodeStream(picture));
					picture.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		
		return null;
	}
	
	
	
	
	private void nextQuestion() {
		
		// questionsNo counts the answered question off before the check, so a game shows exactly
		// questionsNo questions. Easy asks 21: the one from onCreate and 20 more.
		questionsNo--;
		// tick is reset only after checkIfAllOver has scheduled the new timer and the next
		// question is drawn. A timeout that the new timer posts meanwhile runs later on the main
		// thread and finds tick above zero again.
		if (!checkIfAllOver()){
		randomizeAnswers();
		tick=answerTime;
		}
	}


	/**
	 * Runs on the Timer's thread every 10 ms and only posts work to the main thread: a timeout
	 * once tick has hit 0, otherwise a countdown step. At 0 it keeps posting timeouts on each run
	 * until validateAnswer cancels the timer.
	 */
	private void onTimerTick() {
		if(tick<=0.0)
			timerHandler.post(timeOver);
		else
			timerHandler.post(mUpdateResults);
	}

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	updateResultsInUi();
        }
    };
    
    /**
     * Kept as a single field because removeCallbacks in validateAnswer matches this same instance
     * to drop pending timeouts.
     */
    final Runnable timeOver = new Runnable() {
        public void run() {
        	timeIsOver();
        	
        }
    };

    /**
     * Rechecks tick on the main thread because, by the time the posted runnable runs, nextQuestion
     * may have reset tick for a new question.
     */
    private void timeIsOver() {
    	if (tick<=0.0){
    		validateAnswer(-1);
    	}
    }

	/**
	 * Takes 0.01 off per run and clamps at 0, so the display never goes negative; starting from
	 * 5.00, 250 runs bring it to 2.50.
	 */
	private void updateResultsInUi() {
		tick-=0.01;
		if (tick<0.0) tick=0.0;
		timerText.setText(df.format(tick));

	}
	
	
	/**
	 * Ends the game with RESULT_CANCELED and no score; the Timer is stopped by onPause as the
	 * activity finishes.
	 */
	private void cancelGame() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Always cancels the current timer. With questions left, it starts a fresh timer, since a
	 * cancelled java.util.Timer cannot schedule again, and returns false. Otherwise it closes the
	 * presidents cursor, computes the group and perk bonuses and the total, shows the game-over
	 * dialog and returns true.
	 */
	private boolean checkIfAllOver() {
		
		timer.cancel();
		if (questionsNo>0) {
			timer = new Timer();

			timer.schedule(new TimerTask() {
				@Override
				public void run() {

					onTimerTick();

				}
			}, delay, period);
			return false;
		}else {
			timer.cancel();
			
			presidentsCursor.close();
			
			
			
			// Each group bonus is the share answered correctly times that group's cap, or 0 when
			// no such question was asked. For example, 3 of 4 top presidents with a cap of 150
			// gives 112.5, counted as 112 in totalScore.
			if (topPresidentsQuestions!=0) topPresidentsBonus=topPresidentsAnswers/topPresidentsQuestions*TOP_PRESIDENTS_MAXIMUM_BONUS;
			else
				topPresidentsBonus=0;
			
			if (twentyCenturyPresidentsQuestions!=0) twentyCenturyPresidentsBonus=twentyCenturyPresidentsAnswers/twentyCenturyPresidentsQuestions*TWENTY_CENTURY_PRESIDENTS_MAXIMUM_BONUS;
			else
				twentyCenturyPresidentsBonus=0;
			
			if (democraticPresidentsQuestions!=0) democraticPresidentsBonus=democraticPresidentsAnswers/democraticPresidentsQuestions*DEMOCRATIC_PRESIDENTS_MAXIMUM_BONUS;
			else
				democraticPresidentsBonus=0;
			
			if (republicanPresidentsQuestions!=0) republicanPresidentsBonus=republicanPresidentsAnswers/republicanPresidentsQuestions*REPUBLICAN_PRESIDENTS_MAXIMUM_BONUS;
			else
				republicanPresidentsBonus=0;
			
			if (twoTermsPresidentsQuestions!=0) twoTermsPresidentsBonus=twoTermsPresidentsAnswers/twoTermsPresidentsQuestions*TWO_TERMS_PRESIDENTS_MAXIMUM_BONUS;
			else
				twoTermsPresidentsBonus=0;

			if (oneTermPresidentsQuestions!=0) oneTermPresidentsBonus=oneTermPresidentsAnswers/oneTermPresidentsQuestions*ONE_TERM_PRESIDENTS_MAXIMUM_BONUS;
			else
				oneTermPresidentsBonus=0;
				
			
			// Reset so that a perk not earned shows and adds 0.
			schoolPerkBonus=0;
			sharpeyeBonus=0;
			factsFanaticBonus=0;
			timeTravelerBonus=0;
			
			// A perk needs every question of its type answered correctly and at least one such
			// question. Its bonus is the base times the multiplier, truncated, e.g. 100 * 2.85 =
			// 285 for the school perk on Easy.
			if (checkQuestionTypeAnswer(0)==checkQuestionTypeTotal(0)&&checkQuestionTypeAnswer(0)!=0){ 
				schoolPerkBonus=(int)(SCHOOL_PERK_BONUS*pointsMultiplier);
				schoolPerk=1;
			}
			if (checkQuestionTypeAnswer(3)==checkQuestionTypeTotal(3)&&checkQuestionTypeAnswer(3)!=0){
				sharpeyeBonus=(int)(SHARP_EYE_PERK_BONUS*pointsMultiplier);
				sharpeyePerk=1;
			}
			if (checkQuestionTypeAnswer(2)==checkQuestionTypeTotal(2)&&checkQuestionTypeAnswer(2)!=0){
				factsFanaticBonus=(int)(FACTS_FANATIC_PERK_BONUS*pointsMultiplier);
				factsFanaticPerk=1;
			}
			if (checkQuestionTypeAnswer(1)==checkQuestionTypeTotal(1)&&checkQuestionTypeAnswer(1)!=0){
				timeTravelerBonus=(int)(TIME_TRAVELER_PERK_BONUS*pointsMultiplier);
				timeTravelerPerk=1;
			}
			
			
			
			// Each part is truncated to int before adding, so fractions are dropped per part; the
			// sum is then kept in a double.
			totalScore=(int)points+schoolPerkBonus+sharpeyeBonus+factsFanaticBonus+timeTravelerBonus
					+(int)topPresidentsBonus+(int)twentyCenturyPresidentsBonus+(int)democraticPresidentsBonus
					+(int)republicanPresidentsBonus+(int)twoTermsPresidentsBonus+(int)oneTermPresidentsBonus;
					
			
			// Opens the dialog built by onCreateDialog, which reads the totals just computed.
			showDialog(DIALOG_GAMEOVER_ID);
			return true;
		}
	}

	/**
	 * Counts how many questions of type i were asked, or 0 if none were.
	 */
	private int checkQuestionTypeTotal(int i) {
		int appearances=0;
		
		for(int answerType: questionTypeTotal ){
			if (answerType==i)
				appearances++;
		}
	
		return appearances;
	}


	/**
	 * Counts correct answers of type i. The result never exceeds checkQuestionTypeTotal(i),
	 * because a correct answer adds the same type to both lists.
	 */
	private int checkQuestionTypeAnswer(int i) {
		int appearances=0;
		
		for(int answerType: questionTypeAnswered ){
			if (answerType==i)
				appearances++;
		}
		
		
		
		return appearances;
	}





}
