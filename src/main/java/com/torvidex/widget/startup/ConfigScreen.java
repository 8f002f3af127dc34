/*
 * Settings screen for the home-screen widget: it loads stored preferences into fields and
 * checkboxes, lets the user change the manual location, text size and update rate through dialogs,
 * and opens a separate colour picker screen. The fields manualLocation, textSize and updateTime
 * hold choices that are not yet saved, and updateGUI redraws their labels after each dialog
 * confirms. The two label maps must be filled before stored values are shown, because every label
 * is looked up in them. A back press calls save, which writes everything to SharedPreferences and
 * reports it to analytics; on success exitConfig returns the widget id and redraws that widget,
 * otherwise the result stays cancelled.
 */
package com.torvidex.widget.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvidex.widget.MyWidgetProvider;
import com.torvidex.widget.R;
import com.torvidex.widget.constants.WidgetConstants;
import com.torvidex.widget.holoColorPicker.HoloColorPickerActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Only a successful save on back press replaces the cancelled result set at the start of onCreate.
 */
public class ConfigScreen extends Activity {

    private CheckBox cbAutomaticLocation;
    private TextView manualCurrentLocation;
    private TextView manualLocationTitle;
    private TextView manualDescription;
    private TextView manualCurrentLabel;
    private View layoutManualLocation;
    private View layoutTextSize;
    private View layoutUpdateRate;
    private View layoutColorPicker;
    private TextView currentTextSize;
    private TextView currentUpdateRate;
    private CheckBox cbTimeFormat;
    private CheckBox cbTemperatureFormat;
    private CheckBox cbShowConfigButton;
    private CheckBox cbShowBackground;
    private CheckBox cbShowUpdateTime;

    // filled in onCreate, in display order
    private final LinkedHashMap<Integer, String> TEXT_SIZE_MAP = new LinkedHashMap<Integer, String>();

    /**
     * Keys are the stored update-rate values and values are the labels shown; getUpdateRateByName
     * maps a label back to its key, so each label must be distinct.
     */
    private final LinkedHashMap<Integer, String> UPDATE_RATE_MAP = new LinkedHashMap<Integer, String>();
    /**
     * Loaded in onCreate with "" as the default when no value is stored; the location dialog calls
     * length() on it, so it must not be null when that dialog opens.
     */
    private String manualLocation;
    /**
     * Used when no text size is stored, and also the fallback in getTextSizeByName for an unknown
     * label.
     */
    private int textSize = WidgetConstants.TEXT_SIZE_MEDIUM;
    /**
     * Used when no update rate is stored, and also the fallback in getUpdateRateByName for an
     * unknown label.
     */
    private int updateTime = WidgetConstants.UPDATE_RATE_2HOUR;
    private AdView adView;
    //data received on created
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Single handler for the four clickable rows, told apart by comparing the clicked view with
     * each layout reference.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The manual location can only be edited while automatic location is unchecked;
            // otherwise the click is ignored.
            if (v == layoutManualLocation) {
                if (!cbAutomaticLocation.isChecked()) {
                    showManualLocationInputDialog(getResources().getString(R.string.manual_location_title));
                }
            } else if (v == layoutTextSize) {
                // Builds the dialog items in map insertion order and finds the index of the
                // current size. Example: with textSize set to TEXT_SIZE_MEDIUM, the third entry
                // matches, so selectedItem is 2. If the stored value has no label, nothing matches
                // and index 0 stays preselected.
                String[] textSizeArray = new String[TEXT_SIZE_MAP.values().size()];
                int counter = 0;
                int selectedItem = 0;
                for (String textValue : TEXT_SIZE_MAP.values()) {
                    textSizeArray[counter] = textValue;
                    // Compares labels rather than keys, so the index found is the position within
                    // the array being built.
                    if (textValue.equals(TEXT_SIZE_MAP.get(textSize))) {
                        //this textValue is equal to the current text size so make it user selected
                        selectedItem = counter;
                    }
                    counter++;
                }
                showConfigTextSizeDialog(textSizeArray, selectedItem, getResources().getString(R.string.text_size));
            } else if (v == layoutColorPicker) {
                Intent startCPIntent = new Intent(getApplicationContext(), HoloColorPickerActivity.class);
                startActivity(startCPIntent);
            } else if (v == layoutUpdateRate) {
                // Same index search as for text size, run over the update-rate labels. With
                // updateTime at UPDATE_RATE_2HOUR, the second entry matches and selectedItem is 1.
                String[] updateRateArray = new String[UPDATE_RATE_MAP.values().size()];
                int counter = 0;
                int selectedItem = 0;
                for (String updateRate : UPDATE_RATE_MAP.values()) {
                    updateRateArray[counter] = updateRate;
                    if (updateRate.equals(UPDATE_RATE_MAP.get(updateTime))) {
                        //this updateRate is equal to the current update time so make it user selected
                        selectedItem = counter;
                    }
                    counter++;
                }
                showConfigUpdateRateDialog(updateRateArray, selectedItem, getResources().getString(R.string.update_rate));
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //In case user presses the back button on this activity.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.config_activity);

        // Paired with reportActivityStop in onStop, and with reportActivityStart in onRestart for
        // later starts.
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);

