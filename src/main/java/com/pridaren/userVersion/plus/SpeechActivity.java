/*
 * Runs one speech-recognition round for the page. On creation it launches the system recognizer
 * for free-form speech in the zh_HK locale. When the result comes back it hands the best match to
 * the static callback set by SpeechPlus and closes itself. If no recognizer is installed, it shows
 * a toast and closes without calling back.
 */
package com.pridaren.userVersion.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.framework.xappframework.Framework.JsCallback;

import java.util.ArrayList;

public class SpeechActivity extends Activity {
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    /**
     * Set by SpeechPlus just before this activity starts; it is not cleared after use.
     */
    public static JsCallback SpeechCallback=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"語音格式: A 去 B (再去 C),\n支持:到,過,去,再去,返");
            // Starting the recognizer throws when no app handles the intent, and the catch turns
            // that into a toast and finish.
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),"找不到语音设备",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SpeechActivity","onActivityResult:"+requestCode+" resultCode"+resultCode);
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the top-ranked match is sent, with code 1.
                // The callback is gone when the process was restored while the recognizer was open.
                if(thingsYouSaid.size()>0 && SpeechCallback!=null){
                    Log.d("SpeechActivity","onActivityResult String:"+thingsYouSaid.get(0));
                    SpeechCallback.Result(1,thingsYouSaid.get(0));
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Finishing on every result, including cancel, returns the user to the page; a cancelled
        // recognition sends nothing to the callback.
        finish();
    }
}
