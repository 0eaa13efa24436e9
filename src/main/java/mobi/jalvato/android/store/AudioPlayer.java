package mobi.jalvato.android.store;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.MediaController;

import java.lang.ref.WeakReference;

/**
 * Media player wrapper that reports preparation, completion and errors to a
 * listener
 */

class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

	private final MediaPlayer player = new MediaPlayer();

	private final int index;

	/**
	 * Held weakly so the player does not keep the fragment alive; get() can return null, and every
	 * callback checks for that.
	 */
	private final WeakReference listenerRef;

	/**
	 * True from a successful prepareAsync until onPrepared or onCompletion; while it is true,
	 * stop() only sets stopRequested.
	 */
	private boolean preparing = false;

	/**
	 * Set when a stop is asked for while the player is still preparing; the
	 * prepare callback then completes instead of playing
	 */
	private boolean stopRequested = false;

	/**
	 * Creates a new audio player that reports to the listener
	 * 
	 * @param index
	 *            = audio position, kept for the client
	 * @param listener
	 *            = listener to inform of preparation, completion and errors;
	 *            held weakly and may be null
	 */

	private AudioPlayer(final int index, final ProductFragment listener) {
		this.index = index;
		this.listenerRef = new WeakReference(listener);

		// All three callbacks are registered before prepare runs, so no callback from prepareAsync
		// is lost.
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);

	}

	//! Instanciate
	/** Creates the player and starts preparing the given url.
	 *
	 *	If preparing cannot be started, the listener gets a completion and null is returned.
	 *
	 * @param index
	 * @param url
	 * @param listener
	 * @return valid playerObject or null
	 */
	static AudioPlayer create(final int index, final String url,
                              final ProductFragment listener) {
		final AudioPlayer player = new AudioPlayer(index, listener);
		return player.prepare(url);
	}

	//! Prepare
	/** Prepare the audio for play relating to a given full url, on the music stream.
	 *
	 * @param url
	 * @return AudioPlayer valid or null
	 */

	private AudioPlayer prepare(final String url) {
		AudioPlayer player = this;
		try {
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setDataSource(url);
			this.player.prepareAsync();
			// Set only after prepareAsync returns; if any step throws, the flag stays false and
			// the player is released at once.
			preparing = true;
		} catch (final Exception e) {
			// The listener gets a completion even when preparing never started, the same end event
			// as a normal finish.
			this.onCompletion(this.player);
			player = null;
		}
		return player;
	}

	//! Stop
	/**Asks for the player to stop.
	 *
	 * If the player is still preparing, a flag is set and the stop happens
	 * within the prepare callback.
	 */
	void stop() {
		if (preparing) {
			stopRequested = true;
		} else {
			this.onCompletion(this.player);
		}
	}

	/**
	 * @return position in client
	 */
	int getIndex() {
		return index;
	}

	/**
	 * @return are we waiting for callbacks w/ Prepare ?
	 */
	boolean isPreparing() {
		return preparing;
	}

	// MediaPlayerControl implementation

	@Override
	public boolean canPause() {
		return true;
	}

	@Override

	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// Buffering progress is not tracked; the controller always sees 0.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return this.player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return this.player.getDuration();
	}

	@Override
	public int getAudioSessionId() {
		return this.player.getAudioSessionId();
	}

	@Override
	public boolean isPlaying() {
		return this.player.isPlaying();
	}

	//! Completion callback
	@Override
	public void onCompletion(final MediaPlayer player) {
		preparing = false;
		// Every end path comes here: normal completion, stop, failed prepare, and stop or lost
		// listener during prepare. After release this player cannot be started again.
		player.release();

		final ProductFragment listener = (ProductFragment) this.listenerRef.get();
		if (listener != null) {
			listener.onCompletion(player);
		}
	}

	//! Ocurred an Error
	/** Forwards a player error to the listener; returns false when there is no listener.
	 */
	@Override
	public boolean onError(final MediaPlayer player, final int what,
			final int extra) {
		final ProductFragment listener = (ProductFragment) this.listenerRef.get();
		// Returning false makes MediaPlayer go on to call onCompletion, which releases the player.
		return listener != null ? listener.onError(player, what, extra) : false;
	}

	/**
	 * Media player prepared, play the audio.
	 */

	@Override
	public void onPrepared(final MediaPlayer player) {
		preparing = false;

		final ProductFragment listener = (ProductFragment) this.listenerRef.get();
		// A listener that is gone counts as a stop: nothing plays and the player is released.
		if (stopRequested || listener == null) {
			this.onCompletion(player);
		} else {
			player.start();

			listener.onPrepared(player);
		}
	}

	@Override
	public void pause() {
		this.player.pause();

	}

	@Override
	public void seekTo(final int pos) {

		this.player.seekTo(pos);
	}

	@Override
	public void start() {

		this.player.start();
	}

}
