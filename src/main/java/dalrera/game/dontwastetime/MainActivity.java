/*
 * Hosts the game. It lays an ad banner over the Jogo view, registers the sound effects Jogo plays,
 * and ties the activity lifecycle to the game loop and to the music track of the current game
 * state. Pause and stop halt the loop and that track, and restart starts them again; resume does
 * the same once the loop exists.
 */
package dalrera.game.dontwastetime;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class MainActivity extends Activity {
		private Jogo jogo = null;
		private StartAppAd startAppAd = new StartAppAd(this);
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);					
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID",true);
			AppRater.app_launched(this);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// requestWindowFeature has to be called before setContentView, which is why the title
			// bar is removed this early.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			FrameLayout game = new FrameLayout(this);
			jogo = new Jogo(this);
			LinearLayout gameWidgets = new LinearLayout(this);			
			Banner startAppBanner = new Banner(this);
			LinearLayout.LayoutParams bannerParameters =
	                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        bannerParameters.gravity = Gravity.BOTTOM;
	        startAppBanner.setLayoutParams(bannerParameters);
	        gameWidgets.addView(startAppBanner);
			
			// The game view is added first, so it lies under the banner layout.
			game.addView(jogo);
			game.addView(gameWidgets);	
			
			// Indexes 3 and 4 are the ones Jogo plays for button presses and correct taps.
			// initSounds must run before addSound, which writes into the maps it creates.
			SoundManager.initSounds();
			SoundManager.addSound(this, 3, R.raw.somstart);
			SoundManager.addSound(this, 4, R.raw.somteclas);
			
			setContentView(game);
		}	
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		
		@Override
		public void onResume() {
		    super.onResume();
		    startAppAd.onResume();
		    // What onPause paused resumes here too, also when the activity was not stopped; the
		    // loop exists once the surface has its size.
		    if(jogo.gl != null)
		    	onRestart();
		}
		
		@Override
		public void onBackPressed() {
		    startAppAd.onBackPressed();
		    super.onBackPressed();	    
		}
		
		@Override
		public void onPause() {
			super.onPause();
			startAppAd.onPause();
			jogo.pauseGame();
			// Only the track of the current state is paused, the same one onRestart, also run from
			// onResume, starts again.
			if(jogo.estado == Jogo.EXIBINDO_NIVEIS)
			{
				if(jogo.abertura != null)
						jogo.abertura.pause();
			}
			else if(jogo.estado == Jogo.AGUARDANDO_ESCOLHA)
			{
				if(jogo.musica != null)
						jogo.musica.pause();
			}
			
			else if(jogo.estado == Jogo.EXIBINDO_PLACAR)
			{
				if(jogo.gameover != null)
						jogo.gameover.pause();
			}
				
		}
		
		protected void onStart() 
		{
	        super.onStart();
		}	
		
		@Override
		protected void onRestart() 
		{
			super.onRestart();
			// Paired with the pauseGame calls in onPause and onStop.
			jogo.restartGame();
			if(jogo.estado == Jogo.EXIBINDO_NIVEIS)
			{
				if(jogo.abertura != null)
						jogo.abertura.start();
			}
			else if(jogo.estado == Jogo.AGUARDANDO_ESCOLHA)
			{
				if(jogo.musica != null)
						jogo.musica.start();
			}
			
			else if(jogo.estado == Jogo.EXIBINDO_PLACAR)
			{
				if(jogo.gameover != null)
						jogo.gameover.start();
			}
		}
		
		@Override
		 protected void onStop() 
		 {
		    super.onStop();
		    // Repeats the work of onPause, so a stop that follows a pause pauses the same track
		    // again.
		    jogo.pauseGame();
			if(jogo.estado == Jogo.EXIBINDO_NIVEIS)
			{
				if(jogo.abertura != null)
						jogo.abertura.pause();
			}
			else if(jogo.estado == Jogo.AGUARDANDO_ESCOLHA)
			{
				if(jogo.musica != null)
						jogo.musica.pause();
			}
			
			else if(jogo.estado == Jogo.EXIBINDO_PLACAR)
			{
				if(jogo.gameover != null)
						jogo.gameover.pause();
			}
				
		 }
	}
