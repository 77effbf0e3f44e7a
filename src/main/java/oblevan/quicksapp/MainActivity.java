package oblevan.quicksapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records speech, lets the user pick one recognized phrase, appends it to the message and shares
 * the text by WhatsApp or SMS. The chosen language is kept in shared preferences.
 */
public class MainActivity extends AppCompatActivity implements RecognitionListener {

    private SharedPreferences userSettings;
    private SharedPreferences.Editor userSettingsEditor;
    private Button clearButton;
    private RadioButton whatsOption;
    private RadioButton smsOption;
    private ImageButton recordButton;
    private Button sendButton;
    private EditText sharedMessage;
    private ProgressBar progressBar;
    private Spinner langsSpinner;
    private SpeechRecognizer stt;
    private Intent recIntent;
    private String languagePreference;
    private List<String> supportedLanguages;
    InterstitialAd mInterstitialAd;
    List<String> languagesDisplay;

    //Sends an ordered broadcast whose result is handled by the LanguageDetailsChecker class
    private void populateSpinner(){
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // The ordered broadcast starts with RESULT_OK and no extras. Recognizer receivers fill the
        // result extras before LanguageDetailsChecker reads them last.
        sendOrderedBroadcast(detailsIntent, null, new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null);
    }


    /**
     * Fills the spinner from the recognizer's language details. It runs after onCreate has set
     * langsSpinner and userSettings.
     */
    public class LanguageDetailsChecker extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true returns an empty bundle when no receiver added extras, so containsKey
            // never runs on null.
            Bundle results = getResultExtras(true);
            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }

            //add the language display name to the list that will be used in the dropdown
            languagesDisplay = new ArrayList<String>();
            languagesDisplay.add(0,"Choose your language from here:");
            // Spinner position i shows supportedLanguages[i-1], because position 0 holds the
            // prompt. With no recognizer answer only the prompt shows. "en-US" becomes
            // Locale("en","US"); a tag with no region, such as "sw", gets an empty country.
            for(int i = 1;supportedLanguages != null && i<=supportedLanguages.size();i++){
                String[] str = supportedLanguages.get(i-1 ).split("-");
                Locale loc = new Locale(str[0],str.length > 1 ? str[1] : "");
                languagesDisplay.add(i,loc.getDisplayName());
            }

            //populate the spinner with the supported languages
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                    android.R.layout.simple_spinner_item, languagesDisplay);
            langsSpinner.setAdapter(dataAdapter);
            // The saved index only points at the same language while the recognizer returns its
            // list in the same order. Passing false selects without animating.
            langsSpinner.setSelection(userSettings.getInt("index",0), false);
        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected. With no
     * active network it returns false.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isAvailable() && net.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // This toast appears on every ad load, including each reload after an ad closes.
        Toast.makeText(getApplicationContext(), "an ad will be shown after you select your recorded message", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad replaces it with a fresh instance, which keeps this listener, and
                // loads another, so each next picked result has an ad to show.
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                mInterstitialAd.setAdListener(this);
                requestNewInterstitial();
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        //get the user settings for the language index
        userSettings = getSharedPreferences("quicksappsettings", MODE_PRIVATE);
        userSettingsEditor = userSettings.edit(); //open the settings for editing

        //populate the spinner initially with this list so that it gets updated when your languages result arrives
        List<String> waitList = new ArrayList<>();
        waitList.add(0,"Choose your language from here:");

        //populate the spinner using the broadcast receiver that is implemented in LanguageDetailsChecker class
        populateSpinner();

        //Intent to help in speech recognition - create an intent programatically
        recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // This is used until a saved or newly selected language overwrites EXTRA_LANGUAGE.
        recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US"); //set the default language
        // This caps the number of candidate phrases offered in the results dialog.
        recIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        clearButton = findViewById(R.id.resetButton);
        recordButton = findViewById(R.id.recordButton);
        sendButton = findViewById(R.id.sendButton);
        whatsOption = findViewById(R.id.whatsRadio);
        smsOption = findViewById(R.id.smsRadio);
        progressBar = findViewById(R.id.progressBar);
        langsSpinner = findViewById(R.id.spinner);
        sharedMessage = findViewById(R.id.editText);

        //Initial load of the spinner while the languages load over the ordered broadcast intent to LanguageDetailsChecker
        ArrayAdapter<String> wait = new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_spinner_item, waitList);
        langsSpinner.setAdapter(wait);

        //Reload the user's settings and autopopulate the dropdown with the set preferences
        if(userSettings.getBoolean("flag",false)){
            //Get the language preference display name from the saved settings
            recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,userSettings.getString("langPref",""));
            Toast.makeText(getApplicationContext(),"your language is "+userSettings.getString("langDisplay",""), Toast.LENGTH_SHORT).show();
            // Inserting at 0 puts the saved display name above the prompt. Setting the adapter
            // again below then shows it as the current item.
            waitList.add(0,userSettings.getString("langDisplay",""));
            recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, userSettings.getString("langPref","")); //set the language
            langsSpinner.setAdapter(wait); //reset to use the saved value
        }else{
            Toast.makeText(this, "Wait for the languges to be loaded ... ", Toast.LENGTH_LONG).show();
        }


        //Set the listener handlers
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedMessage.setText("");
            }
        });

        smsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking one option sets the other to its opposite, so checking SMS clears
                // WhatsApp.
                whatsOption.setChecked(smsOption.isChecked()==false);
            }
        });

        whatsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the SMS handler, keeping at most one of the two checked.
                smsOption.setChecked(whatsOption.isChecked()==false);
            }
        });

        langsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position!=0 && supportedLanguages != null){
                    // Position 0 is the prompt and is never saved, nor is the placeholder list shown
                    // before the languages load. Any other position maps back by one, so position 3
                    // stores supportedLanguages.get(2).
                    recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,supportedLanguages.get(position-1)); //set the language according to whatever position is selected but account for the zeroth position
                    userSettingsEditor.putString("langPref", supportedLanguages.get(position-1)); //save the zeroth position matching value
                    userSettingsEditor.putString("langDisplay",languagesDisplay.get(position)); //the display value
                    userSettingsEditor.putInt("index",position);
                    userSettingsEditor.putBoolean("flag",true); //flag to show the user saved a language
                    Toast.makeText(getApplicationContext(), "Your selection is saved", Toast.LENGTH_LONG).show();
                    // commit writes synchronously, so the five values are stored together before
                    // the handler returns.
                    userSettingsEditor.commit(); //save the user preferences
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });

        stt = SpeechRecognizer.createSpeechRecognizer(this);
        stt.setRecognitionListener(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButton();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
    }

    @Override
    protected void onDestroy() {
        stt.destroy(); //release the recognizer service connection
        super.onDestroy();
    }

    /**
     * Sends only through the checked option. If neither is checked, nothing is started and the
     * user is prompted.
     */
    private void sendButton(){
        Intent sendIntent = new Intent();

        //Initialize the send Intent
        if (whatsOption.isChecked()) {
            //Intent Constructor with text to be sent
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedMessage.getText().toString());
            // setPackage limits ACTION_SEND to the package set above rather than showing a
            // chooser.
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        }else if (smsOption.isChecked()) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body", sharedMessage.getText().toString());
            // This MIME type opens the SMS app with sms_body prefilled.
            smsIntent.setType("vnd.android-dir/mms-sms");
            startActivity(smsIntent);
        }else {
            Toast.makeText(this, "Please make a selection to where you want to share the message. SMS or Whatsapp?", Toast.LENGTH_SHORT).show();
        }
    }

    //Record ...
    private void record(){

        //check that there is some internet connection
        if (isConnected()) {
            // Recognition is started only when isConnected() returns true.
            stt.setRecognitionListener(this);
            stt.startListening(recIntent);
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void prepareAd() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {

        //progress bar set
        progressBar.setProgress( ((int) rmsdB) *4+20 );
    }


    @Override
    public void onResults(Bundle results) {

        //create Alert dialog to display results to user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose what you said:");

        //reset the progress bar to zero
        progressBar.setProgress(0);

        //store the recognition results
        final ArrayList<String> phrases = new ArrayList<>(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        // The dialog item list needs a CharSequence array. The indices match phrases, so `which`
        // maps straight back to the phrase.
        final CharSequence[] cs = phrases.toArray(new CharSequence[phrases.size()]);

        //display results in the dialog
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each chosen phrase is appended with ". ", so picking "hi" then "bye" gives "hi.
                // bye. ".
                sharedMessage.append(phrases.get(which) + ". ");
                // The interstitial is shown on every phrase selection.
                mInterstitialAd.show();
            }
        });
        builder.show();
    }

    //UNIMPLEMENTED CALLBACKS
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }
}
