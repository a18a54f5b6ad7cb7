/*
 * Runs a memory game as a per-frame state machine: desenhar both draws and advances the state,
 * while processaClique only records the player's choice in nivel, acao, estado or numeroEscolhido
 * for the next frame to act on. Each state passes through the ENTRY, DO and EXIT steps held in
 * acao, so a transition usually takes one frame per step. After a level is picked, criarNumeros
 * scatters 6, 8 or 10 digit sprites on a grid, and they are shown during a countdown. The player
 * then taps them in ascending order while a clock runs, and the finished time is compared with a
 * per-level best kept in a text file.
 */
package dalrera.game.dontwastetime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import java.util.Vector;

public class Jogo extends AbstractJogo
{
	/**
	 * Layout coordinates in this class are written in this 768 by 1024 space and passed through _x
	 * and _y before use.
	 */
	public static final float DEVWIDTH = 768 , DEVHEIGHT = 1024;
	public static int WIDTH = 0, HEIGHT = 0;
	
	private Sprite telaAbertura,fundo,bordaFundo,fim;
	private Sprite botaoEasy,botaoMedium,botaoHard,botaoStart,botaoDesistir,botaoPlayAgain,howto;
	private Sprite numeroEscolhido;
	private Vector<Sprite> numeros;
	private Typeface tf;
	private Context context;
	/**
	 * Public so MainActivity can pause and restart the track that matches the current estado.
	 */
	public MediaPlayer musica,abertura,gameover;
	
	public static final int EXIBINDO_NIVEIS = 0;
	public static final int AGUARDANDO_INICIO = 10;
	public static final int FAZENDO_CONTAGEM_REGRESSIVA = 20;
	public static final int AGUARDANDO_ESCOLHA = 30;
	public static final int AVALIANDO_ESCOLHA = 40;
	public static final int EXIBINDO_PLACAR = 50;
	
	/**
	 * Public because MainActivity reads it to choose which track to pause or restart.
	 */
	public int estado;
	private static final int ENTRY = 0, DO = 1, EXIT = 2;
	/**
	 * Sub-step within the current estado. Each state change here also sets it, to ENTRY except the
	 * return from AVALIANDO_ESCOLHA, which resumes at DO.
	 */
	private int acao = ENTRY;
	/**
	 * contador is the countdown in seconds, timer counts frames, cronometro holds the whole
	 * seconds of play, proximoNumero is the next digit to tap, and nivel is the level 1 to 3 (0
	 * while none is chosen).
	 */
	private int contador,timer,cronometro,proximoNumero,nivel;
	
	/**
	 * One file per level holds that level's best time.
	 */
	private GerenciadorDeArquivo arquivo1 = new GerenciadorDeArquivo(this,"dontwastetime1.txt");
	private GerenciadorDeArquivo arquivo2 = new GerenciadorDeArquivo(this,"dontwastetime2.txt");
	private GerenciadorDeArquivo arquivo3 = new GerenciadorDeArquivo(this,"dontwastetime3.txt");
	private double centesimos;
	private float tempoDecorridoFloat,melhorTempo1,melhorTempo2,melhorTempo3;
	private String tempoDecorrido;
	private boolean record;
	
