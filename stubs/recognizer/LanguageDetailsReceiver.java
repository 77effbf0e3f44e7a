// Stand-in for the device's speech recognizer app, which answers the ordered broadcast
// RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS. Register it with its language tags before
// MainActivity starts; the first tag is given as the language preference.
package recognizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageDetailsReceiver extends BroadcastReceiver {
    private final ArrayList<String> languages;

    public LanguageDetailsReceiver(String... languages) {
        this.languages = new ArrayList<>(Arrays.asList(languages));
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = getResultExtras(true);
        extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languages.get(0));
        extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, languages);
    }
}