        // An ad is requested as soon as the layout is inflated; the view must exist in
        // config_activity or the cast returns null and loadAd fails.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        cbAutomaticLocation = (CheckBox) findViewById(R.id.configActivity_checkbox_Automaticlocation);
        manualCurrentLocation = (TextView) findViewById(R.id.configActivity_textview_currentLocation);
        manualLocationTitle = (TextView) findViewById(R.id.configActivity_textview_ManualLocation);
        manualDescription = (TextView) findViewById(R.id.configActivity_textview_ManualLocationDescription);
        manualCurrentLabel = (TextView) findViewById(R.id.configActivity_textview_currentManual);
        layoutManualLocation = findViewById(R.id.configActivity_linearLayout_manualLocation);

        layoutTextSize = findViewById(R.id.configActivity_linearLayout_textSize);
        layoutUpdateRate = findViewById(R.id.configActivity_linearLayout_updateRate);
        layoutColorPicker = findViewById(R.id.configActivity_linearLayout_colorPicker);

        currentTextSize = (TextView) findViewById(R.id.configActivity_textview_currentTextSize);
        currentUpdateRate = (TextView) findViewById(R.id.configActivity_textview_currentUpdateRate);
        cbTemperatureFormat = (CheckBox) findViewById(R.id.configActivity_checkbox_temperatureFormat);
        cbTimeFormat = (CheckBox) findViewById(R.id.configActivity_checkbox_timeFormat);
        cbShowConfigButton = (CheckBox) findViewById(R.id.configActivity_checkbox_showConfigButton);
        cbShowBackground = (CheckBox) findViewById(R.id.configActivity_checkbox_showBackground);
        cbShowUpdateTime = (CheckBox) findViewById(R.id.configActivity_checkbox_showUpdateTime);

        TEXT_SIZE_MAP.put(WidgetConstants.TEXT_SIZE_EXTRA_SMAL, getString(R.string.text_size_extra_small));
        TEXT_SIZE_MAP.put(WidgetConstants.TEXT_SIZE_SMAL, getString(R.string.text_size_small));
        TEXT_SIZE_MAP.put(WidgetConstants.TEXT_SIZE_MEDIUM, getString(R.string.text_size_medium));
        TEXT_SIZE_MAP.put(WidgetConstants.TEXT_SIZE_LARGE, getString(R.string.text_size_large));
        TEXT_SIZE_MAP.put(WidgetConstants.TEXT_SIZE_EXTRA_LARGE, getString(R.string.text_size_extra_large));

