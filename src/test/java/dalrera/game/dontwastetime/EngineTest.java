package dalrera.game.dontwastetime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The engine classes, called as the game and its other callers call them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private Activity activity;
	private Jogo jogo;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		jogo = new Jogo(activity);
	}

	@Test
	public void storedScoreReadsWritesAndResetsItsOwnFile() {
		GerenciadorDeArquivo arquivo = new GerenciadorDeArquivo(jogo, "dontwastetime2.txt");
		assertEquals(0, arquivo.getPontos());
		assertEquals(0f, arquivo.getPontosAsFloat(), 0);
		arquivo.gravarPontos(42);
		assertEquals(42, arquivo.getPontos());
		arquivo.gravarPontos("12.06");
		assertEquals(12.06f, arquivo.getPontosAsFloat(), 0);
		arquivo.reiniciar();
		assertEquals(0f, arquivo.getPontosAsFloat(), 0);
	}

	/** Records the stream ids that SoundPool.stop is given. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StopRecordingSoundPool.class)
	public void soundManagerPlaysTheRegisteredSoundAndStopsItsStream() {
		SoundManager.initSounds();
		SoundManager.addSound(activity, 3, R.raw.somstart);
		SoundManager.addSound(activity, 4, R.raw.somteclas);
		SoundManager.playSound(3, 1);
		SoundManager.playSound(4, 1, true);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
		assertEquals(0, pool.getResourcePlaybacks(R.raw.somstart).get(0).loop);
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.somteclas).get(0).loop);
		SoundManager.stopSound(4);
		// ShadowSoundPool's play hands out stream id 1.
		assertEquals(List.of(1), StopRecordingSoundPool.stopped);
	}

	@Test
	public void fadesStepTheirAlphaAndStopAtTheCaps() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		Sprite s = new Sprite(0, 0, 10, 10, "red");
		s.setFadeParams(0, 255, 100);
		s.setFadeIn(true);
		int[] fadeIn = new int[5];
		for (int i = 0; i < fadeIn.length; i++) {
			s.desenhar(canvas);
			fadeIn[i] = s.p.getAlpha();
		}
		assertArrayEquals(new int[] {0, 100, 200, 255, 255}, fadeIn);

		s.setFadeIn(false);
		s.setFadeOut(true);
		s.setFadeParams(0, 255, 100);
		int[] fadeOut = new int[5];
		for (int i = 0; i < fadeOut.length; i++) {
			s.desenhar(canvas, 0, 0);
			fadeOut[i] = s.p.getAlpha();
			if (i == 0) {
				assertEquals(0, s.getFadeStart());
				assertEquals(155, s.getFadeEnd());
			}
		}
		assertArrayEquals(new int[] {255, 155, 55, 0, 0}, fadeOut);
	}
}
