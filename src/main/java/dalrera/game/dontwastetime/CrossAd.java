/*
 * Fetches a cross-promotion ad once and then draws it and handles taps on it. On the first call,
 * mostrarCrossAd checks for an active connection and, if there is one, calls getDadosOnline. That
 * method reads a text response, splits it into an image address and a package name, and downloads
 * the image. carregouAd is then set, so later frames skip the fetch. Each exibeAd call rebuilds
 * the window and close-button sprites from the bitmap, paints the window, and writes any download
 * error text. tratarClique uses those sprites and the fetched data to decide whether a tap belongs
 * to the ad.
 */
package dalrera.game.dontwastetime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CrossAd
{
	private int x, y, largura, altura;
	private Bitmap bmp = null;
	private Jogo jogo;
	private String packageMarket = "";
	private Sprite janela = null, btnFechar = null;
	/**
	 * Starts true, so the ad appears as soon as its bitmap exists; esconderJanela turns it off and
	 * only mostrarJanela turns it back on.
	 */
	private boolean mostrarJanela = true;
	private String dados;
	private boolean carregouAd = false;
	private Context context;
	private String erro = "";
	
	public CrossAd(int x, int y, int largura, int altura, Jogo jogo, Context context)
	{
		this.jogo = jogo;
		this.x = x;
		this.y = y;
		this.largura = largura;
		this.altura = altura;
		this.context = context;
		this.carregouAd = false;
	}
	
	public boolean possuiInternet()
	{
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public String getDadosOnline(String endereco)
	{
		String line = null;
				try
				{
					URL url = new URL(endereco);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-length", "0");
					conn.setUseCaches(false);
					conn.setAllowUserInteraction(false);
					conn.connect();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					dados = "";
					// Each line overwrites dados, so only the last line of the response is kept;
					// an empty response leaves dados empty and clears bmp.
					while(true)
					{
						line = in.readLine();
						if(line == null)
							break;
						else
						dados = line;
					}
					in.close();
					conn.disconnect();
					if(!dados.equals(""))
					{
						// Expected form is "imageAddress|package": the first field is downloaded
						// as the bitmap and the second is kept for openAdLink.
						String[] links = dados.split("\\|");
						bmp = getBitmapFromURL(links[0]);
						packageMarket = links[1];
					}
					else
					{
						bmp = null;
					}
					return dados;
				}
				catch(MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				
		
		
		return null;
	}
	
	public void openAdLink()
	{
	           Intent intent = new Intent(Intent.ACTION_VIEW);
	           // Opens a store search for the package name taken from the second field of the
	           // fetched data.
	           intent.setData(Uri.parse("market://search?q=pname:" + packageMarket));
	           context.startActivity(intent);
	}
	
	public Bitmap getBitmapFromURL(String src)
	{
		Bitmap bitmap = null;
	   try
	   {
	       URL url = new URL(src);
	       HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	       connection.setDoInput(true);
	       connection.connect();
	       InputStream input = connection.getInputStream();
	       bitmap = BitmapFactory.decodeStream(input);   
	       input.close();
	       connection.disconnect();
       }catch (IOException e) {
    	   // On failure the bitmap stays null and the message is kept in erro, which exibeAd draws
    	   // on every frame.
    	   erro = e.getMessage();
       }
	    return bitmap;	    
	} 
	
	public boolean detectaColisao(float x, float y)
	{
		if(janela != null)
		{
			if(janela.detectaColisao(x, y))
			{
				return true;
			}
		}
		return false;
	}
	
	public void esconderJanela()
	{
		mostrarJanela = false;
	}
	
	public void mostrarJanela()
	{
		mostrarJanela = true;
	}
	
	public Sprite getBtnFechar()
	{
		return btnFechar;
	}
	
	public void exibeAd(Canvas g)
	{
		if(mostrarJanela)
		{
			if(bmp != null)
			{
				// The sprites are rebuilt on every draw while the window is visible, so before the
				// first draw both janela and btnFechar are null.
				janela = new Sprite(this.x, this.y, this.largura, this.altura, this.jogo, bmp);
				// The close button covers the right 22% of the window width and the top 15% of its
				// height; for example largura 300 and altura 200 give x + 234, width 66, height
				// 30.
				btnFechar = new Sprite(this.x + ((int)(this.largura * 0.78f)), this.y, this.largura - ((int)(this.largura * 0.78f)), (int)(this.altura * 0.15f), "red");
				janela.desenhar(g);
			}
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		g.drawText(erro, 20, 20, paint);
	}
	
	public void setCarregouAd(boolean status)
	{
		this.carregouAd = status;
	}
	
	public void mostrarCrossAd(String url, Canvas g)
	{
		if(!carregouAd)
		{
			if(possuiInternet())
			{
				getDadosOnline(url);
			}
			// Set even when there is no connection, so only one fetch is attempted until
			// setCarregouAd(false) is called.
			carregouAd = true;
		}
		if(mostrarJanela)
			exibeAd(g);
	}
	
	public boolean tratarClique(float x, float y)
	{
		boolean clicouNoAd = true;
		// Returns true only when the tap hits the close button or the ad window. The button is
		// checked first because it lies inside the window, so a tap on it hides the ad instead of
		// opening the store.
		if(this.dados != null && !this.dados.equals(""))
		{
			if(mostrarJanela)
			{
				// btnFechar is set only in exibeAd when the bitmap is not null; if data arrived
				// but the image failed to load, there is no window to tap.
				if(this.getBtnFechar() != null && this.getBtnFechar().detectaColisao(x, y))
				{
					this.esconderJanela();
				}
				else if(this.detectaColisao(x, y))
				{
					this.openAdLink();
				}
				else
					clicouNoAd = false;
			}
			else
				clicouNoAd = false;
		}
		else
			clicouNoAd = false;
		
		return clicouNoAd;
	}
}