        UPDATE_RATE_MAP.put(WidgetConstants.UPDATE_RATE_NEVER, getString(R.string.update_rate_never));
        UPDATE_RATE_MAP.put(WidgetConstants.UPDATE_RATE_2HOUR, getString(R.string.update_rate_two_hour));
        UPDATE_RATE_MAP.put(WidgetConstants.UPDATE_RATE_3HOUR, getString(R.string.update_rate_three_hour));
        UPDATE_RATE_MAP.put(WidgetConstants.UPDATE_RATE_4HOUR, getString(R.string.update_rate_four_hour));

        //add click listener
        layoutManualLocation.setOnClickListener(mOnClickListener);
        layoutUpdateRate.setOnClickListener(mOnClickListener);
        layoutTextSize.setOnClickListener(mOnClickListener);
        layoutColorPicker.setOnClickListener(mOnClickListener);

        cbAutomaticLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manualLocationGui(!isChecked);
            }
        });

        // Without extras, or without the widget id extra, mAppWidgetId stays INVALID_APPWIDGET_ID
        // and that value is what exitConfig sends back.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        //read active preferences
        boolean automaticLocation = true;
        // These locals are the defaults that apply for any key not yet stored, as on a first run.
        boolean temperatureFahrenheit = false;
        boolean timeAmPm = false;
        boolean showConfigButton = true;
        boolean showBackground = true;
        boolean showUpdateTime = true;

        SharedPreferences settings = getSharedPreferences(WidgetConstants.PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            automaticLocation = settings.getBoolean(WidgetConstants.PREFS_AUTOMATIC_LOCATION, automaticLocation);
            // The "" default keeps manualLocation non-null for the input dialog and for setText
            // below.
            manualLocation = settings.getString(WidgetConstants.PREFS_MANUAL_LOCATION, "");
            textSize = settings.getInt(WidgetConstants.PREFS_TEXT_SIZE, textSize);
            updateTime = settings.getInt(WidgetConstants.PREFS_UPDATE_TIME, updateTime);
            temperatureFahrenheit = settings.getBoolean(WidgetConstants.PREFS_TEMPERATURE_FAHRENHEIT, temperatureFahrenheit);
            timeAmPm = settings.getBoolean(WidgetConstants.PREFS_TIME_AM_PM, timeAmPm);
            showConfigButton = settings.getBoolean(WidgetConstants.PREFS_SHOW_CONFIG_BUTTON, showConfigButton);
            showBackground = settings.getBoolean(WidgetConstants.PREFS_SHOW_BACKGROUND, showBackground);
            showUpdateTime = settings.getBoolean(WidgetConstants.PREFS_SHOW_UPDATE_TIME, showUpdateTime);
        }

        //update UI
        cbAutomaticLocation.setChecked(automaticLocation);
        manualLocationGui(!automaticLocation); // disables manual location when automatic location is enabled

        manualCurrentLocation.setText(manualLocation);
        // If a stored value is not a key in its map, get returns null for the label.
        currentTextSize.setText(TEXT_SIZE_MAP.get(textSize));
        currentUpdateRate.setText(UPDATE_RATE_MAP.get(updateTime));
        cbTemperatureFormat.setChecked(temperatureFahrenheit);
        cbTimeFormat.setChecked(timeAmPm);
        cbShowConfigButton.setChecked(showConfigButton);
        cbShowBackground.setChecked(showBackground);
        cbShowUpdateTime.setChecked(showUpdateTime);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate reports only the first start; each later one follows a reportActivityStop
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop is reported so that a later onRestart can report a new start.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back press is the only path that saves. On failure a toast is shown and the default back
        // handling finishes the activity with the RESULT_CANCELED set in onCreate.
        if (save())
            exitConfig();
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        }
    }

    /**
     * Asks the user for the text size
     *
     * @param list of text size names to choose from
     */
    private void showConfigTextSizeDialog(String[] list, int selectedItem, String title) {
        // A null list shows no dialog and leaves textSize unchanged.
        if (list != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            // The click listener is empty because the choice is read only when the positive button
            // is pressed; tapping an item just moves the check mark.
            builder.setSingleChoiceItems(list, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // NO NEED TO ADD ANYTHING HERE
                }
            });

            builder.setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    //read the checked item from the list
                    ListView lw = ((AlertDialog) dialog).getListView();
                    // Reads the checked row from the dialog's ListView. A row is always checked
                    // because selectedItem is preselected, so the position is valid.
                    String checkedItem = (String) lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    // Converts the label back to its stored int and refreshes the labels; nothing
                    // is written to preferences until back is pressed.
                    textSize = getTextSizeByName(checkedItem);
                    updateGUI();
                }
            });

            // Cancel leaves textSize as it was.
            builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // canceled.
                }
            });
            builder.show();
        }
    }

    /**
     * Asks the user for the update rate
     *
     * @param list of update rate names to choose from
     */
    private void showConfigUpdateRateDialog(String[] list, int selectedItem, String title) {
        // Mirrors showConfigTextSizeDialog, but the confirmed label sets updateTime through
        // getUpdateRateByName.
        if (list != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            builder.setSingleChoiceItems(list, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // NO NEED TO ADD ANYTHING HERE
                }
            });

            builder.setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    //read the checked item from the list
                    ListView lw = ((AlertDialog) dialog).getListView();
                    // The preselected row guarantees a checked position when OK is pressed.
                    String checkedItem = (String) lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    // Held in the field only; save persists it on back press.
                    updateTime = getUpdateRateByName(checkedItem);
                    updateGUI();
                }
            });

            builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // canceled.
                }
            });
            builder.show();
        }
    }

    /**
     * open Dialog box to let the user input the location that he/she wants to receive the weather for
     *
     * @param title of the dialog box
     */
    private void showManualLocationInputDialog(String title) {
        // The dialog starts with the current manualLocation, which is replaced only if the user
        // presses OK.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setText(manualLocation);
        // put cursor at the end of the text
        input.setSelection(manualLocation.length());
        // Accepts an inserted chunk only when all of it is letters or spaces, and otherwise
        // replaces it with nothing. Example: typing "Rome" passes character by character, typing
        // "3" is dropped, and pasting "Paris 75" is dropped as a whole because the entire source
        // must match.
        input.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source, as produced by a deletion, ends up returned as empty
                        // whichever branch handles it.
                        if (source.equals("") || source.toString().matches("[a-zA-Z ]+"))
                            return source;
                        return "";
                    }
                }
        });
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty entry is accepted and later saved as an empty manual location.
                manualLocation = input.getText().toString();
                updateGUI();
            }
        });

        alert.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Enabled or disabled the GUI of manual location
     *
     * @param enabled true if the GUI of manual location has to be enabled
     */
    private void manualLocationGui(boolean enabled) {
        // The views stay visible and are only enabled or disabled; the click check on
        // cbAutomaticLocation is what actually blocks editing.
        manualLocationTitle.setEnabled(enabled);
        manualDescription.setEnabled(enabled);
        manualCurrentLabel.setEnabled(enabled);
        manualCurrentLocation.setEnabled(enabled);
    }

    /**
     * Redraws only the three labels that are fed by fields; checkboxes keep their own state.
     */
    private void updateGUI() {
        manualCurrentLocation.setText(manualLocation);
        currentTextSize.setText(TEXT_SIZE_MAP.get(textSize));
        currentUpdateRate.setText(UPDATE_RATE_MAP.get(updateTime));
    }

    private void exitConfig() {

        // setResult must come before finish so that the caller receives the widget id with
        // RESULT_OK.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        //force an update
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Calls the provider's onUpdate directly for this one widget id, so the widget redraws
        // with the newly saved preferences straight away.
        MyWidgetProvider mwp = new MyWidgetProvider();
        int[] widgetIds = new int[]{mAppWidgetId};
        mwp.onUpdate(this, appWidgetManager, widgetIds);

        finish();
    }

    private boolean save() {
        // Values are written to the editor and only reach storage when commit is called at the
        // end.
        SharedPreferences.Editor prefs = getSharedPreferences(WidgetConstants.PREFS_NAME, MODE_PRIVATE).edit();
        if (prefs != null) {
            try {
                final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // A new tracker is created on every save, with screen name and title set before
                // any hit is sent.
                Tracker tracker = analytics.newTracker(R.xml.app_tracker);
                // Set screen name.
                tracker.setScreenName("ConfigScreen");

                // Set title.
                tracker.setTitle("Config_options");

                // Enable advertising id collection.
                tracker.enableAdvertisingIdCollection(true);


                // Each setting is put into the editor and then sent as custom dimension 1 to 9,
                // converted to a string. A boolean becomes "true" or "false", and text size or
                // update rate becomes its decimal int.
                prefs.putBoolean(WidgetConstants.PREFS_AUTOMATIC_LOCATION, cbAutomaticLocation.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, cbAutomaticLocation.isChecked() + "").build());

                prefs.putString(WidgetConstants.PREFS_MANUAL_LOCATION, manualLocation);
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(2, manualLocation).build());

                prefs.putInt(WidgetConstants.PREFS_TEXT_SIZE, textSize);
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(3, textSize + "").build());

                prefs.putInt(WidgetConstants.PREFS_UPDATE_TIME, updateTime);
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(4, updateTime + "").build());

                prefs.putBoolean(WidgetConstants.PREFS_TEMPERATURE_FAHRENHEIT, cbTemperatureFormat.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(5, cbTemperatureFormat.isChecked() + "").build());

                prefs.putBoolean(WidgetConstants.PREFS_TIME_AM_PM, cbTimeFormat.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(6, cbTimeFormat.isChecked() + "").build());

                prefs.putBoolean(WidgetConstants.PREFS_SHOW_CONFIG_BUTTON, cbShowConfigButton.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(7, cbShowConfigButton.isChecked() + "").build());

                prefs.putBoolean(WidgetConstants.PREFS_SHOW_BACKGROUND, cbShowBackground.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(8, cbShowBackground.isChecked() + "").build());

                prefs.putBoolean(WidgetConstants.PREFS_SHOW_UPDATE_TIME, cbShowUpdateTime.isChecked());
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(9, cbShowUpdateTime.isChecked() + "").build());

                // commit writes synchronously and returns whether the write succeeded. Any
                // exception in the tracker calls or the puts is printed and save returns false,
                // which makes onBackPressed show the error toast.
                return prefs.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reverse lookup from label to key. containsValue filters out unknown names first, then the
     * first key whose label equals the name is returned. Any name not in the map, null included,
     * yields TEXT_SIZE_MEDIUM.
     */
    public int getTextSizeByName(String textSizeName) {
        if (TEXT_SIZE_MAP.containsValue(textSizeName)) {
            Set<Integer> keys = TEXT_SIZE_MAP.keySet();
            for (int key : keys)
                if (TEXT_SIZE_MAP.get(key).equals(textSizeName))
                    return key;
        }

        return WidgetConstants.TEXT_SIZE_MEDIUM;
    }

    /**
     * Same reverse lookup over UPDATE_RATE_MAP; an unknown name yields UPDATE_RATE_2HOUR.
     */
    public int getUpdateRateByName(String updateRateName) {
        if (UPDATE_RATE_MAP.containsValue(updateRateName)) {
            Set<Integer> keys = UPDATE_RATE_MAP.keySet();
            for (int key : keys)
                if (UPDATE_RATE_MAP.get(key).equals(updateRateName))
                    return key;
        }

        return WidgetConstants.UPDATE_RATE_2HOUR;
    }
}
