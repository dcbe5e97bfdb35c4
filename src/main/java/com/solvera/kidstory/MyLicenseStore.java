/*
 * Keeps an integer under the key Lisence in the Lisence preference file, and writes 1 on
 * construction when no value is stored. getLisence rereads the stored value instead of the cached
 * field. setLisence reopens the file, then caches, commits and logs the new value.
 */
package com.solvera.kidstory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MyLicenseStore 
{
	Context context_temp;
	SharedPreferences sharedPref_Lisence;
	SharedPreferences.Editor editor_License;
	int lisence;

	
	
	MyLicenseStore(Context context)
	{
		context_temp=context;
		sharedPref_Lisence = context.getSharedPreferences("Lisence", Context.MODE_PRIVATE);
		editor_License = sharedPref_Lisence.edit();
		
		//get
		lisence=(int)sharedPref_Lisence.getInt("Lisence", -1);
		Log.d("shared cuns", "lisence = "+lisence);
		
		//put 1st
		if (lisence==-1)
		{
			lisence=1;
			editor_License.putInt("Lisence", lisence);editor_License.commit();
		}
		
	}
	
	public int getLisence()
	{
		
		Log.d("shared get", "lisence = "+lisence);
		
		// Returns -1 only when the key is missing from the file.
		return (int)sharedPref_Lisence.getInt("Lisence", -1);
		
		
	}
	
	
	
	public void setLisence(int i)
	{
		sharedPref_Lisence = context_temp.getSharedPreferences("Lisence", Context.MODE_PRIVATE);
		editor_License = sharedPref_Lisence.edit();
		
		lisence=i;
		editor_License.putInt("Lisence", lisence);editor_License.commit();
        Log.d("shared set", "lisence = "+lisence);

		
		
	}
	
	
}
