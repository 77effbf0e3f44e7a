/*
 * Robolectric tests for MainActivity that drive its views and shadowed system services and check
 * the toasts, dialogs, saved settings and started intents it produces. Three helpers build the
 * common flows. record taps the record button and returns the recognizer intent. pick runs record,
 * feeds recognition results and chooses the last phrase in the dialog. select sets a spinner
 * position and drains the main looper. Most tests start from QuicksAppStart.launch(), which yields
 * an activity whose spinner already holds the language list. Toasts, dialogs and recognizers are
 * read through Robolectric's static "latest" accessors, so each helper step relies on the one
 * before it.
 */
package oblevan.quicksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected in two places: as a toast at launch, and as the one extra toast after each pick.
     */
    private static final String AD_TOAST = "an ad will be shown after you select your recorded message";

    /**
     * Reads the intent from the most recently created recognizer, so it reflects the latest click;
     * the result is null when the activity started no recognition.
     */
    private static Intent record(MainActivity activity) {
        activity.findViewById(R.id.recordButton).performClick();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
    }

    /**
     * Results go to the recognizer the record step just created, and the dialog item chosen is the
     * last phrase. For "high", "hi" that is index 1, "hi".
     */
    private static void pick(MainActivity activity, String... phrases) {
        record(activity);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Assumes the results opened a chooser dialog with one item per phrase, in order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(phrases.length - 1);
    }

    private static void select(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        // The spinner's item-selected callback is queued rather than run inline, so idling the
        // looper makes it fire before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheMainScreen() {
        MainActivity activity = QuicksAppStart.launch();
        for (int id : new int[] {R.id.recordButton, R.id.editText, R.id.resetButton, R.id.sendButton,
                R.id.whatsRadio, R.id.smsRadio, R.id.progressBar, R.id.spinner}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Choose your language from here:", ((Spinner) activity.findViewById(R.id.spinner)).getItemAtPosition(0));
        assertTrue(ShadowToast.showedToast(AD_TOAST));
        assertTrue(ShadowToast.showedToast("Wait for the languges to be loaded ... "));
    }

    @Test
    public void loadsTheRecognizerLanguagesAfterThePrompt() {
        // A plain setup run never gets past the prompt, so only the prompt entry exists; launch()
        // yields four languages after it.
        Spinner unanswered = (Spinner) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.spinner);
        assertEquals(1, unanswered.getCount());
        Spinner spinner = (Spinner) QuicksAppStart.launch().findViewById(R.id.spinner);
        assertEquals(5, spinner.getCount());
        assertEquals("English (United States)", spinner.getItemAtPosition(1));
        assertEquals("German (Germany)", spinner.getItemAtPosition(3));
        assertEquals("Swahili", spinner.getItemAtPosition(4));
        // Loading the languages leaves the prompt selected rather than picking a language.
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void keepsThePickedLanguageButNeverThePrompt() {
        MainActivity activity = QuicksAppStart.launch();
        select(activity, 2);
        // Selecting the prompt afterwards must not replace the saved French choice.
        select(activity, 0);
        SharedPreferences settings = activity.getSharedPreferences("quicksappsettings", Context.MODE_PRIVATE);
        assertEquals("fr-FR", settings.getString("langPref", ""));
        assertEquals("French (France)", settings.getString("langDisplay", ""));
        // The stored index is the spinner position, 2, which a relaunch uses to restore the
        // selection.
        assertEquals(2, settings.getInt("index", 0));
        assertTrue(settings.getBoolean("flag", false));
        assertTrue(ShadowToast.showedToast("Your selection is saved"));

        // A second launch reads the same settings back, announces the language and passes its code
        // to the recognizer.
        MainActivity again = QuicksAppStart.launch();
        assertTrue(ShadowToast.showedToast("your language is French (France)"));
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("fr-FR", record(again).getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // This activity is only created, not started. Firing the listener at position 1 must leave
        // the saved code at fr-FR rather than switching to position 1's language.
        Spinner loading = (Spinner) Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.spinner);
        loading.getOnItemSelectedListener().onItemSelected(loading, null, 1, 1);
        assertEquals("fr-FR", settings.getString("langPref", ""));
    }

    @Test
    public void recordsOnlyWithANetwork() {
        MainActivity activity = QuicksAppStart.launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the record click starts no recognition and only shows a toast.
        assertNull(record(activity));
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        select(activity, 3);
        Intent intent = record(activity);
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The recognizer is asked for up to five candidate phrases.
        assertEquals(5, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
    }

    @Test
    public void levelBarFollowsTheVoice() {
        MainActivity activity = QuicksAppStart.launch();
        record(activity);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnRmsChanged(5f);
        // An RMS level of 5 is expected to show as 40 on the level bar.
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void appendsEachPickedPhrase() {
        MainActivity activity = QuicksAppStart.launch();
        InterstitialAd ad = activity.mInterstitialAd;
        pick(activity, "high", "hi");
        assertEquals("Choose what you said:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Raises the bar before the second pick so the assertion below shows that picking resets
        // it to 0.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnRmsChanged(5f);
        pick(activity, "bye");
        // Each chosen phrase is appended with ". ". From "high"/"hi" the choice is "hi", then
        // "bye" follows, giving "hi. bye. ".
        assertEquals("hi. bye. ", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // A pick replaces the interstitial ad field with a new instance.
        assertNotSame(ad, activity.mInterstitialAd);
    }

    @Test
    public void clearEmptiesTheMessage() {
        MainActivity activity = QuicksAppStart.launch();
        EditText message = (EditText) activity.findViewById(R.id.editText);
        message.setText("hi. ");
        activity.findViewById(R.id.resetButton).performClick();
        assertEquals("", message.getText().toString());
    }

    @Test
    public void checkingOneShareOptionClearsTheOther() {
        MainActivity activity = QuicksAppStart.launch();
        RadioButton whats = (RadioButton) activity.findViewById(R.id.whatsRadio);
        RadioButton sms = (RadioButton) activity.findViewById(R.id.smsRadio);
        // Checking sms after whats unchecks whats; checking whats again must clear sms.
        whats.performClick();
        sms.performClick();
        assertFalse(whats.isChecked());
        whats.performClick();
        assertTrue(whats.isChecked());
        assertFalse(sms.isChecked());
    }

    @Test
    public void sendsByTheCheckedOption() {
        MainActivity activity = QuicksAppStart.launch();
        ((EditText) activity.findViewById(R.id.editText)).setText("hi. ");
        activity.findViewById(R.id.sendButton).performClick();
        // With neither option checked, nothing is started and only the reminder toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("Please make a selection to where you want to share the message. SMS or Whatsapp?"));

        activity.findViewById(R.id.whatsRadio).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        Intent whats = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whats.getAction());
        // The share intent is targeted at the messaging app's package, with the message as plain
        // text.
        assertEquals("com.whatsapp", whats.getPackage());
        assertEquals("text/plain", whats.getType());
        assertEquals("hi. ", whats.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.smsRadio).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS path uses a view intent with the SMS MIME type and passes the text in the
        // sms_body extra.
        assertEquals("hi. ", sms.getStringExtra("sms_body"));

        // From here startActivity fails when no installed activity matches the intent, which
        // drives the activity into its not-installed toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.whatsRadio).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsANewAdAfterEachShownOne() {
        MainActivity activity = QuicksAppStart.launch();
        // Three rounds show the toast keeps appearing, so a new ad must have been loaded after
        // each one was shown.
        for (int picks = 1; picks <= 3; picks++) {
            int toasts = ShadowToast.shownToastCount();
            pick(activity, "hi");
            // Each pick adds exactly one toast, and it is the ad notice.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(AD_TOAST, ShadowToast.getTextOfLatestToast());
        }
    }
}
