package dalrera.game.dontwastetime;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The player's jobs, through MainActivity as the start joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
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

	@Test
	public void launchShowsTheLevelScreen() {
		int background = screen.getPixel(5, 5);
		for (int y : new int[] {290, 510, 730})
			assertNotEquals(background, screen.getPixel(220, y));
		assertTrue(jogo.abertura.isPlaying());
	}
}
