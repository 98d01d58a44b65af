/*
 * Plays audio through a single static MediaPlayer that every RecordPlayer shares.
 * playVoice(String, boolean) resolves a source: a URL is served from a cached copy under the files
 * directory, downloaded first if absent, and a local name is read from assets or the files
 * directory, each possibly decrypted for the current book. playVoice(int) plays a raw resource and
 * playFile plays an absolute path. Every completion handler stops, releases and clears the shared
 * player and calls m_PlayerListener.onComplete, so position, duration and controls return 0 or do
 * nothing until the next play call.
 */
package com.zenbenor.guwen;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordPlayer {

	private Context mcontext ;

	/**
	 * Static, so stopping or replacing it from one instance affects audio started by another.
	 */
	private static MediaPlayer mpMediaPlayer;
	/**
	 * Set only by playFile and reported through onStop.
	 */
	String m_strFile="";
	/**
	 * Path last given to the player by playVoice(String, boolean), either a decrypted copy or the
	 * original.
	 */
	public String m_strDecFile = "" ;

	public RecordPlayer(Context context){
		mcontext = context;
	}

	/**
	 * Position in milliseconds, or 0 when no player exists.
	 */
	public int GetPlayPos(){

		if( mpMediaPlayer==null ) return 0 ;

		return mpMediaPlayer.getCurrentPosition() ;
	}

	public int GetTotalDuration(){

		if( mpMediaPlayer==null ) return 0 ;

		return mpMediaPlayer.getDuration();
	}

	/**
	 * Errors from seeking while the player is in the wrong state are ignored.
	 */
	public void SeekTo( int nMS ){

		if( mpMediaPlayer==null ) return ;
		try {
			mpMediaPlayer.seekTo( nMS );
		}
		catch ( Exception e ){

		}
	}
	/**
	 * Speed changes need API 23; on older levels, or if the player throws, the call does nothing.
	 */
	public void setPlaySpeed( double fSpeed )
	{
		if(mpMediaPlayer==null) return;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
		{
			try {
				PlaybackParams p = mpMediaPlayer.getPlaybackParams();
				p.setSpeed((float) fSpeed);
				mpMediaPlayer.setPlaybackParams(p);
			}catch (Exception e){

			}
		}
	}

	/**
	 * Returns false for an empty name, a failed download, or an IOException while opening or
	 * preparing; otherwise playback has started.
	 */
	public boolean playVoice(String strFile,boolean bSlow ) {

		int nFlag = 0;
		if( strFile.length() < 1 ) {
			return false;

		}
		String strDownloadPath = "";

		try {

			// An existing player is stopped and reused; reset below returns it to idle before a
			// new source is set.
			if( mpMediaPlayer == null )
				mpMediaPlayer = new MediaPlayer();
			else{
				if( mpMediaPlayer.isPlaying() ){
					mpMediaPlayer.stop();
				}
			}
			// Cleared on each call and set to the URL only while a download is needed.
			MainActivity.s_downloadVoiceFile = "" ;
			if (strFile.contains("http:") || strFile.contains("https:")) { // download


				// The file name is the text after the last '/', so a URL ending in /ch1/a.mp3 is
				// cached as a.mp3 in the current book's folder under getFilesDir().
				String strFileName = strFile.substring(strFile.lastIndexOf("/") + 1);
				String strLocalPath = MainActivity.s_this.getFilesDir() + File.separator + MainActivity.s_this.m_bookCurrent.m_strBookDirName + File.separator + strFileName;

				// When the file is already cached, its path goes into strDownloadPath, which the
				// IOException handler deletes.
				if ( !FileUtils.isFileExist(strLocalPath) ) {
					MainActivity.s_downloadVoiceFile = strFile;
					strLocalPath = util.GetDownloadedFile(strFile, strLocalPath);
				}
				else  strDownloadPath = strLocalPath;

				// A result one character long or shorter counts as a failed download.
				if (strLocalPath.length() <= 1) {
					return false;
				}

				if (MainActivity.s_this.m_bookCurrent != null && MainActivity.s_this.m_bookCurrent.m_nEnc == 1) {

					m_strDecFile = util.decDownloadVoice(strLocalPath);
				} else {
					m_strDecFile = strLocalPath;
				}
				mpMediaPlayer.reset();
				// The descriptor may be closed as soon as setDataSource returns.
				FileInputStream fs = new FileInputStream(m_strDecFile);
				mpMediaPlayer.setDataSource(fs.getFD());
				fs.close();
			} else {
				if(MainActivity.s_this.m_bookCurrent!=null&&MainActivity.s_this.m_bookCurrent.m_nEnc >= 1){
					m_strDecFile = util.decVoice(strFile);
				}else{
					m_strDecFile = strFile;
				}
				// Equal strings mean no separate decrypted file. Names containing share/ or
				// words/, and every name of an assets book, open from assets; others resolve under
				// getFilesDir(). For example, x/a.mp3 in a non-assets book plays from
				// getFilesDir()/x/a.mp3.
				if( m_strDecFile.contentEquals( strFile ) )
				{
					if( m_strDecFile.contains( "share/" )||m_strDecFile.contains( "words/" ) || MainActivity.s_this.m_bookCurrent.m_is_assets )
						nFlag = 1;

					if ( 0 != nFlag ) {
						AssetFileDescriptor assetFileDescriptor = MainActivity.s_this.getAssets().openFd(m_strDecFile);
						mpMediaPlayer.reset();

						mpMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
								assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
						assetFileDescriptor.close();
					}
						else{

						String strPath = MainActivity.s_this.getFilesDir() + File.separator ;
						strPath += m_strDecFile ;
						FileInputStream fs = new FileInputStream(strPath);
						mpMediaPlayer.reset();
						mpMediaPlayer.setDataSource(fs.getFD());
						fs.close();
					}
				}
				else
				{
					// decrypted copy is played from its own path
					FileInputStream fs = new FileInputStream(m_strDecFile);
					mpMediaPlayer.reset();
					mpMediaPlayer.setDataSource(fs.getFD());
					fs.close();
				}
			}
			if(bSlow){
				setPlaySpeed(0.7);
			}
			// prepare blocks until the source is ready, and playback then starts at once.
			mpMediaPlayer.prepare();
			mpMediaPlayer.start();
			// On completion the shared player is released and cleared, so the next play call
			// creates a fresh one.
			mpMediaPlayer.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						// 因为音频只会放一个 所以只需释放一次
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mpMediaPlayer.stop();
								mpMediaPlayer.release();
								if (m_PlayerListener != null) {
									m_PlayerListener.onComplete();
								}
							} catch (Exception err) {
							}
							mpMediaPlayer = null;
						}

					});
		} catch (IOException e) {
			e.printStackTrace();
			if(strFile.contains("http:") || strFile.contains("https:")){
				util.deleteFile( strDownloadPath );
			}
			return false;
		}
		return true;
	}

	/**
	 * A zero resource id is ignored. stopPlayer clears the shared field, so a new player is
	 * created from the resource and started on a separate thread.
	 */
	public void playVoice( final int resID) {

		if( resID == 0 ) return ;
		stopPlayer();
		try {

			if (mpMediaPlayer == null){

				mpMediaPlayer = MediaPlayer.create(MainActivity.s_this , resID);

			}
			if ( mpMediaPlayer.isPlaying()) {
				mpMediaPlayer.stop();
				mpMediaPlayer.release();
				mpMediaPlayer = MediaPlayer.create(MainActivity.s_this , resID);
			}
			// Captured so the thread starts this exact player even if the field is replaced first.
			final MediaPlayer player = mpMediaPlayer;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.start();
					} catch (IllegalStateException e) {
						// stopped or released before this thread ran
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Besides the listener, completion also calls MainBookStudyFragment.OnPlayVoiceComplete.
		mpMediaPlayer.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("play","onCompletion");
						try {
							mpMediaPlayer.stop();
							mpMediaPlayer.release();

							if (m_PlayerListener != null) {
								m_PlayerListener.onComplete();
							}
							MainBookStudyFragment.OnPlayVoiceComplete();

						} catch (Exception err) {
						}
						mpMediaPlayer = null;
					}
				});
	}
	/**
	 * Plays an absolute path after stopping any current audio, and records the path in m_strFile.
	 * A missing file triggers onComplete at once and returns false; any exception also returns
	 * false.
	 */
	public boolean playFile(String strfile){
		stopPlayer( );

		m_strFile = strfile ;

		try {
			File file = new File(strfile);
			if( file.exists() ){
				if (mpMediaPlayer == null){
					Uri fileURI = Uri.fromFile( file );
					mpMediaPlayer = MediaPlayer.create(mcontext , fileURI );

				}

				// Full volume on both channels.
				mpMediaPlayer.setVolume( 1.0f, 1.0f );
				mpMediaPlayer.start();

				mpMediaPlayer.setOnCompletionListener(
						new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp) {

								try {
									mpMediaPlayer.stop();
									mpMediaPlayer.release();

									if (m_PlayerListener != null) {
										m_PlayerListener.onComplete();
									}

								} catch (Exception err) {
								}
								mpMediaPlayer = null;
							}

						});
				return true;
			}
			else
			{
				if (m_PlayerListener != null) {
					m_PlayerListener.onComplete();
				}
			}


		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Starts or resumes whatever player exists, including after a pause.
	 */
	public void resumePlayer(){
		if(mpMediaPlayer==null) return;
		mpMediaPlayer.start() ;
	}

	public void pausePlayer(){
		if(mpMediaPlayer==null) return;
		if (mpMediaPlayer.isPlaying()){
			mpMediaPlayer.pause();
			Log.i("recordPlay","暂停播放");
		}
	}
	/**
	 * onStop is sent only when playback was running. The player is released and the shared
	 * reference cleared in every case.
	 */
	public void stopPlayer(){
		if(mpMediaPlayer==null) return;
		try {
			if (mpMediaPlayer.isPlaying()) {
				mpMediaPlayer.stop();
				Log.e("recordPlay","停止播放");
				if (m_PlayerListener != null) {
					m_PlayerListener.onStop( m_strFile );
				}
			}
			mpMediaPlayer.release();
		}catch(Exception e){
			e.printStackTrace();
		}

		mpMediaPlayer=null;
	}


	/**
	 * 设置播放监听
	 */

	private OnPlayerListener m_PlayerListener ;

	/**
	 * One listener serves every play method of this instance; a new one replaces the old.
	 */
	public void setOnPlayerListener(OnPlayerListener PlayerListener) {

		m_PlayerListener = PlayerListener ;
	}
}
