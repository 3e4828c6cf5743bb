package com.eltelor.furby;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Update {
	    private Calendar updateDate;
	    private String updateName;
	    private boolean updateActive;
	    
	    /**
	     * Month goes straight to GregorianCalendar, so it is zero-based: 0 is January and 11 is
	     * December.
	     */
	    Update(String Name, int Day, int Month, int Year) {
	        updateName = Name;
	        // Using GregorianCalendar(int year, int month, int day) 
	        updateDate = new GregorianCalendar(Year, Month, Day); 
	        // Active is worked out only once, here. An Update made before its date stays active
	        // even after that date passes.
	        updateActive = checkActive();
	    }
	    //The update is active while its date is still in the future.
	    private boolean checkActive(){
	    	Date currentTime = new Date(System.currentTimeMillis());
	    	
	    	SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		    Log.e("Boom", date_format.format(new Long(currentTime.getTime())));
		    Log.e("Boom", date_format.format(updateDate.getTime()));
		    // Comparing dates
		    return updateDate.getTime().after(new Date(System.currentTimeMillis()));
	    }
	    
	    //Tells whether the date of the update is still in the future.
	    public boolean isActive(){
	    	return updateActive;
	    }
	    
	    //Returns the date
	    public Calendar getDate(){
	    	return updateDate;
	    }
	    
	    public String getName(){
	    	return updateName;
	    }
	    
	    //Returns the date as yyyyMMdd
	    public String toString(){
	    	SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		   return date_format.format(updateDate.getTime());
	    }
	    
}
