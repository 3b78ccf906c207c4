/*
 * Shows the sabers the user owns and lets them pick the one the widget draws. onCreate loads
 * SabersManager from the BATTERY_SETTINGS preferences and only then builds the list. A tapped
 * row's id goes to saber_id_key and the widget service is restarted. The shop is opened for a
 * result: the returned SKU goes to Store.purchase, and only a paid answer unlocks sabers, saves
 * them and rebuilds the list.
 */
package jedi.force.batterylightsaber;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import billing.Store;

import java.util.Arrays;

/**
 * Lists the sabers the user owns, the current one checked, with the charge sound switch and the
 * way into the saber shop. The shop's SKU is paid through the store here.
 */
public class MainActivity extends AppCompatActivity {

    private static final int RC_PICK_SABER = 1;

    private Preferences settings;
    private ListView sabersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Stats.init(this);
        settings = new Preferences("BATTERY_SETTINGS", this);
        // Must come before showSabers, since available() and currentSaber read the state loaded
        // here from settings.
        SabersManager.init(settings);

        sabersList = (ListView) findViewById(R.id.sabersList);
        sabersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes available(), the same array showSabers built the rows from;
                // every unlock in this class is followed by showSabers, so the two stay in step.
                settings.setValue("saber_id_key", SabersManager.available()[position].getId());
                // redraw the widget with the chosen saber
                startService(new Intent(MainActivity.this, WidgetUpdateService.class));
            }
        });
        showSabers();

        // checked means the charge sound is off
        CheckBox soundCheckbox = (CheckBox) findViewById(R.id.soundCheckbox);
        // Defaults to unchecked, so the sound plays until the user turns it off.
        soundCheckbox.setChecked(settings.getValue("sound_checkbox", false));
        soundCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setValue("sound_checkbox", isChecked);
            }
        });
    }

    protected void showSabers() {
        Saber[] sabers = SabersManager.available();
        String[] names = new String[sabers.length];
        for (int i = 0; i < sabers.length; i++) {
            // Names come from string resources, so they follow the device's language.
            names[i] = getString(sabers[i].getNameRes());
        }
        sabersList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, names));
        // indexOf compares with equals, so currentSaber must give an element equal to one in
        // available(); otherwise the index passed here is -1.
        sabersList.setItemChecked(Arrays.asList(sabers).indexOf(SabersManager.currentSaber(settings)), true);
    }

    public void openShop(View v) {
        // RC_PICK_SABER tags this request so onActivityResult can tell its answer apart.
        startActivityForResult(new Intent(this, PickSaberActivity.class), RC_PICK_SABER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the shop with the up button returns no RESULT_OK, so nothing is bought.
        if (requestCode != RC_PICK_SABER || resultCode != RESULT_OK) {
            return;
        }
        // The SKU of the page the shop showed, for example saber_2 for Red Saber, or
        // Saber.SKU_PREMIUM for the pack.
        String sku = data.getStringExtra("sku");
        if (Store.purchase(sku)) {
            // Null for the pack SKU and also for any SKU that matches no saber (saber_9 in
            // SabersManagerTest); both go to the unlock-all branch.
            Saber saber = SabersManager.saberBySku(sku);
            if (saber != null) {
                SabersManager.unlock(saber.getId());
            } else {
                // the sabers pack, Saber.SKU_PREMIUM, unlocks every saber
                for (Saber sb : SabersManager.all()) {
                    SabersManager.unlock(sb.getId());
                }
            }
            // unlock changes only SabersManager's memory; save writes it to settings so a later
            // init sees it, and showSabers adds the new rows.
            SabersManager.save(settings);
            showSabers();
        }
    }
}
