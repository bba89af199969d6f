/*
 * Hosts the map screen. It builds the overlay controls, adds a LocationMapFragment, and turns
 * button, menu and key events into calls on that fragment or on the connection manager. Several
 * views and the fragment are held in static fields, so the static helpers (refreshMap,
 * showAddButton, onSealResult) reach whichever MapActivity ran onCreate last. A zones panel lists
 * points and seals fetched around the user, and tapping one closes the panel and focuses that item
 * on the map. A boom menu, built on the first window-focus change, offers four actions.
 */
package com.tortador.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Types.BoomType;
import com.nightonke.boommenu.Types.ButtonType;
import com.nightonke.boommenu.Types.PlaceType;
import com.nightonke.boommenu.Util;
import com.tortador.BaseActivity;
import com.tortador.R;
import com.tortador.adapter.PoiGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.Loc;
import com.tortador.model.PoiOrSeal;
import com.tortador.seal.MyWallet;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.tortador.utils.TutorialActivity;

import java.util.ArrayList;

public class MapActivity extends BaseActivity {
	
	/**
	 * These are static so that static methods can reach them; each initViews call overwrites them
	 * with the newest activity's views.
	 */
	public static ProgressBar progressBar;
	public static ImageButton addPoiButton;
	public ImageButton myLocButton;
	public static SeekBar zoomSeekBar;
	public ImageButton zonesButton;
	public BoomMenuButton boomMenuButton; 
	
	// on a successful result shows a toast, plays the alert sound and refreshes the map
	public static final ApiCallback toastCallback = new ApiCallback(){
		@Override
		public void onProgress() {}				
		 @Override
		public void onResult(String result) {
			 onSealResult(result);										
		}			
	 };	
	
	public LinearLayout zonesLayout;	
	public TextView emptyText;	
	/**
	 * Items shown in the zones panel; the list is set empty in onCreate and replaced whole by
	 * loadZones.
	 */
	public ArrayList<PoiOrSeal> poiList;
	public PoiGridAdapter zonesAdapter;
	
	public GridView zonesGrid; 
	
	public static LocationMapFragment mapFragment;
	
