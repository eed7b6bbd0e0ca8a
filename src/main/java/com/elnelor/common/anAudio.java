/*
 * Plays one sound at a time through a single MediaPlayer, from an app raw resource or from a file
 * path. The playRes, playFile and playResOrFile methods each call open to build or reuse the
 * player, then call play to prepare, seek and start it, and retry up to tryMax times. The resid
 * and curFile fields record what the player holds, so asking for the same source again reuses it.
 * A caller polls checkEndPos to stop playback at endPos. Natural completion and checkEndPos both
 * post MSG_PLAY_FINISH to the handler.
 */
package com.elnelor.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class anAudio  {
	private MediaPlayer mp=null;
	/**
	 * Set to 1 by play and playWithPos, and set back to 0 only by stop; checkEndPos ignores the
	 * player while this is 0.
	 */
	private int status=0; //0:停止 1:播放中
	private int tryMax=3;
	private int resid;
	/**
	 * Position in milliseconds; play seeks here only when it is non-zero.
	 */
	public int startPos=0;
	/**
	 * Position in milliseconds at which checkEndPos stops playback; 0 or less means there is no
	 * end limit.
	 */
	public int endPos=0;
	public String curFile;
	public static int MSG_PLAY_FINISH=2000;
	public float playRate=1.0f;
	/**
	 * Compared with the argument of checkEndPos, so only polls from the matching caller can stop
	 * playback.
	 */
	public String owner="";
	
	Handler handler;
	Context context;
	
	public anAudio(Context context,Handler handler)
	{
		this.context=context;
		this.handler=handler;		
	}
	
	void sendMessage(int Type) {
		if(handler==null) return;
		Message m = new Message();
		m.what = Type;
		m.obj = "";
		handler.sendMessage(m);	
	}	
	
	void open(int resid)
	{
		// Zero is not a resource id, so nothing is opened.
		if(resid==0) return;
		if(mp!=null) mp.stop();
		// A new player is built when there is none or when it holds a different resource;
		// otherwise the stopped player is kept so that play can prepare it again.
		if(mp==null||this.resid!=resid){
			if(mp!=null) mp.release();
			mp=MediaPlayer.create(context, resid);					
	 	    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	 	    	@Override
	 	    	public void onCompletion(MediaPlayer arg0) {
	 	                try
	 	                {
	 	                	// Completion releases and clears the player, so the next play has to
	 	                	// go through open again, and isReady returns false until then.
	 	                	mp.release();
	 	                	mp=null;
	 	                	sendMessage(MSG_PLAY_FINISH);
	 	                }catch(Exception e){e.printStackTrace();}
	 	    	}
	 	    });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                        try
                        {
                        	mp.release();
                        	mp=null;
                        }catch(Exception e){e.printStackTrace();}
                        // Returning false makes MediaPlayer also invoke the completion listener.
                        return false;
                }
        });
		}
		this.resid=resid;	
	}
	
	void open(String fname)
	{
		if(fname.length()==0) return;
		if(mp!=null) mp.stop();
		// A non-zero resid means the player holds a resource, so a file always gets a new player;
		// asking for the same file again reuses the current one.
		if(mp==null||this.resid!=0||!fname.equals(this.curFile)){
			if(mp!=null) mp.release();
			mp=new MediaPlayer();
			try {
			  mp.setDataSource(fname);
			} catch (IllegalArgumentException e) {
			  e.printStackTrace();
			} catch (SecurityException e) {
			  e.printStackTrace();
			} catch (IllegalStateException e) {
			  e.printStackTrace();
			} catch (IOException e) {
			  e.printStackTrace();
			}
	 	    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	 	    	@Override
	 	    	public void onCompletion(MediaPlayer arg0) {
	 	                try
	 	                {
	 	                	mp.release();
	 	                	mp=null;
	 	                	sendMessage(MSG_PLAY_FINISH);
	 	                }catch(Exception e){e.printStackTrace();}
	 	    	}
	 	    });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                        try
                        {
                        	mp.release();
                        	mp=null;
                        }catch(Exception e){e.printStackTrace();}
                        return false;
                }
        });
		}	
		this.curFile=fname;
		// The player now holds a file, so play() must not stop it before prepare().
		this.resid=0;
	}
	private boolean play()
	{
		boolean result=false;
        try
        {
            // A player from MediaPlayer.create comes back already prepared, and stopping it first
            // puts it in a state where prepare is allowed.
            if(resid!=0&& mp!=null) mp.stop();
            mp.prepare();
            if(startPos!=0) mp.seekTo(startPos);
            // setPlaybackParams exists only from API 23, so on older systems playRate has no
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playRate));
            mp.start();
            status=1;
            result=true;
        }catch(Exception e){
        	if (mp != null) {
        		mp.stop(); mp.release(); mp=null;
        	}
        	e.printStackTrace();
        }			
        return result;
	}
	
	public void playRes(int resid)
	{
		// Each try reopens before playing, because a failed play releases the player.
		for(int i=0;i<this.tryMax;i++){	
			open(resid);
			if(play()) return;
		}
	}

	public void playRes(String resName)
	{
        int resId=anUtils.getRawId(resName);
        if(resId==0) return;
		for(int i=0;i<this.tryMax;i++){			
			open(resId);
			if(play()) return;
		}
	}
	
	public void playFile(String fname)
	{
		for(int i=0;i<this.tryMax;i++){
			open(fname);
			if(play()) return;
		}
	}
	
	public void playResOrFile(String apppath,String fname)
	{
        int resId=anUtils.getRawId(fname);
		for(int i=0;i<this.tryMax;i++){
            if(resId!=0)
                open(resId);
            else{
                // A name with no raw resource falls back to a file under apppath; if that file is
                // missing, the method returns without playing.
                if(!FileCls.fileExists(apppath+fname)) return;
                open(apppath+fname);
            }
			if(play()) return;
		}
	}
	
	/**
	 * Replays the source that is already open, between start and end in milliseconds; start equal
	 * to end is an empty range and does nothing.
	 */
	public void playWithPos(int start,int end)
	{
		if(start==end) return;
		startPos=start;
		endPos=end;
		for(int i=0;i<this.tryMax;i++){
			if(play()) return;
		}
		status=1;
	}
	
	public void stop()
	{		
		status=0;
		// The player stays allocated after stop, so the same source can play again after a new
		// prepare.
		if(mp!=null) mp.stop();
	}
	
	public int getCurTime()
	{
		int result=0;
		if(mp==null) return 0;
		result=mp.getCurrentPosition();
		return result;
	}

	public float getFinishTime()
	{
		float result=0.0f;
		if(mp==null) return 0;
		result=mp.getDuration();
		return result;
	}
	
	public boolean checkEndPos(String owner)
	{
		// Example: with endPos 5000, a poll at position 5012 stops playback, posts MSG_PLAY_FINISH
		// and returns true; later polls return false because status is now 0.
		if(StrCls.isEquals(owner, this.owner)==false) return false;
		if(status==0) return false;
		if(this.endPos<=0) return false;
		if(getCurTime()>=endPos){
			stop();
			System.out.printf("MSG_PLAY_FINISH,status=%d\n", status);
			sendMessage(MSG_PLAY_FINISH);
			return true;
		}else{ return false; }
	}
	
	public boolean isReady(){
		return (mp!=null);
	}

    public void setHandler(Handler handler)
    {
        this.handler=handler;
    }
}