	public Jogo(Context context)
	{
		super(context);
		this.context = context;
		tf = Typeface.createFromAsset(context.getAssets(), "pixel.ttf");
		musica = MediaPlayer.create(context,R.raw.musica);
		musica.setLooping(true);
		abertura = MediaPlayer.create(context,R.raw.abertura);
		abertura.setLooping(true);
		gameover = MediaPlayer.create(context,R.raw.gameover);
		gameover.setLooping(true);
	}
	/**
	 * Resets all round state and reloads the best times. It runs when the view first gets a size
	 * and again at each entry to EXIBINDO_NIVEIS, so every new round starts here. Sprites are
	 * built only while still null and are then reused, but numeros gets a fresh Vector, which
	 * drops the previous round's digits.
	 */
	public void inicializar() 
	{
		fps = 60;
		inicializou = true;
		nivel = 0;
		numeros = new Vector<Sprite>();
		contador = 5;
		timer = 0;
		cronometro = 0;
		centesimos = 0;
		tempoDecorrido = "";
		tempoDecorridoFloat = 0;
		proximoNumero = 0;
		record = false;
		
		
		melhorTempo1 = arquivo1.getPontosAsFloat();
		// A stored 0 is read as no record yet and replaced by 1000, so a real time will beat it.
		if(melhorTempo1 == 0) melhorTempo1 = 1000;
		melhorTempo2 = arquivo2.getPontosAsFloat();
		if(melhorTempo2 == 0) melhorTempo2 = 1000;
		melhorTempo3 = arquivo3.getPontosAsFloat();
		if(melhorTempo3 == 0) melhorTempo3 = 1000;
		
		
		telaAbertura = telaAbertura == null? new Sprite(0,0,_x(768),_y(1024),this,R.drawable.abertura) : telaAbertura;
		botaoEasy = botaoEasy == null? new Sprite(_x(210),_y(280),_x(350),_y(150),this,R.drawable.botaofacil): botaoEasy;
		botaoMedium = botaoMedium == null? new Sprite(_x(210),_y(500),_x(350),_y(150),this,R.drawable.botaomedio): botaoMedium;
		botaoHard = botaoHard == null? new Sprite(_x(210),_y(720),_x(350),_y(150),this,R.drawable.botaohard): botaoHard;
		botaoStart = botaoStart == null? new Sprite(_x(210),_y(437),_x(350),_y(150),this,R.drawable.botaostart): botaoStart;
		botaoDesistir = botaoDesistir == null? new Sprite(_x(648),_y(50),_x(100),_y(50),this,R.drawable.botaosair): botaoDesistir;
		fundo = fundo == null? new Sprite(0,0,_x(768),_y(1024),this,R.drawable.fundo) : fundo;
		bordaFundo = bordaFundo == null? new Sprite(_x(18),_y(105),_x(736),_y(10),this,R.drawable.borda) : bordaFundo;
		fim = fim == null? new Sprite(0,0,_x(768),_y(1024),this,R.drawable.fim): fim;
		botaoPlayAgain = botaoPlayAgain == null? new Sprite(_x(200),_y(750),_x(354),_y(110),this,R.drawable.botaoplayagain): botaoPlayAgain;
		// The opening track starts again on every call, including each return to the level menu.
		abertura.start();
		howto = howto == null? new Sprite(_x(30),_y(25),_x(683),_y(124),this,R.drawable.howtoplay) : howto;
	}
	
