package dalrera.game.dontwastetime;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class AbstractJogo extends SurfaceView implements SurfaceHolder.Callback {
	public int width = 0, height = 0;
	protected GameLoop gl;
	protected int fps = 1;
	protected boolean inicializou = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// captura o evento do toque
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			processaClique(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			processaMovimento(event.getX(), event.getY());
		}
		// Returning true keeps the rest of the gesture, including the MOVE events, coming to this
		// view.
		return true;
	}

	/**
	 * metodos abstratos para o controle das
	 * ações do toque de nosso jogo
	 * **/
	public abstract void processaClique(float x, float y);
	public abstract void processaMovimento(float x, float y);

	public AbstractJogo(Context context) {
		super(context);
		this.getHolder().addCallback(this);
	}

	/**
	 * Inicializa os atributos
	 * iniciais
	 * 
	 * **/
	public void init(){
		fps = 24;
	}

	/**
	 * Atualiza a tela
	 * realiza os calculos
	 * e decisoes
	 * ou seja
	 * ação
	 * 
	 * **/
	public abstract void update();
	/**
	 * 
	 * publica as informações
	 * no campo de atuação
	 * o canvas
	 * **/
	abstract void desenhar(Canvas canvas);

	public void set_Width(int w) {
		this.width = w;
	}

	public void set_Height(int h) {
		this.height = h;
	}

	public int get_Width() {
		return this.width;
	}

	public int get_Height() {
		return this.height;
	}

	public void pauseGame() {
		gl.paused = true;
	}

	public void restartGame() {
		gl.paused = false;
	}

	public static int sorteiaInteiro(int minimo, int maximo) {
		// The result lies in [minimo, maximo - 1]; e.g. sorteiaInteiro(0, 3) gives 0, 1 or 2,
		// never 3.
		return (int) (Math.random() * (maximo - minimo)) + minimo;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.set_Width(width);
		this.set_Height(height);
		// hora de iniciar o loop de jogo; a later size or format change keeps the loop that runs
		if (gl == null || !gl.isAlive()) {
			gl = new GameLoop(this.getHolder());
			gl.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing running lets the loop end after its current frame; join is retried until it
		// succeeds so the surface is not released while the thread may still draw on it.
		gl.running = false;
		while (retry) {
			try {
				gl.join();
				retry = false;
			} catch (InterruptedException e) {}
		}

	}
	
	
	/**
	 * Thread do loop do jogo:
	 * atualiza e desenha a cada quadro,
	 * respeitando o fps
	 * 
	 * **/
	class GameLoop extends Thread {

		public volatile boolean running = true;
		public volatile boolean paused = false;
		private SurfaceHolder sh;
		private long time = 0;

		public GameLoop(SurfaceHolder sh) {
			this.sh = sh;
		}

		@Override
		public void run() {
			Canvas c = null;
			while (running) {
				time = System.currentTimeMillis();
				if (!paused) {
					// A canvas posted in an earlier frame must not be posted again.
					c = null;
					try {
						update();
						// lockCanvas may return null; the finally block unlocks only a non-null
						// canvas, and every locked canvas must be posted back.
						c = sh.lockCanvas(null);
						synchronized (sh) {
							desenhar(c);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null)
							sh.unlockCanvasAndPost(c);
					}
				}
				time = System.currentTimeMillis() - time;
				// fps starts at 1 and becomes 24 in init(), so each frame gets about 41 ms (1000 /
				// 24 in integer division); a frame that takes longer is not slept on at all.
				if (time < (1000 / fps)) {
					try {
						sleep((1000 / fps) - time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public int _x(int x){
		// Scales a coordinate from a 768-wide layout to the real width; with a 1536-pixel width,
		// _x(100) gives 200.
		return (int) (get_Width() * x / 768.0F);
	}
	
	public int _y(int y){
		// Same scaling against a 1024-tall layout; with a 512-pixel height, _y(200) gives 100.
		return (int) (get_Height() * y / 1024.0F);
	}
}
