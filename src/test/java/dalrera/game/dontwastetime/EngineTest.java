/*
 * Exercises the engine classes directly on a Robolectric activity: the stored score file,
 * SoundManager's pool, CrossAd against a local HTTP server, Sprite drawing, frames, collisions and
 * fades, and AbstractJogo's touches, scaling, random draws and loop thread. setUp builds a fresh
 * activity and Jogo for each test and gives every media source a duration, so media players can be
 * prepared. Drawing is checked by reading pixels back from bitmaps in native graphics mode. The
 * loop is driven through Registro, a subclass that counts updates and records the events
 * AbstractJogo passes on, over a proxy surface.
 */
package dalrera.game.dontwastetime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.view.SurfaceHolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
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
		// Robolectric's media player needs info for each data source; this provider answers every
		// source with a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		jogo = new Jogo(activity);
	}

	@Test
	public void storedScoreReadsWritesAndResetsItsOwnFile() {
		// A fresh file reads as 0 both as int and as float; the string 12.06 is stored and read
		// back as the float 12.06, and reiniciar sets it back to 0. The name differs from the
		// dontwastetime1.txt that GameTest reads its best time from.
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
		/**
		 * Static so the test can read the ids without reaching the shadow instance; nothing here
		 * clears it.
		 */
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
		// Registers two raw sounds under keys 3 and 4; the three-argument playSound with true is
		// the one that plays looped.
		SoundManager.addSound(activity, 3, R.raw.somstart);
		SoundManager.addSound(activity, 4, R.raw.somteclas);
		SoundManager.playSound(3, 1);
		SoundManager.playSound(4, 1, true);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
		// In SoundPool a loop value of 0 plays once and -1 repeats until stopped, so the two plays
		// differ only in looping.
		assertEquals(0, pool.getResourcePlaybacks(R.raw.somstart).get(0).loop);
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.somteclas).get(0).loop);
		SoundManager.stopSound(4);
		// ShadowSoundPool's play hands out stream id 1.
		assertEquals(List.of(1), StopRecordingSoundPool.stopped);
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		// The declared length equals the body length; closing the exchange ends the response.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void crossAdShowsClosesAndOpensTheStore() throws Exception {
		// Port 0 lets the system pick a free loopback port, and base is built from the port
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		AtomicInteger requests = new AtomicInteger();
		// A real drawable from the app's resources serves as the ad image, read relative to the
		// directory the tests run in.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/n0.png"));
		server.createContext("/ad", exchange -> {
			// Counts hits on the ad list so the last step can prove that no request was made.
			requests.incrementAndGet();
			answer(exchange, ("old.png|old.package\n" + base + "/ad.png|some.game").getBytes());
		});
		server.createContext("/ad.png", exchange -> answer(exchange, png));
		// No context serves /missing.png, so the list arrives but the server answers its image
		// request with 404.
		server.createContext("/broken", exchange -> answer(exchange, (base + "/missing.png|some.game").getBytes()));
		server.start();
		try {
			Bitmap screen = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			CrossAd ad = new CrossAd(100, 100, 400, 200, jogo, activity);
			ad.mostrarCrossAd(base + "/ad", canvas);
			// A non-transparent pixel inside the window shows that the downloaded image was drawn.
			assertNotEquals(0, screen.getPixel(120, 120));
			// The tap at (200, 200) is on the ad and opens the store search for some.game, the
			// package of the second entry. The tap at (480, 110), near the window's top right,
			// closes it, and after that the same inner tap is no longer handled.
			assertTrue(ad.tratarClique(200, 200));
			assertEquals("market://search?q=pname:some.game", shadowOf(activity).getNextStartedActivity().getDataString());
			assertTrue(ad.tratarClique(480, 110));
			assertFalse(ad.tratarClique(200, 200));

			// The data arrives but its image does not: there is no window, so a tap is not on the ad.
			CrossAd semImagem = new CrossAd(100, 100, 400, 200, jogo, activity);
			semImagem.mostrarCrossAd(base + "/broken", canvas);
			assertFalse(semImagem.tratarClique(200, 200));

			// With no active network mostrarCrossAd makes no request: the counter stays at the
			// single hit from the first ad, since the /broken fetch uses another context.
			shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			new CrossAd(100, 100, 400, 200, jogo, activity).mostrarCrossAd(base + "/ad", canvas);
			assertEquals(1, requests.get());
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges, and the finally
			// block runs it even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void spritesDrawMoveAndAnimate() {
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// A red 20x20 square at (10, 10), moved 5 right and 5 down, covers 15..35 on both axes:
		// (16, 16) is red and (12, 12) keeps the bitmap's transparent 0.
		Sprite cor = new Sprite(10, 10, 20, 20, "red");
		cor.moverDireita(5);
		cor.moverAbaixo(5);
		cor.desenhar(canvas);
		assertEquals(Color.RED, screen.getPixel(16, 16));
		assertEquals(0, screen.getPixel(12, 12));

		Bitmap verde = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		verde.eraseColor(Color.GREEN);
		Bitmap azul = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		azul.eraseColor(Color.BLUE);
		// After the two addFrame calls the frames are green, blue, green; animar advances from
		// frame 0 to 1, so both draws, at the sprite's place and at (70, 70), show blue.
		Sprite imagem = new Sprite(50, 50, 10, 10, null, verde);
		imagem.addFrame(azul);
		imagem.addFrame(verde);
		imagem.animar();
		imagem.desenhar(canvas);
		assertEquals(Color.BLUE, screen.getPixel(55, 55));
		imagem.desenhar(canvas, 70, 70);
		assertEquals(Color.BLUE, screen.getPixel(75, 75));

		// Out-of-range frame indexes clamp: 5 becomes the last index 2 and -1 becomes 0. animar
		// from the last frame wraps to 0, and anteriorFrame from 0 wraps to 2.
		imagem.setFrame(5);
		assertEquals(2, imagem.getFrame());
		imagem.animar();
		assertEquals(0, imagem.getFrame());
		imagem.anteriorFrame();
		assertEquals(2, imagem.getFrame());
		imagem.setFrame(-1);
		assertEquals(0, imagem.getFrame());
	}

	@Test
	public void collisionsHaveStrictEdgesAndADeadSpriteHasNone() {
		Sprite s = new Sprite(10, 10, 20, 20, "red");
		// Edges are strict: the square spans 10..30, so (11, 29) is inside while x = 10 and y = 30
		// lie on its border and miss. A 5x5 sprite at (29, 29) overlaps by one pixel; one at (30,
		// 10) only touches the right edge.
		assertTrue(s.detectaColisao(11f, 29f));
		assertFalse(s.detectaColisao(10f, 15f));
		assertFalse(s.detectaColisao(15, 30));
		assertTrue(s.detectaColisao(new Sprite(29, 29, 5, 5, "blue")));
		assertFalse(s.detectaColisao(new Sprite(30, 10, 5, 5, "blue")));
		// Cell (2, 1) of 32x32 cells, 10 to the right: x 74..106, y 32..64.
		assertTrue(s.detectaColisao(75f, 33f, 2, 1, 32, 32, 10, 0));
		assertFalse(s.detectaColisao(74f, 33f, 2, 1, 32, 32, 10, 0));

		// After matar the sprite collides with nothing, by point, sprite or cell, and draws
		// nothing.
		s.matar();
		assertFalse(s.detectaColisao(15f, 15f));
		assertFalse(s.detectaColisao(new Sprite(15, 15, 5, 5, "blue")));
		assertFalse(s.detectaColisao(75f, 33f, 2, 1, 32, 32, 10, 0));
		Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		s.desenhar(new Canvas(screen));
		assertEquals(0, screen.getPixel(15, 15));
	}

	@Test
	public void fadesStepTheirAlphaAndStopAtTheCaps() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		Sprite s = new Sprite(0, 0, 10, 10, "red");
		// With fade-in the alpha starts at 0 and rises by 100 each draw, giving 0, 100 and 200,
		// then caps at 255 and stays there.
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
		// Fade-out with the same parameters draws the first frame at 255 and lowers the stored end
		// by the step to 155; the following draws show 155, 55 and then 0, the lower cap.
		s.desenhar(canvas, 0, 0);
		assertEquals(255, s.p.getAlpha());
		assertEquals(0, s.getFadeStart());
		assertEquals(155, s.getFadeEnd());
		int[] fadeOut = new int[4];
		for (int i = 0; i < fadeOut.length; i++) {
			s.desenhar(canvas, 0, 0);
			fadeOut[i] = s.p.getAlpha();
		}
		assertArrayEquals(new int[] {155, 55, 0, 0}, fadeOut);
	}

	/** Records what AbstractJogo hands on to the game built on it. */
	static class Registro extends AbstractJogo {
		final List<String> eventos = new ArrayList<>();
		/**
		 * volatile because the loop thread writes updates and reads falha while the test thread
		 * polls and sets them.
		 */
		volatile int updates;
		volatile boolean falha;
		SurfaceHolder superficie;

		Registro(Context context) {
			super(context);
		}

		@Override
		public SurfaceHolder getHolder() {
			// Returns the substituted surface once a test sets one, so the surface callbacks given
			// jogo.getHolder() work on the proxy.
			return superficie == null ? super.getHolder() : superficie;
		}

		@Override
		public void processaClique(float x, float y) {
			eventos.add("clique " + x + " " + y);
		}

		@Override
		public void processaMovimento(float x, float y) {
			eventos.add("movimento " + x + " " + y);
		}

		@Override
		public void update() {
			updates++;
			// Throws after counting, so frames that fail still show up as attempted updates.
			if (falha)
				throw new IllegalStateException("update failed");
		}

		@Override
		void desenhar(Canvas canvas) {
		}
	}

	@Test
	public void abstractJogoHandsOnTouchesScalesAndDrawsIntegersInRange() {
		Registro jogo = new Registro(activity);
		// DOWN reaches processaClique and MOVE reaches processaMovimento; UP passes on nothing, so
		// the list holds only two events.
		jogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		jogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		jogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		assertEquals(List.of("clique 10.0 20.0", "movimento 30.0 40.0"), jogo.eventos);
		// The expected values match a 768x1024 base: 100 * 1536 / 768 = 200 and 200 * 512 / 1024 =
		// 100.
		jogo.set_Width(1536);
		jogo.set_Height(512);
		assertEquals(200, jogo._x(100));
		assertEquals(100, jogo._y(200));
		Set<Integer> drawn = new HashSet<>();
		// A thousand draws make it near certain that every possible value appears; 7 never
		// appears, so the upper bound is excluded.
		for (int i = 0; i < 1000; i++)
			drawn.add(AbstractJogo.sorteiaInteiro(4, 7));
		assertEquals(Set.of(4, 5, 6), drawn);
	}

	/** A surface whose canvas, as on a phone, may be posted only while it is locked. */
	private static SurfaceHolder superficie() {
		// Holds the canvas from the last lockCanvas, so unlockCanvasAndPost rejects any other
		// canvas; it goes back to null once posted. Every other method, and each unlock that
		// passes, answers null.
		Canvas[] locked = new Canvas[1];
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas"))
						return locked[0] = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
					if (method.getName().equals("unlockCanvasAndPost")) {
						if (args[0] != locked[0])
							throw new IllegalStateException("canvas not locked");
						locked[0] = null;
					}
					return null;
				});
	}

	@Test
	public void theLoopPausesResumesAndEndsWithTheSurface() throws InterruptedException {
		Registro jogo = new Registro(activity);
		jogo.superficie = superficie();
		jogo.surfaceCreated(jogo.getHolder());
		jogo.surfaceChanged(jogo.getHolder(), PixelFormat.RGBA_8888, 768, 1024);
		// Polls up to 500 times at 10 ms for the loop thread's first update.
		for (int i = 0; i < 500 && jogo.updates == 0; i++)
			Thread.sleep(10);
		assertTrue(jogo.updates > 0);
		jogo.pauseGame();
		// The first sleep lets a frame already under way finish; the count must then stay
		// unchanged over a second 100 ms.
		Thread.sleep(100);
		int paused = jogo.updates;
		Thread.sleep(100);
		assertEquals(paused, jogo.updates);
		jogo.restartGame();
		for (int i = 0; i < 500 && jogo.updates == paused; i++)
			Thread.sleep(10);
		assertTrue(jogo.updates > paused);
		// Frames whose update throws, after a frame was posted, leave the loop running.
		jogo.falha = true;
		// Three more updates attempted after failing ones begin show that the loop thread survived
		// the exceptions.
		int falhas = jogo.updates;
		for (int i = 0; i < 500 && jogo.updates < falhas + 3; i++)
			Thread.sleep(10);
		assertTrue(jogo.updates >= falhas + 3);
		// A second size change keeps the one loop, which ends with the surface.
		jogo.surfaceChanged(jogo.getHolder(), PixelFormat.RGBA_8888, 768, 1024);
		jogo.surfaceDestroyed(jogo.getHolder());
		// Once surfaceDestroyed returns the thread is no longer alive, and the update count stays
		// fixed afterwards.
		assertFalse(jogo.gl.isAlive());
		int fim = jogo.updates;
		Thread.sleep(100);
		assertEquals(fim, jogo.updates);
	}
}
