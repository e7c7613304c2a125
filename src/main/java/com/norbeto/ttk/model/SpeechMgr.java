/*
 * Wraps the platform text-to-speech engine. The engine starts initialising in the constructor and
 * switches to Chinese once initialisation succeeds. speak drops any queued utterance and reads the
 * new text right away.
 */
package com.norbeto.ttk.model;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeechMgr implements TextToSpeech.OnInitListener{
	
	public static final String TAG = "SpeechMgr";  
    private TextToSpeech tts;  

	public SpeechMgr(Context context) {
		tts = new TextToSpeech(context, this);
	}

	public void speak(String content){
		tts.speak(content, TextToSpeech.QUEUE_FLUSH, null);
	}
	
    @Override  
    public void onInit(int status) {  
        if(status != TextToSpeech.ERROR){  
            tts.setLanguage(Locale.CHINESE);  
        } else {
        	Log.w(TAG, "Failed to init TTS:"+status);  
        }  
    }
}
