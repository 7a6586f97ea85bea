/*
 * Drives the app through Robolectric as a player would: it answers the welcome dialog, then taps
 * menu buttons and builds each requested screen from the intent the start screen started for a
 * result. Each screen's result is handed back to the start screen through `handBack`, and the test
 * then reads `StartUpScreen.myDbHelper` to check what was stored. The tests cover the party
 * choice, storing the difficulty only on OK, a full easy game of 21 questions with scoring, perks
 * and a timeout, a cancelled game, and the high-score list ordering.
 */
package com.calvidex.presidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartUpScreenTest {

	/**
	 * Answer buttons in 1-based order; index `n - 1` is the button the game calls `n`.
	 */
	private static final int[] ANSWER_BUTTONS = {R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree};

	/**
	 * Runs every task pending on the main looper; dialog dismissals and the wrong buttons'
	 * animation only finish after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app and answers the welcome dialog, as a player does first. */
	private static StartUpScreen startAndChoose(int partyButton) {
		StartUpScreen start = Robolectric.buildActivity(StartUpScreen.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(partyButton).performClick();
		idle();
		return start;
	}

	/** Taps a menu button and returns the intent that it started for a result. */
	private static Intent tap(StartUpScreen start, int button) {
		start.findViewById(button).performClick();
		// Reads the start that this tap just recorded, so each tap's intent is fetched straight
		// after its click.
		return shadowOf(start).getNextStartedActivityForResult().intent;
	}

	/**
	 * Passes the child's result code and result intent to the start screen as if the child had
	 * returned.
	 */
	private static void handBack(StartUpScreen start, Intent request, Activity child) {
		ShadowActivity shadowChild = shadowOf(child);
		shadowOf(start).receiveResult(request, shadowChild.getResultCode(), shadowChild.getResultIntent());
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static int storedDifficulty() {
		// Works only because `fetchDifficulty` already places the cursor on its one row.
		return StartUpScreen.myDbHelper.fetchDifficulty().getInt(0);
	}

	@Test
	public void welcomeDialogAsksForPartyAndOpensTheMenu() {
		StartUpScreen start = Robolectric.buildActivity(StartUpScreen.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(start.getString(R.string.partyQuestion), text(dialog.findViewById(R.id.initialPartyquestionText)));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.democratButton).getVisibility());
		assertEquals(View.INVISIBLE, start.findViewById(R.id.start_play).getVisibility());

		// The party is set at once on click, but the dialog stays showing until the looper idles.
		dialog.findViewById(R.id.republicanButton).performClick();
		assertEquals(StartUpScreen.REPUBLICAN, StartUpScreen.party);
		assertTrue(dialog.isShowing());
		idle();
		assertFalse(dialog.isShowing());
		for (int id : new int[] {R.id.start_play, R.id.difficulty, R.id.high_score}) {
			assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
		}
	}

	@Test
	public void difficultyIsStoredOnOkOnly() {
		StartUpScreen start = startAndChoose(R.id.democratButton);
		Intent request = tap(start, R.id.difficulty);
		// A fresh database yields difficulty 0; -1 would mean the extra was missing.
		assertEquals(0, request.getIntExtra("current_difficulty", -1));
		DifficultyScreen screen = Robolectric.buildActivity(DifficultyScreen.class, request).setup().get();
		assertEquals(screen.getString(R.string.difficulty_easy_text), text(screen.findViewById(R.id.difficulty_description_text)));

		((SeekBar) screen.findViewById(R.id.difficulty_seekbar)).setProgress(70);
		assertEquals(screen.getString(R.string.difficulty_hard_text), text(screen.findViewById(R.id.difficulty_description_text)));
		ImageView icon = (ImageView) screen.findViewById(R.id.difficulty_image);
		assertEquals(R.drawable.hard_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.ok_difficulty).performClick();
		handBack(start, request, screen);
		assertEquals(70, storedDifficulty());

		request = tap(start, R.id.difficulty);
		screen = Robolectric.buildActivity(DifficultyScreen.class, request).setup().get();
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.difficulty_seekbar);
		assertEquals(70, seekBar.getProgress());
		seekBar.setProgress(10);
		// The seek bar is moved to 10, but after cancel the stored value must stay 70.
		screen.findViewById(R.id.cancel_difficulty).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		handBack(start, request, screen);
		assertEquals(70, storedDifficulty());
	}

	private static int correctButton(GameScreen game) throws Exception {
		// `correctButton` is private, so reflection reads it; it is 1-based, as `answer` shows.
		java.lang.reflect.Field field = GameScreen.class.getDeclaredField("correctButton");
		field.setAccessible(true);
		return field.getInt(game);
	}

	private static double points(GameScreen game) {
		return Double.parseDouble(text(game.findViewById(R.id.points_text)));
	}

	/** Taps the right answer, or a wrong one, and lets the wrong buttons' animation end. */
	private static void answer(GameScreen game, boolean right) throws Exception {
		int correct = correctButton(game);
		// Picks another button for a wrong answer: correct 1 gives 2, 2 gives 3, 3 gives 1.
		int pick = right ? correct : correct % 3 + 1;
		game.findViewById(ANSWER_BUTTONS[pick - 1]).performClick();
		idle();
	}

	/**
	 * Counts the clock down, then keeps the UI thread busy while time is out, so the timer posts
	 * several timeouts before the first of them runs.
	 */
	private static void runOutOfTime(GameScreen game) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (game.tick > 0) {
			Thread.sleep(1);
			looper.runOneTask();
		}
		// The sleep lets the timer post its timeouts while no task runs; `idle` then runs them all
		// at once.
		Thread.sleep(100);
		idle();
	}

	@Test
	public void easyGameAsksTwentyOneQuestionsAndStoresItsScore() throws Exception {
		StartUpScreen start = startAndChoose(R.id.democratButton);
		Dialog welcome = ShadowDialog.getLatestDialog();
		Intent request = tap(start, R.id.start_play);
		ActivityController<GameScreen> controller = Robolectric.buildActivity(GameScreen.class, request).setup();
		GameScreen game = controller.get();

		Set<String> names = new HashSet<String>();
		for (int id : ANSWER_BUTTONS) {
			names.add(text(game.findViewById(id)));
		}
		assertEquals(3, names.size());
		String rightName = text(game.findViewById(ANSWER_BUTTONS[correctButton(game) - 1]));
		Cursor row = StartUpScreen.myDbHelper.fetchPresidents();
		// Advances until the row whose name matches the right answer; if none matches the cursor
		// ends after the last row, which the next assert rejects.
		while (row.moveToNext() && !row.getString(row.getColumnIndex("name")).equals(rightName)) { }
		assertFalse(row.isAfterLast());
		// Only one question group is visible; each branch checks its text against that president's
		// row, and `getString(0)` is the `_ID` column, the first in the projection.
		if (game.findViewById(R.id.yearGroup).getVisibility() == View.VISIBLE) {
			assertEquals(row.getString(row.getColumnIndex("year")), text(game.findViewById(R.id.year_text)));
		} else if (game.findViewById(R.id.simplequestionGroup).getVisibility() == View.VISIBLE) {
			assertEquals(row.getString(row.getColumnIndex("hint")), text(game.findViewById(R.id.simple_question_text)));
		} else if (game.findViewById(R.id.noGroup).getVisibility() == View.VISIBLE) {
			assertTrue(text(game.findViewById(R.id.no_text)).startsWith(row.getString(0)));
		} else {
			assertNotNull(((ImageView) game.findViewById(R.id.president_pic)).getDrawable());
		}

		// A wrong answer at zero points must leave the score at 0, not below it.
		answer(game, false);
		assertEquals(0.0, points(game), 0.0);
		answer(game, true);
		double raised = points(game);
		assertTrue(raised > 0);
		answer(game, false);
		assertTrue(points(game) < raised && points(game) >= 0);
		answer(game, true);
		raised = points(game);
		runOutOfTime(game);
		// After the timeout the score is expected to be 71.25 lower, within 1.0.
		assertEquals(raised - 71.25, points(game), 1.0);
		// Five questions are already done (four answers and the timeout), so 16 more right answers
		// reach 21; until then the welcome dialog stays the latest dialog.
		for (int answered = 5; answered < 21; answered++) {
			assertSame(welcome, ShadowDialog.getLatestDialog());
			answer(game, true);
		}
		Dialog end = ShadowDialog.getLatestDialog();
		assertNotSame(welcome, end);
		assertTrue(end.isShowing());

		// Number, year, hint and picture questions, with the perk each of them can earn.
		int[][] types = {{R.id.schoolPerkTextView, 0}, {R.id.timeTravelerPerkTextView, 0},
				{R.id.factsFanaticPerkTextView, 0}, {R.id.sharpeyePerkTextView, 0}};
		int asked = 0;
		for (int[] type : types) {
			String[] counts = text(end.findViewById(type[0])).split("/");
			asked += Integer.parseInt(counts[1]);
			// A perk counts only when every question of its type was right and at least one was
			// asked: "3/3" gives 1, "2/3" gives 0, "0/0" gives 0.
			type[1] = counts[0].equals(counts[1]) && !counts[0].equals("0") ? 1 : 0;
		}
		// The four per-type denominators must add up to all 21 questions.
		assertEquals(21, asked);
		int total = Integer.parseInt(text(end.findViewById(R.id.totalBonusTextView)));

		end.findViewById(R.id.ok_to_pop_up).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		handBack(start, request, game);
		controller.pause();
		Cursor scores = StartUpScreen.myDbHelper.fetchHighScore();
		assertEquals(1, scores.getCount());
		scores.moveToFirst();
		assertEquals(total, scores.getInt(scores.getColumnIndex("scores")));
		String[] perkColumns = {"scholar", "bookworm", "factsfanatic", "sharpeye"};
		// Column `i` is compared with row `i` of `types`, so `perkColumns` must stay in the same
		// order as `types`; the column name serves as the assert message.
		for (int i = 0; i < 4; i++) {
			assertEquals(perkColumns[i], types[i][1], scores.getInt(scores.getColumnIndex(perkColumns[i])));
		}
	}

	@Test
	public void cancelledGameStoresNothing() {
		StartUpScreen start = startAndChoose(R.id.democratButton);
		Intent request = tap(start, R.id.start_play);
		ActivityController<GameScreen> controller = Robolectric.buildActivity(GameScreen.class, request).setup();
		GameScreen game = controller.get();
		game.findViewById(R.id.cancel).performClick();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
		handBack(start, request, game);
		controller.pause();
		// A cancelled game must add no high-score row.
		assertEquals(0, StartUpScreen.myDbHelper.fetchHighScore().getCount());
	}

	/**
	 * All extras are put as strings, matching how the game's result is read back.
	 */
	private static Intent gameResult(String score, String scholar, String sharpEye, String factsFanatic, String bookworm) {
		return new Intent().putExtra("total_score", score).putExtra("scholar_perk", scholar)
				.putExtra("sharp_eye_perk", sharpEye).putExtra("facts_fanatic_perk", factsFanatic)
				.putExtra("bookworm_perk", bookworm);
	}

	@Test
	public void highScoresListBestGameFirstWithItsPerks() {
		StartUpScreen start = startAndChoose(R.id.democratButton);
		// Results are fed straight to the start screen without running a game; the lower score is
		// stored first.
		shadowOf(start).receiveResult(tap(start, R.id.start_play), Activity.RESULT_OK, gameResult("120", "1", "0", "1", "0"));
		shadowOf(start).receiveResult(tap(start, R.id.start_play), Activity.RESULT_OK, gameResult("340", "0", "1", "0", "1"));

		HighScores screen = Robolectric.buildActivity(HighScores.class, tap(start, R.id.high_score)).setup().get();
		GridView list = (GridView) screen.findViewById(R.id.highscore_list);
		assertEquals(2, list.getAdapter().getCount());
		int[] perkIcons = {R.id.score_scholar_prek_icon, R.id.score_sharp_eye_prek_icon,
				R.id.score_facts_fanatic_prek_icon, R.id.score_bookworm_prek_icon};
		// Each row shows rank, score, then one flag per icon in `perkIcons` order; 340 ranks first
		// because `fetchHighScore` sorts by score descending.
		String[] expected = {"1 340 0101", "2 120 1010"};
		for (int position = 0; position < 2; position++) {
			View row = list.getAdapter().getView(position, null, list);
			StringBuilder shown = new StringBuilder(text(row.findViewById(R.id.scoreRank)))
					.append(' ').append(text(row.findViewById(R.id.scoreHighScore))).append(' ');
			for (int icon : perkIcons) {
				shown.append(row.findViewById(icon).getVisibility() == View.VISIBLE ? '1' : '0');
			}
			assertEquals(expected[position], shown.toString());
		}
		screen.findViewById(R.id.go_to_main_menu).performClick();
		// Leaving the high-score screen returns a cancelled result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
