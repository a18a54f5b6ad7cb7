package dalrera.game.dontwastetime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: plays the game on Robolectric's phone. Each line of standard input "x y" is a tap there
 * (768x1024 coordinates), an empty line taps nothing; after each line one second of frames is drawn,
 * the screen is written to target/screen.png and the game's state is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	/**
	 * Indexed by estado / 10, so the states are 0, 10, 20 ... 50.
	 */
	static final String[] ESTADOS = {"EXIBINDO_NIVEIS (level screen)", "AGUARDANDO_INICIO (press START)",
			"FAZENDO_CONTAGEM_REGRESSIVA (remember the digits)", "AGUARDANDO_ESCOLHA (tap the digits from 0 up)",
			"AVALIANDO_ESCOLHA", "EXIBINDO_PLACAR (score screen)"};

	public static void main(String[] args) {
		// Runs this class's own test, so a plain java launch plays the game under Robolectric.
		Result result = JUnitCore.runClasses(Play.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Opens MainActivity as the launcher does, with the raw sounds known to the media player. */
	static ActivityController<MainActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The game view, given a 768x1024 surface by its callbacks, with its loop paused. */
	static Jogo jogo(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Jogo jogo = (Jogo) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// The same lock frames() takes, so these calls do not overlap a frame.
		synchronized (jogo.getHolder()) {
			jogo.surfaceCreated(jogo.getHolder());
			jogo.surfaceChanged(jogo.getHolder(), PixelFormat.RGBA_8888, 768, 1024);
			jogo.pauseGame();
		}
		// The loop may have begun a frame before the pause: it sleeps once that frame is done.
		while (jogo.gl.getState() != Thread.State.TIMED_WAITING)
			Thread.yield();
		return jogo;
	}

	/** Draws n frames with the game's own update() and desenhar(Canvas), as its loop would. */
	static void frames(Jogo jogo, Canvas canvas, int n) {
		for (int i = 0; i < n; i++)
			synchronized (jogo.getHolder()) {
				jogo.update();
				jogo.desenhar(canvas);
			}
	}

	static void tap(Jogo jogo, float x, float y) {
		jogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void play() throws Exception {
		ActivityController<MainActivity> controller = launch();
		Jogo jogo = jogo(controller.get());
		Bitmap screen = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Empty at first, so the first pass taps nothing and only draws.
		String line = "";
		do {
			String[] xy = line.trim().split("\\s+");
			if (xy.length == 2)
				tap(jogo, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			// jogo.fps frames make one second.
			frames(jogo, canvas, jogo.fps);
			// Runs work posted to the main looper, such as dialogs.
			shadowOf(controller.get().getMainLooper()).idle();
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(ESTADOS[jogo.estado / 10] + "; screen in target/screen.png");
		} while ((line = in.readLine()) != null);
		controller.pause().stop().destroy();
		jogo.surfaceDestroyed(jogo.getHolder());
	}
}
