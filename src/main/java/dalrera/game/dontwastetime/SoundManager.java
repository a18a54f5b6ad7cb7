package dalrera.game.dontwastetime;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{
    private static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static HashMap<Integer, Integer> mStreamMap;

    /** Creates the SoundPool, the sound index map and the map of the streams last played.*/   
    public  static void initSounds() 
    {
        // Up to 8 sounds can play at once; it must run before addSound or playSound, which use
        // these statics.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();     
        mStreamMap = new HashMap<Integer, Integer>();
    }

  /**
    * Adding a sound to the SoundPool
    * 
    * @param index
    *            The int ID to associate with the resource.
    * @param SoundID
    *            The resource to load.
    * **/ 
    public static void addSound(Context mContext, int index,int SoundID)
    {
        // load returns the pool's sound id, which is stored under the caller's own index.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
    }
     
    /** 
     * Plays a sound 
     * 
     * @param index
     *            The int ID associated with the resource to be played.
     * @param volume
     *            Sound's volume.
     * **/ 

    public static void playSound(int index,float volume)
    {
        // Loop count 0 plays once; an index never added gives a null id and throws on unboxing.
        mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f));
    }
     
    /**
     * Plays a sound, with an Option for looping
     * 
     * @param index
     *            The int ID associated with the resource to be played.
     * @param volume
     *            Sound's volume.
     * @param loop
     *            Boolean - play in loop forever or not.
     * **/ 
    public static void playSound(int index,float volume, boolean loop)
    {
    	if(loop)
    		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f));
    	else
    		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f));
    		
    }  
    /**Stops a sound */ 
    public static void stopSound (int index)
    {
        // stop takes the stream id that the last play of this index returned (0, none, if never played).
        mSoundPool.stop(mStreamMap.getOrDefault(index, 0));
    }    
}
