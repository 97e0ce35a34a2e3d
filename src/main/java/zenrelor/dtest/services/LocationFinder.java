/*
 * Picks a last known position for the device and starts a mall lookup from it, all inside the
 * constructor. The constructor registers this listener with the enabled providers and waits four
 * seconds on the calling thread. It then compares the last known fixes from the GPS, network and
 * passive providers and writes the chosen latitude and longitude into the shared settings. The
 * caller's mode selects the follow-up: 1 runs the online find-mall task, 2 runs the offline task
 * when caching is on, and with no fix at all modes 1 and 2 start a Wi-Fi scan instead.
 */
package zenrelor.dtest.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import zenrelor.dtest.indoor.FindMallTask;
import zenrelor.dtest.indoor.OfflineMallTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

public final class LocationFinder implements LocationListener {

	Context context;
	 /**
	  * Selects the follow-up: only 1 and 2 are acted on, and any other value still records a
	  * location but starts no task.
	  */
	 private int mode;
	 LocationManager locationManager;

	public LocationFinder(int mode, Context context){
		this.context = context;
        this.mode = mode;
        // The shared settings object is created lazily here because every later step reads or
        // writes it.
        if(DeviceStatus.settings==null)
        {
        	DeviceStatus.settings = new SettingsStore(context);
        }
	    if (AppConfig.enableStackTrace) {
	      //installs a handler that reports crashes
	      if(Thread.getDefaultUncaughtExceptionHandler()!=null)
	      {
	    	  Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	      }
	      
	    }
		  
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		if(this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
		{
			DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "since network is enabled. network provider updates will be listened",this.context);
			// Each registration asks for updates at most every 200 ms or 0.3 m. They are delivered
			// through the calling thread's looper, so none can arrive while the constructor below
			// sleeps on that same thread.
			this.locationManager.requestLocationUpdates(  LocationManager.PASSIVE_PROVIDER, 200 , (float) 0.3, this);
		}
		// Network and GPS registrations are driven by the stored settings rather than by asking
		// the system whether those providers are enabled.
		if(DeviceStatus.settings.isNetworkBasedLocationEnabled()){
			DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "since network is enabled. network provider updates will be listened",this.context);
			this.locationManager.requestLocationUpdates(  LocationManager.NETWORK_PROVIDER, 200 , (float) 0.3, this);
		}	
		if(DeviceStatus.settings.isGpsEnabled()){
			DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "since gps is enabled. gps provider updates will be listened",this.context);
			this.locationManager.requestLocationUpdates(  LocationManager.GPS_PROVIDER, 200 , (float) 0.3, this);
		}
		
		
		  
		try{
		      try {
		        // Gives the providers four seconds to produce fixes before the last known
		        // locations are read; this blocks whichever thread built the object.
		        Thread.sleep(4000);
		        
		      } catch (InterruptedException e) {
		        // Restores the interrupt flag so callers can still see the interruption; the
		        // lookup then goes on with whatever fixes exist.
		        Thread.currentThread().interrupt();
		        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "error in sleeping since : "+e.toString(),this.context);
		      }
		    
		      Location lastKnownLocation_byGps = null;
		      Location lastKnownLocation_byNetwork = null;
		      Location lastKnownLocation_byPassive = null;
			    
		      // A time of 0 stands for no fix from that provider, and the comparisons below rely
		      // on it.
		      long gpstime=0, networktime=0,passiveTime = 0;
		      boolean isGPSEnabled = false;
		      boolean isNetworkEnabled = false;
			    // Any failure while querying the providers is swallowed, leaving the remaining
			    // fixes null and their times 0.
			    try {
			    	isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			        isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			        isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
			        lastKnownLocation_byGps =  
			                this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        lastKnownLocation_byNetwork = 
			                this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			        lastKnownLocation_byPassive = 
			       		this.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			    } catch (Exception ex) {
			      

			    }
			    
			    if(lastKnownLocation_byGps != null)gpstime = lastKnownLocation_byGps.getTime();
			    if(lastKnownLocation_byNetwork != null)networktime = lastKnownLocation_byNetwork.getTime();
			    if(lastKnownLocation_byPassive != null)passiveTime = lastKnownLocation_byPassive.getTime();
			    
			    // Choosing a fix, traced: GPS at 1000 and network at 0 gives 1000 - 0 > 0, so GPS
			    // wins. GPS at 0 and network at 500 gives -500, so network wins. Equal nonzero
			    // times pick GPS, and the passive fix is consulted only when both are 0.
			    if (gpstime == 0 && networktime == 0 ) {
			    		if(passiveTime == 0){
			    			// With no fix from any provider, updates are removed before the
			    			// hand-over and the method returns, so neither mall task runs.
			    			try{
					    		  this.locationManager.removeUpdates(this);
					    	  }	catch (Exception e) {
					    	  }
			    			//no location fix at all: hand over to the wifi service
			    			try{
			    				// The three flags passed to the Wi-Fi service differ by mode;
			    				// other modes start no scan.
			    				if(this.mode == 1){
			    					new WifiService(this.context, true, false, false).startScan();
			    				}else if(this.mode == 2){
			    					new WifiService(this.context, false, true, false).startScan();
			    				}
			    			}catch (Exception e) {
			    				
			    			}
			    			DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "Location can not be retrieved althoug provider is enable. So it can not make a find mall call.",this.context);
			    			return;
			    		}else{
			    			DeviceStatus.settings.setLastLat(String.valueOf(lastKnownLocation_byPassive.getLatitude()));
		                	DeviceStatus.settings.setLastLon(String.valueOf(lastKnownLocation_byPassive.getLongitude()));
		                	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", " Obtained Location (NET) : "+DeviceStatus.settings.getLastLat()+":"+DeviceStatus.settings.getLastLon(),this.context);
			    		}
					    	
			    	
			    	 
			    } else if (0 ==(gpstime - networktime))
				    {	
				    	DeviceStatus.settings.setLastLat(String.valueOf(lastKnownLocation_byGps.getLatitude()));
                    	DeviceStatus.settings.setLastLon(String.valueOf(lastKnownLocation_byGps.getLongitude()));
                    	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", " Obtained Location (NET) : "+DeviceStatus.settings.getLastLat()+":"+DeviceStatus.settings.getLastLon(),this.context);
				    }
				    else if (0 < (gpstime - networktime))
					{
					    
					    	DeviceStatus.settings.setLastLat(String.valueOf(lastKnownLocation_byGps.getLatitude()));
                        	DeviceStatus.settings.setLastLon(String.valueOf(lastKnownLocation_byGps.getLongitude()));
                        	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", " Obtained Location (GPS) : "+DeviceStatus.settings.getLastLat()+":"+DeviceStatus.settings.getLastLon(),this.context);
					}else{
						
						
					    	DeviceStatus.settings.setLastLat(String.valueOf(lastKnownLocation_byNetwork.getLatitude()));
		                	DeviceStatus.settings.setLastLon(String.valueOf(lastKnownLocation_byNetwork.getLongitude()));
		                	DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", " Obtained Location (NET) : "+DeviceStatus.settings.getLastLat()+":"+DeviceStatus.settings.getLastLon(),this.context);
					}
		}catch (Exception e) {
			// A failure while choosing a fix returns here without starting a task and without
			// removing the registered updates.
			return;
		}

	    //starts the find mall call and then removes the location updates
	    try{
			    
			    	  DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall from location service. It will close location listener",this.context);
			    	  // Mode 1 always makes the online call; mode 2 runs the offline task only
			    	  // when the find-mall cache is enabled, and otherwise only logs.
			    	  if(this.mode == 1){
					
					try{
						
						FindMallTask findMallTask = new FindMallTask(this.context);
						findMallTask.execute();
						DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yeso yes",this.context);
					}catch (Exception e) {
						DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yes yes and it got an error to make a find mall call since : "+e.toString(),this.context);
					}
					
				}else if(this.mode == 2){
					DeviceStatus.logEvent(3, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yes no",this.context);
					try{
						
					if(AppConfig.enableFindMallCache){
						DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yes no and cache",this.context);
						OfflineMallTask offlineMallTask = new OfflineMallTask(this.context);
						offlineMallTask.execute();
					}else{
						DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yes no and there will be no cache. DO NOTHING CASE",this.context);
					}
					}catch (Exception e) {
						DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Location Service", "It comes to startFindmall yes no and it got an error to make a offline find mall call since : "+e.toString(),this.context);
					}
					
				}
			    	  try{
			    		  
			    		  // Updates are removed once the follow-up has been started, whatever the
			    		  // mode, so the listener only runs between registration and this point.
			    		  this.locationManager.removeUpdates(this);
			    		  
			    	  }	catch (Exception e) {
			    	  }
	    }catch (Exception e) {
	    	// Removal is repeated on the outer failure path so the listener is not left registered
	    	// when the block above throws.
	    	try{
			    
			    	  this.locationManager.removeUpdates(this);
			    	  
			    	  }	catch (Exception ignored) {
			    	  }
	    }
	}
	@Override
	public void onLocationChanged(Location location) {
		// Each fresh fix overwrites the stored coordinates as strings with no provider or time
		// check, so the last callback before removal wins.
		DeviceStatus.settings.setLastLat(String.valueOf(location.getLatitude()));
		DeviceStatus.settings.setLastLon(String.valueOf(location.getLongitude()));
  	
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
    
}
