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
		Play.frames(jogo, canvas, 60);
	}

	@After
	public void end() {
		jogo.surfaceDestroyed(jogo.getHolder());
	}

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
		Play.frames(jogo, canvas, 3);
	}

	/** Taps START and returns the frames drawn until the digits are hidden. */
	private int start() {
		Play.tap(jogo, 385, 510);
		int frames = 0;
		while (jogo.estado != Jogo.AGUARDANDO_ESCOLHA && frames < 1000) {
			Play.frames(jogo, canvas, 1);
			frames++;
		}
		return frames;
	}

	private void tapDigit(int digit) {
		for (Sprite n : numeros())
			if (n.getTipo() == digit)
				Play.tap(jogo, n.getPosX() * 100 + 50, n.getPosY() * 100 + 200);
		Play.frames(jogo, canvas, 3);
	}

	/** Lets the stopwatch run for 1 + wait frames, then taps every digit in order. */
	private void finish(int wait) {
		Play.frames(jogo, canvas, 2 + wait);
		for (int digit = 0; digit < numeros().size(); digit++)
			tapDigit(digit);
		Play.frames(jogo, canvas, 1);
	}

	/** Moves the first launch that AppRater keeps three days back. */
	private void threeDaysPass() {
		SharedPreferences prefs = controller.get().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis()).commit();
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
	public void onlyTheNextDigitVanishesWhileTheStopwatchRuns() {
		pick(EASY);
		start();
		Play.frames(jogo, canvas, 5);
		assertEquals("0.08", field("tempoDecorrido"));
		tapDigit(1);
		assertTrue(numeros().stream().allMatch(Sprite::estaVivo));
		tapDigit(0);
		assertEquals(1, numeros().stream().filter(n -> !n.estaVivo()).count());
		assertTrue(sounds().wasResourcePlayed(R.raw.somteclas));
		Play.frames(jogo, canvas, 1);
		assertEquals("0.10", field("tempoDecorrido"));
	}

}
