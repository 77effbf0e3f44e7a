/*
 * Starts MainActivity with its language list already answered. In its single test it prints the
 * view tree it finds, one line per view with class, id name, text, check state, level and spinner
 * items, and then prints the latest toast.
 */
package oblevan.quicksapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import recognizer.LanguageDetailsReceiver;

/**
 * Starts the app as a phone would: the recognizer stand-in answers the language broadcast, then
 * Robolectric launches MainActivity. Run it with `mvn test -Dtest=QuicksAppStart`; it prints the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicksAppStart {

    /**
     * The receiver must be registered before setupActivity, because the activity asks for
     * languages while starting; en-US, the first tag, is reported as the preference.
     */
    static MainActivity launch() {
        new LanguageDetailsReceiver("en-US", "fr-FR", "de-DE", "sw").register(RuntimeEnvironment.getApplication());
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        print(activity.findViewById(android.R.id.content), "");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Only views with an id get a resource entry name; asking for one with NO_ID would fail.
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof CompoundButton) {
            line += ((CompoundButton) view).isChecked() ? " checked" : " unchecked";
        }
        if (view instanceof ProgressBar) {
            line += " level " + ((ProgressBar) view).getProgress();
        }
        // Lists every item and brackets the selected one, so a fresh launch prints "[Choose your
        // language from here:] English (United States) ...".
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                String item = (String) spinner.getItemAtPosition(i);
                line += " " + (i == spinner.getSelectedItemPosition() ? "[" + item + "]" : item);
            }
        }
        System.out.println(line);
        // A Spinner is a ViewGroup whose children are adapter views; its items are already
        // printed, so it is not descended into.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
