/*
 * Sets up AAC playback for the live view. It fills the activity's shared format, output track and
 * decoder fields, starts the AudioTrack, then creates, configures and starts a MediaCodec decoder
 * for the format's MIME type. The activity holds these objects afterwards, and this thread calls
 * notify() once setup is done.
 */
package com.belraren.android.mobileapp;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;

public class AudioDecoderThread extends Thread {
	final LiveViewActivity activity;

	public AudioDecoderThread(LiveViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		synchronized (this) {
			activity.logDebug("liveview th_initAudioDecoder", 4);
			try {
				activity.channelCount = 2;
				activity.sampleRate = 44100;
				activity.audioFormat = activity.createAacFormat(2, activity.sampleRate, 2);
				activity.audioFormat.setInteger("is-adts", 1);
				activity.audioFormat.setInteger("aac-profile", 1);

				int channelconfigure;

				// channelCount was just set to 2, so this always picks stereo.
				if (activity.channelCount == 1) {
					channelconfigure = AudioFormat.CHANNEL_OUT_MONO;
				} else {
					channelconfigure = AudioFormat.CHANNEL_OUT_STEREO;
				}

				int minaudiobufsize = AudioTrack.getMinBufferSize(
						activity.sampleRate, channelconfigure, 2);  
				// Uses the same encoding value, 2, that was passed to getMinBufferSize, and
				// streams from the smallest buffer the platform allows for that setup.
				activity.audioTrack = new AudioTrack(3, activity.sampleRate,
						channelconfigure, 2, minaudiobufsize,
						1);
				activity.audioTrack.play();

				String mime = activity.audioFormat.getString("mime");
				if (mime.startsWith("audio")) {
					activity.logDebug("initAudioDecoder success", 4);
					activity.audioDecoder = MediaCodec.createDecoderByType(mime);
					activity.audioDecoder.configure(activity.audioFormat, null, null, 0);
				}
				if (activity.audioDecoder == null) {
					Log.e("DecodeActivity", "Can't find audio info!");
					return;
				} else {
					activity.audioDecoder.start();

					activity.audioTrack.flush();
				}

			} catch (IOException e) {
				Log.e("DecodeActivity", "Can't create audio decoder", e);
				// On failure the partly built decoder is released and cleared, so later code sees
				// null instead of a broken codec.
				if (activity.audioDecoder != null) {
					activity.audioDecoder.release();
					activity.audioDecoder = null;
				}
			}
			notify();
		}
	}

}
