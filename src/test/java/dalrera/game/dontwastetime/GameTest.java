/*
 * Plays the game through MainActivity as a player would: Play.launch opens the activity, Play.jogo
 * gives the view its 768x1024 surface with the loop thread paused, and each test then taps screen
 * points and steps frames by hand onto its own bitmap. Helpers read Jogo's private fields by
 * reflection, find digits by type and cell, and play a whole EASY round with a chosen stopwatch
 * wait. end destroys the surface after each test, which stops the loop thread.
 */
package dalrera.game.dontwastetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The player's jobs, through MainActivity as the start joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Tap heights passed to pick, which taps at x 385; in order they choose the levels with 6, 8
	 * and 10 digits.
	 */
	private static final int EASY = 355, MEDIUM = 575, HARD = 795;
	private ActivityController<MainActivity> controller;
	private Jogo jogo;
	private Bitmap screen;
	private Canvas canvas;

	@Before
	public void launch() {
		controller = Play.launch();
		jogo = Play.jogo(controller.get());
		screen = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		// Sixty frames, one second at the game's rate, leave the level screen drawn on the bitmap
		// before each test.
		Play.frames(jogo, canvas, 60);
	}

	@After
	public void end() {
		jogo.surfaceDestroyed(jogo.getHolder());
	}

	/**
	 * Unchecked: the caller's expected type decides the cast, so a wrong type fails with
	 * ClassCastException where the value is used.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(jogo, name);
	}

	private Vector<Sprite> numeros() {
		return field("numeros");
	}

	private ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}

	private float storedBest() {
		return new GerenciadorDeArquivo(jogo, "dontwastetime1.txt").getPontosAsFloat();
	}

	private void pick(int level) {
		Play.tap(jogo, 385, level);
		// Three frames let the game act on the tap before its state is checked.
		Play.frames(jogo, canvas, 3);
	}

	/** Taps START and returns the frames drawn until the digits are hidden. */
	private int start() {
		Play.tap(jogo, 385, 510);
		// The 1000-frame cap ends the loop if AGUARDANDO_ESCOLHA is never reached; dividing the
		// count by 60 gives whole seconds of countdown.
		int frames = 0;
		while (jogo.estado != Jogo.AGUARDANDO_ESCOLHA && frames < 1000) {
			Play.frames(jogo, canvas, 1);
			frames++;
		}
		return frames;
	}

	private void tapDigit(int digit) {
		// Taps inside the cell of each digit whose type matches, from its column and row at 100
		// pixels per cell.
		for (Sprite n : numeros())
			if (n.getTipo() == digit)
				Play.tap(jogo, n.getPosX() * 100 + 50, n.getPosY() * 100 + 200);
		Play.frames(jogo, canvas, 3);
	}

	/** An EASY round: the stopwatch runs for 1 + wait frames, then every digit is tapped in order. */
	private void round(int wait) {
		pick(EASY);
		start();
		Play.frames(jogo, canvas, 2 + wait);
		// Digits are tapped from 0 upward, the only order in which a tap takes effect.
		for (int digit = 0; digit < numeros().size(); digit++)
			tapDigit(digit);
		Play.frames(jogo, canvas, 1);
	}

	/** Moves the first launch that AppRater keeps three days back. */
	private void threeDaysPass() {
		SharedPreferences prefs = controller.get().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// commit writes at once, so the next launch reads the earlier first-launch time and the
		// three-day condition holds.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis()).commit();
	}

	private void quit() {
		Play.tap(jogo, 698, 75);
		Play.frames(jogo, canvas, 3);
	}

	private void playAgain() {
		Play.tap(jogo, 385, 800);
		Play.frames(jogo, canvas, 3);
	}

	@Test
	public void launchShowsTheLevelScreen() {
		int background = screen.getPixel(5, 5);
		for (int y : new int[] {290, 510, 730})
			assertNotEquals(background, screen.getPixel(220, y));
		assertTrue(jogo.abertura.isPlaying());
	}

	@Test
	public void eachLevelPlacesItsDigitsHiddenOnFreeCellsAndCountsDownItsSeconds() {
		int[] levels = {EASY, MEDIUM, HARD}, digits = {6, 8, 10}, seconds = {2, 4, 5};
		for (int i = 0; i < levels.length; i++) {
			pick(levels[i]);
			assertEquals(Jogo.AGUARDANDO_INICIO, jogo.estado);
			assertFalse(jogo.abertura.isPlaying());
			// somstart has played 1, 3 and 5 times on the three passes, two more per pass. The key
			// posX * 100 + posY counts distinct cells, so a size equal to the digit count means no
			// two digits share one.
			assertEquals(2 * i + 1, sounds().getResourcePlaybacks(R.raw.somstart).size());
			Set<Integer> cells = new HashSet<>();
			for (Sprite n : numeros()) {
				cells.add(n.getPosX() * 100 + n.getPosY());
				assertEquals(1, n.getFrame());
			}
			assertEquals(digits[i], cells.size());
			assertEquals(seconds[i], start() / 60);
			quit();
		}
	}

	@Test
	public void startShowsTheDigitsThenHidesThemAndStartsTheMusic() {
		pick(EASY);
		Play.tap(jogo, 385, 510);
		// Two frames into the countdown every digit shows frame 0; after start() all are back on
		// frame 1, the hidden face.
		Play.frames(jogo, canvas, 2);
		assertEquals(Jogo.FAZENDO_CONTAGEM_REGRESSIVA, jogo.estado);
		for (Sprite n : numeros())
			assertEquals(0, n.getFrame());
		start();
		for (Sprite n : numeros())
			assertEquals(1, n.getFrame());
		assertTrue(jogo.musica.isPlaying());
	}

	@Test
	public void onlyTheNextDigitVanishesWhileTheStopwatchRuns() {
		pick(EASY);
		start();
		// One frame enters the state, then 60 frames at 60 fps make one second.
		Play.frames(jogo, canvas, 61);
		assertEquals("1.00", field("tempoDecorrido"));
		// Tapping 1 first changes nothing; tapping 0, the next digit, kills only that sprite and
		// plays the key sound.
		tapDigit(1);
		assertTrue(numeros().stream().allMatch(Sprite::estaVivo));
		tapDigit(0);
		assertEquals(1, numeros().stream().filter(n -> !n.estaVivo()).count());
		assertTrue(sounds().wasResourcePlayed(R.raw.somteclas));
		Play.frames(jogo, canvas, 1);
		assertEquals("1.01", field("tempoDecorrido"));
	}

	@Test
	public void theLastDigitShowsTheScoreScreen() {
		round(0);
		assertEquals(Jogo.EXIBINDO_PLACAR, jogo.estado);
		// The first finished round, with no stored best, sets record and stores 0.01 seconds; the
		// music stops and the game-over sound plays.
		assertTrue(field("record"));
		assertEquals(0.01f, storedBest(), 0);
		assertFalse(jogo.musica.isPlaying());
		assertTrue(jogo.gameover.isPlaying());
	}

	@Test
	public void aTieIsARecordAWorseTimeKeepsTheBestAndZeroMeansNoBest() {
		round(0);
		playAgain();
		// An equal 0.01 still counts as a record, and the slower 60-frame round leaves 0.01
		// stored. Once reiniciar sets the best to 0, that same slower time counts as a record.
		round(0);
		assertTrue(field("record"));
		playAgain();
		round(60);
		assertFalse(field("record"));
		assertEquals(0.01f, storedBest(), 0);
		new GerenciadorDeArquivo(jogo, "dontwastetime1.txt").reiniciar();
		playAgain();
		round(60);
		assertTrue(field("record"));
	}

	private void assertCleanLevelScreen() {
		// Both ways back must leave no digits, level 0, no record flag and the opening music
		// playing.
		assertEquals(Jogo.EXIBINDO_NIVEIS, jogo.estado);
		assertTrue(numeros().isEmpty());
		assertEquals(0, (int) field("nivel"));
		assertFalse(field("record"));
		assertTrue(jogo.abertura.isPlaying());
	}

	@Test
	public void quitLeadsBackToACleanLevelScreen() {
		pick(EASY);
		start();
		quit();
		assertCleanLevelScreen();
		assertFalse(jogo.musica.isPlaying());
	}

	@Test
	public void playAgainLeadsBackToACleanLevelScreen() {
		round(0);
		playAgain();
		assertCleanLevelScreen();
		assertFalse(jogo.gameover.isPlaying());
	}

	@Test
	public void leavingAndComingBackPausesAndResumesTheCurrentScreen() {
		pick(EASY);
		start();
		// Pausing the activity pauses the loop and the music; both resume and a pause-stop-restart
		// cycle bring them back without restarting the opening music.
		controller.pause();
		assertTrue(jogo.gl.paused);
		assertFalse(jogo.musica.isPlaying());
		controller.resume();
		assertFalse(jogo.gl.paused);
		assertTrue(jogo.musica.isPlaying());
		controller.pause().stop().restart();
		assertFalse(jogo.gl.paused);
		assertTrue(jogo.musica.isPlaying());
		assertFalse(jogo.abertura.isPlaying());
		jogo.surfaceDestroyed(jogo.getHolder());
		assertFalse(jogo.gl.isAlive());
	}

	@Test
	public void optionsMenuInflatesAndBackFinishes() {
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill.
		assertTrue(controller.get().onCreateOptionsMenu(new PopupMenu(controller.get(), jogo).getMenu()));
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void theRatePromptComesAfterSevenLaunchesAndThreeDays() {
		// The launch in launch() was the first; these make launches 2 to 7, and with three days
		// not yet passed no prompt appears.
		for (int launch = 2; launch <= 7; launch++)
			Play.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		threeDaysPass();
		Play.launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The button's listener runs through the main looper, so it is idled before the next
		// launch reads the flag; reset clears the latest dialog, so null then means no new prompt.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.reset();
		Play.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void laterAsksAgainAndRateOpensTheStoreOnce() {
		// Three days pass first so only the count decides: launches 2 to 6 stay below seven.
		threeDaysPass();
		MainActivity activity = controller.get();
		for (int launch = 2; launch <= 6; launch++)
			AppRater.app_launched(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppRater.app_launched(activity);
		// Later sets no flag, so the eighth launch asks again; Rate sets it and opens this
		// package's store page, and the launch after that shows nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.reset();
		AppRater.app_launched(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=dalrera.game.dontwastetime",
				shadowOf(activity).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		AppRater.app_launched(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
