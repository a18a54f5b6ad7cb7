/*
 * A drawable game object with a position and size on an Android Canvas. It draws either as a
 * filled rectangle in its Paint color or as one bitmap from a list of frames. Constructors that
 * take a resource id or a Bitmap put a scaled copy into the frame list and set imagem, which makes
 * desenhar draw the bitmap instead of the rectangle. The frame index wraps or clamps within the
 * frame list. Collision checks use axis-aligned boxes with strict bounds. Fade settings change the
 * Paint alpha by one step on each desenhar call.
 */
package dalrera.game.dontwastetime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

public class Sprite {
    /**
     * Top-left corner and box size in canvas units; public because detectaColisao(Sprite) reads
     * them straight from the other sprite.
     */
    public int posX, posY, largura, altura;
    /**
     * When false, desenhar draws nothing and every detectaColisao overload returns false.
     */
    public boolean vivo = true;
    public String cor = "blue";
    /**
     * Holds the fill color for rectangles and the alpha used for both rectangles and bitmaps.
     */
    public Paint p = new Paint();
    /**
     * Only the image constructors set this, and changeFrameImage needs it to reach the resources.
     */
    private Jogo jogo;  
    private int tipo = 0;
    /**
     * A non-null value selects bitmap drawing; it keeps the last decoded source image, not the
     * scaled frame that is drawn.
     */
    public Bitmap imagem = null;
    private Vector <Bitmap> frames = new Vector <Bitmap> ();
    private int frameNum = 0;
    private String strtipo;
    /**
     * fadeIn/fadeOut choose the fade direction; start and end are alpha values and inc is the step
     * per draw.
     */
    private boolean fadeIn = false;
    private int start = 0;
    private int end = 0;
    private boolean fadeOut = false;
    private int inc = 1;
    
    
    public Sprite (int posX, int posY, int largura, int altura) {
      this.posX = posX;
      this.posY = posY;
      this.largura = largura;
      this.altura = altura;
      this.cor = "blue";
      // Color.parseColor throws IllegalArgumentException for a name or hex string it does not
      // recognise.
      this.p.setColor(Color.parseColor(cor));
    }
      
    
    public Sprite (int posX, int posY, float largura, float altura, String cor) {
       this.posX = posX;
       this.posY = posY;
       // The casts truncate, so a width of 12.9f becomes 12.
       this.largura = (int) largura;
       this.altura = (int) altura;
       this.cor = cor;
       this.p.setColor(Color.parseColor(cor));
     }
      
      
    public Sprite(int tipo, int posX, int posY, int largura, int altura, String cor) {
        this.posX = posX;
        this.posY = posY;
        this.largura = largura;
        this.altura = altura;
        this.cor = cor;
        this.tipo = tipo;
        this.p.setColor(Color.parseColor(cor));
    }
       
    
    /**
     * The int is an ARGB color passed straight to the Paint; cor keeps its default "blue".
     */
    public Sprite(int posX, int posY, int largura, int altura, int cor) {
          this.posX = posX;
          this.posY = posY;
          this.largura = largura;
          this.altura = altura;
          this.p.setColor(cor);
        }
    
    
    public Sprite(int tipo, int posX, int posY, int largura, int altura, Jogo jogo, int rdid) {
        this.jogo = jogo;
        this.tipo = tipo;
        this.posX = posX;
        this.posY = posY;
        this.largura = largura;
        this.altura = altura;
        // Decodes the resource at its own size; addFrame then scales it into frame 0 at largura x
        // altura.
        this.imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);               
        this.addFrame(this.imagem);       
    }
    
    
    public Sprite(int posX, int posY, int largura, int altura, String cor) 
        {
          this.posX = posX;
          this.posY = posY;
          this.largura = largura;
          this.altura = altura;
          this.cor = cor;
          this.p.setColor(Color.parseColor(cor));
        }
    
    
    public Sprite(int posX, int posY, int largura, int altura, Jogo jogo, Bitmap imagem) {
        this.jogo = jogo;
        this.posX = posX;
        this.posY = posY;
        this.largura = largura;
        this.altura = altura;
        this.imagem = imagem;
        this.addFrame(this.imagem);   
    }
    
    
    /**
     * Stores the type as a string in strtipo; tipo stays 0.
     */
    public Sprite(String tipo, int posX, int posY, int largura, int altura, Jogo jogo, int rdid) {
          this.jogo = jogo;
          this.strtipo = tipo;
          this.posX = posX;
          this.posY = posY;
          this.largura = largura;
          this.altura = altura;
          this.imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);               
          this.addFrame(this.imagem);       
      }

    
    public Sprite(int posX, int posY, int largura, int altura, Jogo jogo, int rdid) {
        this.jogo = jogo;
        this.posX = posX;
        this.posY = posY;
        this.largura = largura;
        this.altura = altura;
        this.imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);               
        this.addFrame(this.imagem);       
    }
    
    /**
     * Unlike addFrame, this appends the bitmap unscaled and also replaces imagem.
     */
    public void addFrameImage(Jogo jogo, int rdid){
    	this.imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);
    	this.frames.addElement(this.imagem);
    }
    
    public Bitmap getImage(int frame){
    	return this.frames.elementAt(frame);
    }
    
    public String getStrTipo(){
    	return this.strtipo;
    }
    
    public int getTipo(){
    	return this.tipo;
    }   
       
    
    public void update(){
    	
    }
    
    /**
     * Returns the new position, so a caller can move and read in one call.
     */
    public int moverX(int inc){
      this.posX = this.posX + inc;
      return this.posX;
    }
    
    public int moverY(int inc){
      this.posY = this.posY + inc;
      return this.posY;
    }
 
    /**
     * Scales to the sprite's current size, so this frame lines up with the collision box.
     */
    public void addFrame(Jogo jogo, int rdid) {
        Bitmap imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);
        this.frames.addElement(Bitmap.createScaledBitmap(imagem, this.largura, this.altura, true));
    }
    
    /**
     * The explicit size applies only to this bitmap; largura and altura, and so the collision box,
     * stay the same.
     */
    public void addFrame(Jogo jogo, int rdid, int largura, int altura) {
        Bitmap imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);
        this.frames.addElement(Bitmap.createScaledBitmap(imagem, largura, altura, true));
    }
    
    /**
     * Does not set imagem, so on a sprite built from a color, desenhar keeps drawing the
     * rectangle.
     */
    public void addFrame(Bitmap imagem) {        
        this.frames.addElement(Bitmap.createScaledBitmap(imagem, this.largura, this.altura, true));
    }
    
    public void addFrame(Bitmap imagem, int largura, int altura) {        
        this.frames.addElement(Bitmap.createScaledBitmap(imagem, largura, altura, true));       
    }
  
    
    public int getFrame() {
        return this.frameNum;
    }
    
    /**
     * frame must already exist (0 to size-1), or Vector.setElementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public void changeFrameImage(int frame, int rdid){    	
    	Bitmap imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);
    	this.frames.setElementAt(Bitmap.createScaledBitmap(imagem, this.largura, this.altura, true), frame);
    	
    }
    
    /**
     * Also stores the new size, so the collision box and later addFrame scaling follow it.
     */
    public void changeFrameImage(int frame, int largura, int altura, int rdid){    	
    	this.largura = largura;
    	this.altura = altura;
    	Bitmap imagem = BitmapFactory.decodeResource(jogo.getContext().getResources(), rdid);
    	this.frames.setElementAt(Bitmap.createScaledBitmap(imagem, largura, altura, true), frame);
    	
    }
    
    /**
     * Clamps rather than wraps: with 3 frames, setFrame(5) gives 2 and setFrame(-1) gives 0; with
     * no frames, any non-negative value gives -1.
     */
    public void setFrame(int frameNum) {
        if (frameNum < 0) {
            this.frameNum = 0;
        }
        else if (frameNum >= this.frames.size()) {
            this.frameNum = this.frames.size() - 1;
        }        
        else { 
            this.frameNum = frameNum;            
        }       
    }    
    
    /**
     * Wraps to the first frame: with 3 frames, index 2 becomes 0.
     */
    public void proximoFrame() {
        
        this.frameNum++;
        if (this.frameNum >= this.frames.size()) {
            this.frameNum = 0;
        }
    }
    
    /**
     * Wraps to the last frame: with 3 frames, index 0 becomes 2.
     */
    public void anteriorFrame() {       
        this.frameNum--;
        if (this.frameNum < 0) {
            this.frameNum = this.frames.size() - 1;
        }
    }
    
    public boolean estaVivo() {
        return this.vivo;
    }
    
    public void matar() {
        this.vivo = false;
    }
    
    public void reviver() {
        this.vivo = true;
    }
    
    public void moverEsquerda(int passos) {
        this.posX = this.posX - passos;
    }
    
    public void moverDireita(int passos) {
        this.posX = this.posX + passos;
    }
    
    /**
     * Edges count as outside: with posX 10 and largura 20, x = 10 and x = 30 miss and x = 10.5
     * hits.
     */
    public boolean detectaColisao(float x, float y) {
        boolean colisao = false;
        if (this.estaVivo() == true) {
            float x1 = this.posX;
            float x2 = this.posX + this.largura;
            float y1 = this.posY;
            float y2 = this.posY + this.altura;
            if ((x > x1) && (x < x2)) {
                if ((y > y1) && (y < y2)) {
                    colisao = true;
                }
            }
        }
        return colisao;
    }
    
    /**
     * Only this sprite's vivo is checked, so a dead obj can still register a hit. Boxes that only
     * touch do not collide: with this x range 0 to 20 and obj starting at 20, x2 > x1obj fails.
     */
    public boolean detectaColisao(Sprite obj) {
        boolean colisao = false;
        if (this.estaVivo() == true) {
            int x1 = this.posX;
            int x2 = this.posX + this.largura;
            int y1 = this.posY;
            int y2 = this.posY + this.altura;
            int x1obj = obj.posX;
            int x2obj = obj.posX + obj.largura;
            int y1obj = obj.posY;
            int y2obj = obj.posY + obj.altura;
            if ((x2 > x1obj) && (x1 < x2obj)) {
                if ((y2 > y1obj) && (y1 < y2obj)) {
                    colisao = true;
                }
            }
        }       
        return colisao;
    }
    
    public boolean detectaColisao(int x, int y) {
        boolean colisao = false;
        if (this.estaVivo() == true) {
            int x1 = this.posX;
            int x2 = this.posX + this.largura;
            int y1 = this.posY;
            int y2 = this.posY + this.altura;
            if ((x > x1) && (x < x2)) {
                if ((y > y1) && (y < y2)) {
                    colisao = true;
                }
            }
        }
        return colisao;
    }
    
    /**
     * Ignores the sprite's own position and tests the point against grid cell (mqPosX, mqPosY)
     * plus an offset. For example, mqPosX 2, celulaLargura 32 and offSetX 8 give the x range 72 to
     * 104, both ends excluded.
     */
    public boolean detectaColisao(float x, float y, int mqPosX, int mqPosY, int celulaLargura, int celulaAltura, float offSetX, float offSetY) {
      boolean colisao = false;
      if (this.estaVivo() == true) {
          float x1 = (mqPosX * (celulaLargura)) + offSetX;                 
          float x2 = (mqPosX * (celulaLargura)) + celulaLargura + offSetX;
          float y1 = (mqPosY * (celulaAltura)) + offSetY;
          float y2 = (mqPosY * (celulaAltura)) + celulaAltura + offSetY;
          if ((x > x1) && (x < x2)) {
              if ((y > y1) && (y < y2)) {
                  colisao = true;
                  }
         }
      }
      return colisao;
    }    
    
    public void moverAcima(int passos) {
          this.posY = this.posY - passos;
    }
    
    public void moverAbaixo(int passos) {
          this.posY = this.posY + passos;
    }
    
    public void posicionar(int posX, int posY) {
          this.posX = posX;
          this.posY = posY;
    }
    
    public int getPosX() {
          return this.posX;
    }
    
    public int getPosY() {
          return this.posY;
    }
    
    public void setPosX(int posX) {
          this.posX = posX;
    }
    
    public void setPosY(int posY) {
          this.posY =posY;
    }
    
    public int getLargura() {
          return this.largura;
    }
    
    public int getAltura() {
          return this.altura;
    }
    
    public void setLargura(int largura) {
          this.largura = largura;
    }
    
    public void setAltura(int altura) {
          this.altura = altura;
    }
    
    /**
     * Paint alpha runs from 0 (invisible) to 255 (opaque) and applies to the rectangle and to
     * bitmaps alike.
     */
    public void setTransparencia(int value){
            this.p.setAlpha(value);
            
    }
        
    public void setFadeIn(boolean fadein){
    	this.fadeIn = fadein;
    }
    
    public void setFadeOut(boolean fadeout){
    	this.fadeOut = fadeout;
    }
    
    /**
     * Fade-in raises start toward end; fade-out lowers end toward start. Both are changed by
     * desenhar, so they must be set again before the next fade.
     */
    public void setFadeParams(int start, int end, int inc){
    	this.start = start;
    	this.end = end;
    	this.inc = inc;
    }
    
    public int getFadeStart(){
    	return this.start;
    }
    
    public int getFadeEnd(){
    	return this.end;
    }       

    /**
     * Moves one frame forward per call, wrapping at the end of the list.
     */
    public void animar(){
        this.proximoFrame();
    }

    public void desenhar(Canvas g) {       
                
    	if (this.vivo){
    		
    		// Fade-in wins when both flags are set. With start 0, end 200 and inc 100, successive
    		// draws apply alpha 0, 100 and 200. The next value is capped at 255, which fails start
    		// <= end, so alpha stays 200.
    		if (this.fadeIn){
    			if (this.start <= this.end){
    				this.setTransparencia(this.start);
    				this.start = (this.start + this.inc <= 255 ? this.start + this.inc : 255);
    			}
    			
    		}else if (this.fadeOut){
    			// With end 255, start 0 and inc 100, draws apply 255, 155, 55 and 0. The value is
    			// floored at 0, so 0 >= 0 keeps holding and alpha 0 is set again on each later
    			// draw.
    			if (this.end >= this.start){
    				this.setTransparencia(this.end);
    				this.end = (this.end-this.inc >= 0 ? this.end - this.inc : 0);
    			}
    		}
    		
            
            // The choice depends on imagem, not the frame list. The bitmap is drawn at its own
            // pixel size, with its top-left corner at posX, posY.
            if (this.imagem == null) {                
                g.drawRect(this.posX, this.posY, this.posX+this.largura, this.posY+this.altura, this.p);
            }
            else {
                g.drawBitmap(this.frames.elementAt(this.frameNum), this.posX, this.posY, this.p);            
            }            
        } 
    }
    

    /**
     * Draws at x, y without changing posX or posY, so collision still uses the stored position.
     * The fade also steps here, so calling both desenhar methods in one frame advances it twice.
     */
    public void desenhar(Canvas g, int x, int y) {       
        
    	if (this.vivo) {
            
    		if (this.fadeIn){
    			if (this.start <= this.end){
    				this.setTransparencia(this.start);
    				this.start = (this.start + this.inc <= 255 ? this.start + this.inc : 255);
    			}
    			
    		}else if (this.fadeOut){
    			if (this.end >= this.start){
    				this.setTransparencia(this.end);
    				this.end = (this.end-this.inc >= 0 ? this.end - this.inc : 0);
    			}
    		}
    		if (this.imagem == null) {                
                g.drawRect(x, y, this.largura + x, this.altura + y, this.p);
            }
            else {
                g.drawBitmap(this.frames.elementAt(this.frameNum), x, y, this.p);            
            }
    		
    	}        
    }
    
    /**
     * Overwrites the type given at construction; getTipo returns this value.
     */
    public void setTipo(int value){
    	this.tipo = value;
    }      
}
