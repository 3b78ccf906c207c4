/*
 * Handles battery-changed broadcasts by keeping the latest battery readings in stored preferences
 * and starting the widget update service. The stored level is the state shared between broadcasts:
 * each new level is compared with it, and a level and status history entry is written to the
 * database only when the two differ. The comparison has to come before the fields are overwritten.
 * Any exception is printed and the broadcast is then dropped.
 */
package jedi.force.batterylightsaber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.ArrayList;

/*
 *
 * stores the battery state for the widget when the battery changes
 *
 * */
public class BatteryReceiver extends BroadcastReceiver
{	
	
	/**
	 * Each saved history entry is added here as well as being written to the database.
	 */
	protected ArrayList<DB.Entry> entries = new ArrayList<DB.Entry>();
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{    			
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) 
			{
				Preferences info = new Preferences("BATTERY_INFO_WIDGET", context);
					
				// This is read before it is overwritten below. With nothing stored it defaults to
				// 0, so a first broadcast at 57 differs and gets saved.
				int oldLevel = info.getValue("level", 0); 
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);					
				if (level != oldLevel)
				{
					saveHistory(context, intent);
				}				
				
				info.setValue("status", intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));	// 1 = BATTERY_STATUS_UNKNOWN, 2 = BATTERY_STATUS_CHARGING, 3 = BATTERY_STATUS_DISCHARGING, 4 = BATTERY_STATUS_NOT_CHARGING, 5 = BATTERY_STATUS_FULL
				info.setValue("plugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));	// 1 = BATTERY_PLUGGED_AC, 2 = BATTERY_PLUGGED_USB
				info.setValue("level",intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));	
				info.setValue("scale",intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));	
				info.setValue("voltage",intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));	
				info.setValue("temperature",intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));	
				info.setValue("technology",intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));	
				info.setValue("health",intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));	
				
				// update view
    			context.startService(new Intent(context, WidgetUpdateService.class));
				
				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
 		}
		
    	
		//1 = BATTERY_STATUS_UNKNOWN
		//2 = BATTERY_STATUS_CHARGING
		//3 = BATTERY_STATUS_DISCHARGING
		//4 = BATTERY_STATUS_NOT_CHARGING
		//5 = BATTERY_STATUS_FULL
        
	}

	
	protected void saveHistory(Context context, Intent intent)
	{
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);					
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
	
        DB.Entry e = new DB.Entry(level, status);
		entries.add(e);
		
		DB db = new DB(context);
		// Each entry opens a writable connection, inserts one row, and closes it again.
		db.openWrite().insertEntry(e);
		db.close();   		
		
	}
	
	
	
	
}