	/**
	 * Tells whether a grid cell, given as column and row, is already taken by a digit in numeros.
	 * criarNumeros uses it to keep the cells distinct.
	 */
	public boolean checaSePertence(int[] coord)
	{
		for(Sprite n: numeros)
		{
			if(n.getPosX() == coord[0] && n.getPosY() == coord[1])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls inicializar only once the view reports a positive size and inicializou is still false;
	 * later resets come from desenhar.
	 */
	public void update()
	{
		if(this.get_Width()>0 && this.get_Height()>0)
			if(inicializou == false)
				inicializar();
	}
	
	/**
	 * A tap is ignored unless it hits the button or digit that belongs to the current estado. Its
	 * effect shows up when desenhar reads the changed fields.
	 */
	public void processaClique(float x, float y) 
	{	
		if(estado == EXIBINDO_NIVEIS && botaoEasy.detectaColisao(x, y)) 
		{
			// Setting nivel is enough, because the DO step of EXIBINDO_NIVEIS sees nivel above 0
			// and moves on.
			nivel = 1;
			abertura.pause();
			SoundManager.playSound(3, 1);
		}
		else if(estado == EXIBINDO_NIVEIS && botaoMedium.detectaColisao(x, y)) 
		{
			nivel = 2;
			abertura.pause();
			SoundManager.playSound(3, 1);
		}
		else if(estado == EXIBINDO_NIVEIS && botaoHard.detectaColisao(x, y)) 
		{
			nivel = 3;
			abertura.pause();
			SoundManager.playSound(3, 1);
		}
		else if(estado == AGUARDANDO_INICIO && botaoStart.detectaColisao(x, y))
		{
			acao = EXIT;
			SoundManager.playSound(3, 1);
		}
		else if(estado == AGUARDANDO_ESCOLHA && botaoDesistir.detectaColisao(x, y))
		{
			// Giving up sends the next frame to EXIBINDO_NIVEIS, whose ENTRY step calls
			// inicializar and discards the round.
			acao = EXIT;
			musica.pause();
		}
		else if(estado == AGUARDANDO_ESCOLHA)
		{
			// Digits are hit-tested at their drawn position, which is shifted down by _y(150).
			// Killed digits are skipped, so a digit already found cannot be tapped again.
			for(Sprite n: numeros)
				if(n.estaVivo() && n.detectaColisao(x, y, n.getPosX(), n.getPosY(), n.getLargura(), n.getAltura(),0,_y(150)))
				{
					estado = AVALIANDO_ESCOLHA;
					acao = ENTRY;
					numeroEscolhido = n;
				}	
		}
		else if(estado == EXIBINDO_PLACAR && botaoPlayAgain.detectaColisao(x,y))
		{
			gameover.pause();
			estado = EXIBINDO_NIVEIS;
			acao = ENTRY;
		}
	}
	
	/**
	 * Builds one sprite for each digit 0 to 9, each with a second frame from R.drawable.noculto,
	 * and places the first totNumeros of them on distinct random grid cells. For nivel 1,
	 * totNumeros = (1 + 1) * 2 + 2 = 6, so digits 0 to 5 are used; nivel 3 gives 10, the whole
	 * array.
	 */
	public void criarNumeros()
	{
		int totNumeros = ((nivel + 1)* 2) + 2;
		Sprite n[] = new Sprite[10];
		
		
		n[0] = new Sprite(0,0,0,_x(100),_y(100),this,R.drawable.n0);
		n[0].addFrame(this,R.drawable.noculto);
		
		n[1] = new Sprite(1,0,0,_x(100),_y(100),this,R.drawable.n1);
		n[1].addFrame(this,R.drawable.noculto);
		
		n[2] = new Sprite(2,0,0,_x(100),_y(100),this,R.drawable.n2);
		n[2].addFrame(this,R.drawable.noculto);
		
		n[3] = new Sprite(3,0,0,_x(100),_y(100),this,R.drawable.n3);
		n[3].addFrame(this,R.drawable.noculto);
		
		n[4] = new Sprite(4,0,0,_x(100),_y(100),this,R.drawable.n4);
		n[4].addFrame(this,R.drawable.noculto);
		
		n[5] = new Sprite(5,0,0,_x(100),_y(100),this,R.drawable.n5);
		n[5].addFrame(this,R.drawable.noculto);
		
		n[6] = new Sprite(6,0,0,_x(100),_y(100),this,R.drawable.n6);
		n[6].addFrame(this,R.drawable.noculto);
		
		n[7] = new Sprite(7,0,0,_x(100),_y(100),this,R.drawable.n7);
		n[7].addFrame(this,R.drawable.noculto);
		
		n[8] = new Sprite(8,0,0,_x(100),_y(100),this,R.drawable.n8);
		n[8].addFrame(this,R.drawable.noculto);
		
		n[9] = new Sprite(9,0,0,_x(100),_y(100),this,R.drawable.n9);
		n[9].addFrame(this,R.drawable.noculto);
		
		for(int i = 0; i < totNumeros; i++)
		{
			int coord[] = {-1,-1};
			// The -1,-1 start forces at least one draw. Because && binds before ||, drawing
			// repeats while the cell is unset or already occupied. Each placed digit joins numeros
			// before the next pass, so later digits avoid its cell.
			while(coord[0] == -1 && coord[1] == -1 || checaSePertence(coord))
			{
				coord[0] = sorteiaInteiro(0,7);
				coord[1] = sorteiaInteiro(0,7);
			}
			n[i].setPosX(coord[0]);
			n[i].setPosY(coord[1]);
			numeros.add(n[i]);
		}	
	}
	
	/**
	 * Draws one frame and advances the state machine, so most transitions happen here rather than
	 * in processaClique. It returns early while the view has no size.
	 */
	public void desenhar(Canvas offGraph) 
	{
		if(this.get_Width()<=0 || this.get_Height()<=0)
			return;
		Paint paint = new Paint();
		fundo.desenhar(offGraph);
		switch(estado)
		{
			case EXIBINDO_NIVEIS:
				telaAbertura.desenhar(offGraph);
				if(acao == ENTRY)
				{
					// This reinitialising is what resets a round after Play Again or after giving
					// up.
					inicializar();
					acao = DO;
				}
				else if(acao == DO)
				{
					botaoEasy.desenhar(offGraph);
					botaoMedium.desenhar(offGraph);
					botaoHard.desenhar(offGraph);
					
					if(nivel > 0)
						acao = EXIT;
				}
				else if(acao == EXIT)
				{
					criarNumeros();
					acao = ENTRY;
					estado = AGUARDANDO_INICIO;
				}
			break;
			case AGUARDANDO_INICIO:
				howto.desenhar(offGraph);
				if(acao == ENTRY)
				{
					for(Sprite n: numeros)
					{
						// Frame 1, the one added from noculto, is drawn before Start is pressed.
						// Frame 0, the digit's own image, is drawn once the round begins.
						n.setFrame(1);
						n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
					}
					if(botaoStart.estaVivo())
						botaoStart.desenhar(offGraph);
				} 	
				else if(acao == EXIT)
				{
					for(Sprite n: numeros)
					{
						n.setFrame(0);
						n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
					}
					estado = FAZENDO_CONTAGEM_REGRESSIVA;
					acao = ENTRY;
				}
			break;
			case FAZENDO_CONTAGEM_REGRESSIVA:
				bordaFundo.desenhar(offGraph);
				if(acao == ENTRY)
				{
					// Seconds the digits stay on frame 0: 2, 4 or 5 for levels 1, 2 and 3.
					if(nivel == 1)
						contador = 2;
					else if(nivel == 2)
						contador = 4;
					else if(nivel == 3)
						contador = 5;
					acao = DO;
				}
				else if(acao == DO)
				{
					// contador drops by one every fps frames. At 60 fps, a start value of 4 lasts
					// 240 frames before acao becomes EXIT.
					timer += 1;
					if(timer >= fps)
					{
						contador -= 1;
						timer = 0;
					}
					
					for(Sprite n: numeros)
					{
						n.setFrame(0);
						n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
						paint.setColor(Color.WHITE);
						paint.setAntiAlias(true);
						paint.setTextSize(_x(80));
						paint.setTypeface(tf);
						offGraph.drawText("" + contador,_x(50),_y(90),paint);
					}
					
					if(contador <= 0)
						acao = EXIT;
				}
				else if(acao == EXIT)
				{
					for(Sprite n: numeros)
					{
						// From here on the digits are drawn with frame 1 again while the player
						// picks them.
						n.setFrame(1);
						n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
					}
					musica.start();
					estado = AGUARDANDO_ESCOLHA;
					acao = ENTRY;
				}
			break;
			case AGUARDANDO_ESCOLHA:
				bordaFundo.desenhar(offGraph);
				if(acao == ENTRY)
				{
					// Only the first entry resets timer. Returns from AVALIANDO_ESCOLHA resume at
					// DO, so cronometro and centesimos carry over.
					timer = 0;
					acao = DO;
				}
				else if(acao == DO)
				{
					timer++;
					// 100/fps hundredths per frame: at 60 fps the counter reaches 99 or more after
					// 60 frames, so a displayed second lasts 60 frames.
					centesimos += (1 / (float) fps)*100;
					if(centesimos >= 99)
					{
						cronometro++;
						centesimos = 0;
						timer = 0;
					}
					
					for(Sprite n: numeros)
						n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
					
					paint.setColor(Color.WHITE);
					paint.setAntiAlias(true);
					paint.setTextSize(_x(80));
					paint.setTypeface(tf);
					// Only the first two characters of the double are kept: 24.0 gives "24", while
					// 8.0 falls under 10 and shows "08".
					tempoDecorrido =  cronometro + "." + (centesimos < 10? "0" + (int) centesimos : Double.toString(centesimos).substring(0, 2));
					offGraph.drawText(tempoDecorrido,_x(20),_y(90),paint);
					botaoDesistir.desenhar(offGraph);
				}
				else if(acao == EXIT)
				{
					// Reached only through the give-up button, which sets acao to EXIT.
					estado = EXIBINDO_NIVEIS;
					acao = ENTRY;
				}
			break;
			// The clock fields are not advanced in this state, so each tap holds the displayed
			// time still for the three frames of ENTRY, DO and EXIT.
			case AVALIANDO_ESCOLHA:
				bordaFundo.desenhar(offGraph);
				for(Sprite n: numeros)
					n.desenhar(offGraph,n.getPosX()*n.getLargura(),n.getPosY()*n.getAltura() + _y(150));
				
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				paint.setTextSize(_x(80));
				paint.setTypeface(tf);
				offGraph.drawText(tempoDecorrido,_x(20),_y(90),paint);
				botaoDesistir.desenhar(offGraph);
				if(acao == ENTRY)
				{
					// Only the exact next number is killed and advances proximoNumero. A wrong
					// digit just returns to AGUARDANDO_ESCOLHA after those frames.
					if(numeroEscolhido.getTipo() == proximoNumero)
					{
						SoundManager.playSound(4, 1);
						numeroEscolhido.matar();
						proximoNumero++;
					}
					acao = DO;	
				}
				else if(acao == DO)
					acao = EXIT;
				else if(acao == EXIT)
				{
					// This is the same count as totNumeros in criarNumeros, so the round ends once
					// every placed digit has been found.
					if(proximoNumero >= ((nivel + 1)* 2) + 2)
					{
						// The time is read back from the displayed text, so "12.34" gives 12.34f.
						// A tie with the best also counts as a record and rewrites the file.
						tempoDecorridoFloat = Float.parseFloat(tempoDecorrido);
						if(nivel == 1)
						{
							if(tempoDecorridoFloat <= melhorTempo1)
							{
								record = true;
								melhorTempo1 = tempoDecorridoFloat;
								arquivo1.gravarPontos(tempoDecorrido);	
							}	
						}	
						
						else if(nivel == 2)
						{
							if(tempoDecorridoFloat <= melhorTempo2)
							{
								record = true;
								melhorTempo2 = tempoDecorridoFloat;
								arquivo2.gravarPontos(tempoDecorrido);	
							}
								
						}
						else if(nivel == 3)
						{
							if(tempoDecorridoFloat <= melhorTempo3)
							{
								record = true;
								melhorTempo3 = tempoDecorridoFloat;
								arquivo3.gravarPontos(tempoDecorrido);
							}
						}
						estado = EXIBINDO_PLACAR;
						acao = ENTRY;
						musica.pause();
						gameover.start();
					}
					else
					{
						estado = AGUARDANDO_ESCOLHA;
						acao = DO;
					}
				}
			break;
			case EXIBINDO_PLACAR:
				fim.desenhar(offGraph);
				botaoPlayAgain.desenhar(offGraph);
				// acao stays ENTRY for the whole score screen, so these texts are redrawn every
				// frame until Play Again.
				if(acao == ENTRY)
				{	
					if(nivel == 1)
					{
						if(record)
						{
							paint.setColor(Color.GREEN);
							paint.setAntiAlias(true);
							paint.setTypeface(tf);
							paint.setTextSize(_x(40));
							offGraph.drawText("NEW" + " RECORD",_x(180),_y(350),paint);
							
							paint.setTextSize(_x(40));
							offGraph.drawText(tempoDecorridoFloat + " s",_x(267),_y(430),paint);
						}
						else
						{
							paint.setColor(Color.WHITE);
							paint.setAntiAlias(true);
							paint.setTextSize(_x(40));
							paint.setTypeface(tf);
							offGraph.drawText("BEST" + " TIME: " + melhorTempo1 + " s",_x(50),_y(350),paint);
							offGraph.drawText("YOUR" + " TIME: " + tempoDecorridoFloat + " s",_x(50),_y(430),paint);
						}
					}
					else if(nivel == 2)
					{
						if(record)
						{
							paint.setColor(Color.GREEN);
							paint.setAntiAlias(true);
							paint.setTypeface(tf);
							paint.setTextSize(_x(40));
							offGraph.drawText("NEW" + " RECORD",_x(180),_y(350),paint);
							
							paint.setTextSize(_x(40));
							offGraph.drawText(tempoDecorridoFloat + " s",_x(267),_y(430),paint);
						}
						else
						{
							paint.setColor(Color.WHITE);
							paint.setAntiAlias(true);
							paint.setTextSize(_x(40));
							paint.setTypeface(tf);
							offGraph.drawText("BEST" + " TIME: " + melhorTempo2 + " s",_x(50),_y(350),paint);
							offGraph.drawText("YOUR" + " TIME: " + tempoDecorridoFloat + " s",_x(50),_y(430),paint);
						}
					}
					else if(nivel == 3)
					{
						if(record)
						{
							paint.setColor(Color.GREEN);
							paint.setAntiAlias(true);
							paint.setTypeface(tf);
							paint.setTextSize(_x(40));
							offGraph.drawText("NEW" + " RECORD",_x(180),_y(350),paint);
							
							paint.setTextSize(_x(40));
							offGraph.drawText(tempoDecorridoFloat + " s",_x(267),_y(430),paint);
						}
						else
						{
							paint.setColor(Color.WHITE);
							paint.setAntiAlias(true);
							paint.setTextSize(_x(40));
							paint.setTypeface(tf);
							offGraph.drawText("BEST" + " TIME: " + melhorTempo3 + " s",_x(50),_y(350),paint);
							offGraph.drawText("YOUR" + " TIME: " + tempoDecorridoFloat + " s",_x(50),_y(430),paint);
						}
					}
				}
			break;
		}	
	}
	@Override
	public void processaMovimento(float x, float y) {
		
	}
}