	/**
	 * Must run after setContentView, since every view here is looked up by id; the listeners read
	 * mapFragment and poiList only when an event fires.
	 */
	public void initViews()
	{
		initializeActionBar();
		
		addPoiButton = (ImageButton) findViewById(R.id.addMorePoiOrSealBtn);
		addPoiButton.bringToFront();
		addPoiButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick (View arg0) {
				mapFragment.loadNearbyPois();
				// The button stays hidden after a load starts, until showAddButton makes it
				// visible again.
				addPoiButton.setVisibility(View.GONE);
			}
});
		
		myLocButton = (ImageButton) findViewById(R.id.myLocBtn);
		myLocButton.bringToFront();
		myLocButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick (View arg0) {
				mapFragment.zoomToUser();
			}
});
		
		progressBar = (ProgressBar) findViewById(R.id.addMoreProgress);
		
		zoomSeekBar = (SeekBar) findViewById(R.id.seekBar);		
		// Progress runs from 0 to 90 and starts at 90, and each change passes the value straight
		// to setTilt.
		zoomSeekBar.setMax(90);
		zoomSeekBar.setProgress(90);	
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			 
			int progress = 0;
			 
			@Override		
		    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		        progress = progresValue;
		        mapFragment.setTilt(progresValue);
		    } 

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
	   } );
		
		emptyText = (TextView) findViewById(R.id.emptyText);
		zonesButton = (ImageButton) findViewById(R.id.zonesBtn);
		zonesLayout = (LinearLayout) findViewById(R.id.zonesLayout);
		
		zonesButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick (View arg0) {
				
				// The integer is the animation's duration in milliseconds.
				YoYo.with(Techniques.FadeOutRight).duration(500).playOn(zonesButton);
				
				// Fetches only while the list is empty, so once a non-empty result has loaded,
				// reopening the panel reuses it; the reply arrives through zonesCallback and
				// loadZones.
				if (poiList.isEmpty()) {
					Loc center = mapFragment.getUserLoc();
					// Copies the user location into a new Loc. The 3 and true are passed through
					// to getPoisAndSeals as they are.
					GlobalVariable.connectionManager.getPoisAndSeals(new Loc(center.getLon(), center.getLat()),
							3, true, zonesCallback);
				}
				// The panel opens at once, before any reply, and fills in when loadZones sets the
				// adapter.
				zonesLayout.setVisibility(View.VISIBLE);
				zonesLayout.bringToFront();		
				YoYo.with(Techniques.BounceInRight).duration(1000).playOn(zonesLayout);
			}
		});
		
	    zonesGrid = (GridView) findViewById(R.id.gridView);
	    zonesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	YoYo.with(Techniques.FadeOutLeft).duration(1000).playOn(zonesLayout);
	        	
	        	/*wait for action to finish*/
	            new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	zonesLayout.setVisibility(View.GONE);
						
	                }
	            }, 1000);
	            
	            YoYo.with(Techniques.BounceInRight).duration(1000).playOn(zonesButton);
	            // The grid's items come from the PoiOrSeal list that loadZones gave the adapter,
	            // so the cast matches.
	            PoiOrSeal poi = (PoiOrSeal)parent.getItemAtPosition(position);
	            mapFragment.focusSeal(poi);
	        }
	    });
				boomMenuButton = (BoomMenuButton) findViewById(R.id.menuBtn);
				boomMenuButton.bringToFront();
				
				// Built here, but shown only when a change_map intent arrives in onNewIntent.
				mapMenuPopup = createMapMenuPopup();
	}
	
	public Drawable[] menuIcons;
	public int[][] menuColors;
	public String[] menuLabels;
	public PopupWindow mapMenuPopup;
	
	/**
	 * Stays false until the first onWindowFocusChanged call, which builds the boom menu once.
	 */
	public boolean firstFocusDone;

	public void showConfirmDialog(Activity ctxt, String title, CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);

		if (title != null) {
			builder.setTitle(title);
		}
		// The dialog is not cancelable, so only its two buttons close it; yes runs this activity's
		// onBackPressed, which then opens the home screen.
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						
						onBackPressed();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog build = builder.create();
		build.show();

	}

	
	public void initBoomMenu() {
	
		// The icon, color and label arrays are parallel: entry i describes sub-button i, and
		// onSubButtonClick branches on the same index, so reordering one means reordering all
		// three and the click branches.
		this.menuIcons = new Drawable[4];
		
		int[] drawables = new int[]{
				R.drawable.map_menu_create_poi,
				R.drawable.map_menu_drop_seal_btn,
				R.drawable.my_wallet,
				R.drawable.tutorial_circle
		};
		
		for(int i = 0; i < drawables.length; i++) 
			this.menuIcons[i] = ContextCompat.getDrawable(this, drawables[i]); 
		
		
		this.menuColors = new int[4][2];
		
		for(int i = 0; i < menuColors.length; i++) {
			// Slot 1 holds the base color, and slot 0 holds the pressed shade derived from it.
			this.menuColors[i][1] = ContextCompat.getColor(this, R.color.ligh_green);
			this.menuColors[i][0] = Util.getInstance().getPressedColor(this.menuColors[i][1]);
		}
		
		
		this.menuLabels = new String[4];  
		this.menuLabels[0] = this.getString(R.string.map_menu_add_poi);
		this.menuLabels[1] = this.getString(R.string.map_menu_dig_seal);
		this.menuLabels[2] = this.getString(R.string.my_owallet);
		this.menuLabels[3] = this.getString(R.string.tutorial);
	
		new BoomMenuButton.Builder().subButtons(this.menuIcons, this.menuColors, this.menuLabels)
			   .button(ButtonType.HAM).boom(BoomType.PARABOLA)
			   .place(PlaceType.HAM_4_1)
			   .subButtonsShadow(Util.getInstance().dp2px(2.0F), Util.getInstance().dp2px(2.0F))
			   .subButtonTextColor(ContextCompat.getColor(this, R.color.black))
			   .onSubButtonClick(new BoomMenuButton.OnSubButtonClickListener() {
				
				@Override
				public void onClick(int index) {
					// Index 0 only shows a hint toast and starts nothing.
					if (index==0) {
						Toast.makeText(getBaseContext(), getString(R.string.long_click_on_map), Toast.LENGTH_SHORT).show();
					}
					else if (index==1) {
						mapFragment.openDigSeal();
					}
					else if (index==2) {
						Intent walletIntent = new Intent(MapActivity.this, MyWallet.class);
						// REORDER_TO_FRONT brings an existing wallet activity forward instead of
						// stacking a second one.
						walletIntent.addFlags(
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        startActivity(walletIntent);						
					}
					else if (index==3) {
						Intent tutorialIntent = new Intent(MapActivity.this, TutorialActivity.class);
						tutorialIntent.addFlags(
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        startActivity(tutorialIntent);						
					}									
				}
			}).init(boomMenuButton);
	}	
	
	public void showPopUpForMapMenu(View view) {
		mapMenuPopup.showAtLocation(view, Gravity.CENTER, 0, 0);    
		mapMenuPopup.update();
	}
	
	public PopupWindow createMapMenuPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSocialClient()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		View popupView = layoutInflater.inflate(R.layout.map_menu_popup,null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT,	LayoutParams.WRAP_CONTENT);
		
		
		// Being focusable and outside-touchable, together with the background drawable, lets a
		// touch outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		Button trafficBtn = (Button) popupView.findViewById(R.id.mapMenuTrafficBtn);
		Button changeMapBtn = (Button) popupView.findViewById(R.id.mapMenuChangeMapBtn);
		
		trafficBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mapFragment.toggleTraffic();
			}
		});
		
		changeMapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mapFragment.cycleMapType();
			}
		});

	
		
		popupWindow.getContentView().setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							popupWindow.dismiss();
						}
						// Returning false leaves the key event unconsumed, even after the popup is
						// dismissed.
						return false;
					}
				});
		

		return popupWindow;
	}
	
	/**
	 * Results go to toastCallback, so a successful loot shows the "got it" toast and reloads the
	 * map.
	 */
	public static void lootSeal(long sealId, Loc loc) {						
		GlobalVariable.connectionManager.lootSeal(sealId, loc, toastCallback);
	}
	
	public static void refreshMap() {
		mapFragment.reloadNearbyPois();
	}
	
	static void onSealResult(String result) {
		// Any non-empty result, whatever it contains, counts as success; an empty result does
		// nothing.
		if (!StringUtils.isEmpty(result)) {
			try {			
				// The application object serves as the context, since this static method has no
				// activity instance.
				Toast.makeText(GlobalVariable.getInstance(), GlobalVariable.getInstance().getString(R.string.you_got_it), Toast.LENGTH_SHORT).show();
				GlobalVariable.playRingtone(GlobalVariable.alertSoundUri);
				refreshMap();
			} catch (Exception e) {			
				e.printStackTrace();
			}  	
		}  	
	}

	public ArrayList<PoiOrSeal> poiCache = new ArrayList<PoiOrSeal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Assigned before initViews, so the static field already points at this activity's
		// fragment when any control fires; the fragment is attached to the layout below.
		mapFragment = new LocationMapFragment();
		
		poiList = new ArrayList<PoiOrSeal>();
				
		initViews();
		
		// Registered here and again in onResume; its onRefresh rebuilds the options menu.
		setRunningActivityClbck(this.runningActivityCallback);
		
		initializeActionBar();		
		
		getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
		
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		// After the inherited back handling, starts the launcher's home screen, using NEW_TASK
		// because the launcher runs in its own task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);		
	}
		 
	public static void showAddButton() {
		// Undoes the hiding done by the add button's click.
		addPoiButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; it runs checkActionBarCounters each time the menu is rebuilt, for example
		// after invalidateOptionsMenu.
		checkActionBarCounters();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Reports every selection as handled without acting on it.
		return true;
	}
	
	 
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    {
	    	// Back first closes an open zones panel and brings the zones button back; otherwise it
	    	// asks the user to confirm leaving.
	    	if (this.zonesLayout.getVisibility() == View.VISIBLE) {
	    		this.zonesLayout.setVisibility(View.GONE);
	    		YoYo.with(Techniques.BounceInRight).duration(1000).playOn(this.zonesButton);
	    	}
	    	else 
	    		showConfirmDialog(this, getString(R.string.app_name), getString(R.string.sure_to_exit));
	        
	    }

	    // Every key, back included, returns false without calling super.onKeyDown.
	    return false;
	  }
	
	
	/**
	 * Handed to the base activity through setRunningActivityClbck; when invoked, it invalidates
	 * the options menu.
	 */
	public final ActivityCallback runningActivityCallback = new ActivityCallback() {
		@Override
		public void onRefresh() {
			refreshOptionsMenu();
		}	
	};
	
	final void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent); 
		// The "change_map" action opens the traffic and map-type popup, centered over the
		// fragment's view.
		if (newIntent.getAction() != null && newIntent.getAction().equals("change_map")) 
			showPopUpForMapMenu(this.mapFragment.getView()); 
	}
	
	public final ApiCallback zonesCallback = new ApiCallback(){
		@Override
		public void onProgress() {}
		
		 @Override
		public void onResult(String result) {
			
			 loadZones(result);										
		}			
	 };
	
	final void loadZones(String result) {
		if (!StringUtils.isEmpty(result)) {
			try {
				
				// A parse failure is printed and leaves the previous list and adapter in place; an
				// empty result shows emptyText.
				this.poiList = JsonParser.parsePoisAndSeals(result);
				// A new adapter is made for each result rather than updating the old one.
				zonesAdapter = new PoiGridAdapter(this, R.layout.zone_grid_item_layout, this.poiList);	
		        zonesGrid.setAdapter(zonesAdapter);	
		        zonesAdapter.notifyDataSetChanged();	
				
				if (poiList.isEmpty())
					emptyText.setVisibility(View.VISIBLE);
					else emptyText.setVisibility(View.GONE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}  	
		}  	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRunningActivityClbck(this.runningActivityCallback);
		refreshOptionsMenu();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
       
        // Runs on the first focus change, whether focus was gained or lost, so the menu is built
        // once per activity instance.
        if (!this.firstFocusDone) initBoomMenu();
        this.firstFocusDone = true;
    }
}
