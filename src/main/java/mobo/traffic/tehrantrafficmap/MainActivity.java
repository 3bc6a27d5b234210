/*
 * Main screen: on creation it stores the device's ANDROID_ID in the "DemoPushService" preferences,
 * starts the push service, inflates the layout and puts a MapFragment into R.id.mainLayout. The
 * "mobo.tarffic" preferences hold a flag that decides whether pressing back first asks for a store
 * rating or just exits. The options menu shows the data source, shares a store link through a send
 * intent, or consumes the settings item without acting.
 */
package mobo.traffic.tehrantrafficmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import mobo.pushnotif.PushService;

public class MainActivity extends Activity {

    private String mDeviceID;

	private SharedPreferences prefs;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		SharedPreferences.Editor editor = getSharedPreferences("DemoPushService", Context.MODE_PRIVATE).edit();
        editor.putString("deviceID", mDeviceID);
        // commit() writes synchronously, so the device ID is already stored when the push service
        // is started on the next line.
        editor.commit();

        PushService.actionStart(getApplicationContext());
   
		setContentView(R.layout.activity_main);
    
        // Must be assigned here in onCreate, because onBackPressed reads prefs and would fail if
        // it were still null.
        prefs=this.getSharedPreferences("mobo.tarffic", Context.MODE_PRIVATE);

		MapFragment f=new MapFragment();
		// The fragment goes into R.id.mainLayout, which only exists after setContentView above has
		// inflated the layout.
		getFragmentManager().beginTransaction().replace(R.id.mainLayout, f).commit();
				
	}
	

	@Override
	protected void onResume() {
		super.onResume();

        boolean mIsStarted = getSharedPreferences("DemoPushService", Context.MODE_PRIVATE)
                .getBoolean("isStarted", false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	
	
	 @Override
	    public void onBackPressed() {
		 
		 // The rating prompt is shown by default and stops only after the store button opens
		 // the store. Declining just exits and leaves the flag set, so the prompt returns on the next
		 // back press.
		 if(prefs.getBoolean("NAZARdadeTraffic", true)){
			 
			 
			 // One listener serves both buttons and tells them apart by the which argument.
			 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE://بریم بازار
				        	
				        	  Intent i = new Intent(Intent.ACTION_EDIT);
				       	       i.setData(Uri.parse("bazaar://details?id=mobo.traffic.tehrantrafficmap"));
				       	       try { startActivity(i); } catch (ActivityNotFoundException ex) { break; }
				       	       prefs.edit().putBoolean("NAZARdadeTraffic", false).apply();
				        
				            break;

				        case DialogInterface.BUTTON_NEGATIVE://نمیخاد
				            // Declining closes the activity but leaves the flag untouched.
				            finish();
				            break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("ما را در بازار ارزیابی کنید،و با نظرات خوبتان از ما حمایت کنید").setPositiveButton("بریم بازار", dialogClickListener)
				    .setNegativeButton("بیخیال!خروج", dialogClickListener).show();
				  
		 } else {
			 finish();
         }
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		switch (item.getItemId()) {
		case R.id.action_refrence:
			Toast.makeText(this, "منابع داده های ترافیکی سایت map.tehran می باشد", Toast.LENGTH_LONG).show();
			return true;
			
		// Consumed without doing anything, so the framework takes no further action.
		case R.id.action_settings:
			return true;
		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The link is joined straight onto the message text to form a single plain-text body.
			sendIntent.putExtra(Intent.EXTRA_TEXT, "ترافیک لحظه ای تهران را رو ی نقشه ببینید"+"http://cafebazaar.ir/app/mobo.traffic.tehrantrafficmap/?l=fa"  );
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			return true;
		default:
			// Any other item goes to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}
	}

}
