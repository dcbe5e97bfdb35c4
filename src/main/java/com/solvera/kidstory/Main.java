/*
 * Plays one group's mp3 from the assets and shows its slides in a ViewPager, moving to each slide
 * as playback reaches that slide's time. onCreate reads the group and title extras put by List,
 * prepares the static MediaPlayer and restores the group's saved position from preferences. It
 * then calls parseTimes, which fills array_ax with slide image names and array_time with start
 * seconds plus the track length as a closing entry. UpdateSongTime, started by play, refreshes the
 * clock and seek bar every 100 ms and moves the pager. Releasing the seek bar and onResume pick
 * the slide by finding the interval that holds the current second. onPause saves the position
 * under the group name, and onDestroy releases the player.
 */
package com.solvera.kidstory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pandora.Pandora;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Main extends FragmentActivity  {

	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Static so the static parseTimes() and fragments can reach the group chosen in List.
	 */
	static String GROUP_NAME="";
	/**
	 * Title shown above the player, taken from List's "title" extra.
	 */
	static String title_NAME="";
	/**
	 * sharedPref is this activity's own preference file: the saved position for each group name,
	 * plus the counter and last_* keys.
	 */
	SharedPreferences sharedPref;SharedPreferences sharedPref_alarm_URL;

	SharedPreferences.Editor editor;SharedPreferences.Editor editor_alarm_URL;

	Typeface face;
	static Context context;
	/**
	 * Last slide drawable loaded by any DemoObjectFragment; it is shared by all pages.
	 */
	static Drawable myDrawable2;
	/**
	 * Static so the static fragment can seek it on a long press; onDestroy sets it to null after
	 * releasing it.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, from getCurrentPosition or the saved value at start.
	 */
	private double startTime = 0;
   /**
    * Track length in milliseconds; parseTimes appends it, in seconds, as the last slide boundary.
    */
   private static double finalTime = 0;
   private Handler myHandler = new Handler();
   private ImageButton playButton;
   private SeekBar seekbar;
   public TextView startTimeField;
   public TextView title_name;
	public TextView endTimeField;
	public static int oneTimeOnly = 0;
	  private static boolean paused = false;

	/**
	 * Slide start times in seconds, one per time element, followed by one extra entry for the
	 * track end. When every element parses, this list is one longer than array_ax, so index i+1
	 * exists for every slide i.
	 */
	static ArrayList<Object> array_time = new ArrayList<Object>();
	/**
	 * Slide image base names, each the group name plus a 1-based count (for group cat: cat1, cat2,
	 * ...). The pager shows one page per entry.
	 */
	static ArrayList<Object> array_ax = new ArrayList<Object>();
	static ArrayList<Object> array_title = new ArrayList<Object>();
	 /**
	  * Keeps UpdateSongTime from resetting the button and pager more than once while playback is
	  * stopped at zero; play and onCreate clear it.
	  */
	 static boolean resetDone=false;
	 private static String info_img_name=" "; 
	/**
	 * Countdown read from the "counter" preference; 41 means the key was never written.
	 */
	int downCounter;
	  
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Resets paused so parseTimes() rebuilds the slide lists for this group.
		clear();
		context = getApplicationContext();
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// GROUP_NAME selects the mp3, the times file and the preference key for the saved
		// position.
		GROUP_NAME =b.getString("group");
		title_NAME =b.getString("title");

		setContentView(R.layout.main);
		face = Typeface.createFromAsset(getAssets(),"font/BZar.ttf");
		startTimeField =(TextView)findViewById(R.id.textView1);
		endTimeField =(TextView)findViewById(R.id.textView2);
		title_name =(TextView)findViewById(R.id.title_name);
		title_name.setText(title_NAME);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		playButton = (ImageButton) findViewById(R.id.imageButton1);

		getResources(); 
		
		AssetFileDescriptor afd;
		try {
			// A missing or unplayable mp3 is logged and closes the screen, as the next lines need
			// the player.
			afd = getAssets().openFd("mp3/"+GROUP_NAME+".mp3"  );
			// The start offset and length are passed because openFd returns a descriptor into the
			// packed APK, not a standalone file.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare must finish before getDuration and seekTo are called below.
			mediaPlayer.prepare();
		} catch (IOException e1) {
			e1.printStackTrace();
			finish();
			return;
		}
		playButton.setImageResource(R.drawable.play);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		seekbar.setClickable(true);
		startTimeField.setTypeface(face);
		endTimeField.setTypeface(face);

		
		 finalTime = mediaPlayer.getDuration();
	        startTime = mediaPlayer.getCurrentPosition();
		resetDone=false;

		 sharedPref = getPreferences(Context.MODE_PRIVATE);
		sharedPref_alarm_URL = getSharedPreferences("alarm_URL", Context.MODE_PRIVATE);
		
		
		
		editor = sharedPref.edit();
		editor_alarm_URL = sharedPref_alarm_URL.edit();
		// A group that was never saved reads -1 and is stored as 0, so it starts at the beginning;
		// otherwise playback resumes where onPause left it.
		Long defaultValue=sharedPref.getLong(GROUP_NAME, -1);
		sharedPref.getBoolean("Alarm_first", true);
		
		
		if  (defaultValue==-1)
		{
			defaultValue=0L;
			editor.putLong(GROUP_NAME, defaultValue );editor.commit();
			
			
		}
		// 41 is the default for a missing counter. On the first run, 40 is stored along with
		// today's day, month and year, each reduced by one.
		downCounter=sharedPref.getInt("counter", 41);

		if(downCounter==41)
		{

			Time today=new Time(Time.getCurrentTimezone());
			today.setToNow();
			
			editor.putInt("last_day", (today.monthDay-1));	
			editor.putInt("last_month", (today.month-1));
			editor.putInt("last_year", (today.year-1));

			editor.putInt("counter", 40);
			editor.commit(); 
		}
		// Read again so downCounter is 40 after the first run instead of the 41 default.
		downCounter=sharedPref.getInt("counter", 41);

		
		// The same saved or zero position is applied to both the player and the seek bar, so they
		// start in step.
		startTime = defaultValue;	
		
		mediaPlayer.seekTo((int) startTime); 
		 seekbar.setMax((int) finalTime);
		 seekbar.setProgress((int)startTime);

				// parseTimes must run before the pager adapter is set below, because getCount
				// reads array_ax.
				if(paused==false)
				 parseTimes();
				 
				seekbar.setMax((int) finalTime);
				
				 // Formats milliseconds as minutes : seconds without padding; e.g. 125000 ms gives
				 // 2 minutes and 125 - 120 = 5 seconds, shown as 2 : 5.
				 endTimeField.setText(String.format("%d : %d", 
							
					    	TimeUnit.MILLISECONDS.toMinutes((long) finalTime),  
					    	
							TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
							
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

				 startTimeField.setText(String.format("%d : %d", 
							
						    	TimeUnit.MILLISECONDS.toMinutes((long) startTime),  
						    	
							        TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
							 
							        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
	
	
				 // Toggles on isPlaying, so the same button both starts and pauses playback.
				 playButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View arg0) {
							if (!mediaPlayer.isPlaying()) { //if the song is not currently playing

							    //start playing the song and change the play button graphic	to a pause icon
								play(findViewById(R.id.imageButton1));
								

							}
							else { //if the song IS currently playing

					            //pause the song and change the pause button graphic to a play icon

								pause(findViewById(R.id.imageButton1));	
								
				   		 	
							}
							
						}});
				 
				 mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
				    getActionBar().setDisplayHomeAsUpEnabled(false);
				    mViewPager = (ViewPager) findViewById(R.id.pager);
				    mViewPager.setAdapter(mDemoCollectionPagerAdapter);
			
		

					   seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

						    @Override
						    public void onStopTrackingTouch(SeekBar arg0) {
						    	// The position is read after the touch ends; onProgressChanged has
						    	// already sought the player during the drag.
						    	startTime = mediaPlayer.getCurrentPosition();
					        
					        	// Finds the slide i whose interval from array_time[i] up to
					        	// array_time[i+1] holds the current second; the extra end entry
					        	// keeps i+1 valid for the last slide. Equal start times are walked
					        	// back to the earliest of them. E.g. times 0, 10, 10, 25, end 60
					        	// and current 12: i=2 matches 10 to 25, the walk moves to 1, and
					        	// page 1 is shown. Setting i to the size ends the loop.
					        	int current = (int) TimeUnit.MILLISECONDS.toSeconds((long)startTime);

					        	for(int i =0; i < array_ax.size();i++)
					        	{
					        		if ( (Integer.parseInt(array_time.get(i).toString()) <= current &&
					        			current < Integer.parseInt(array_time.get(i+1).toString())))
					        	    {	        			
					        			if(i>0)
					        			{
					        				while(i>= 1 && Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i-1).toString()))
					        				{
					        					i--;
					        				}						        	
					        			}
					        			mViewPager.setCurrentItem(i);
					        			i=array_ax.size();
					        	}
					        }					  
						    	// The labels are redrawn here only while the player is not
						    	// playing.
						    	if(!mediaPlayer.isPlaying())
						    	{seekbar.setMax((int) finalTime);
						    
					        endTimeField.setText(String.format("%d : %d", 
					        		
						    	TimeUnit.MILLISECONDS.toMinutes((long) finalTime),  
						    	
								TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
								
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
					        
					        startTimeField.setText(String.format("%d : %d", 
					        	
						    	TimeUnit.MILLISECONDS.toMinutes((long) startTime),  
						    	
						        TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
						 
						        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
					    	}
					    }

					    @Override
					    public void onStartTrackingTouch(SeekBar arg0) {
					    }

					    @Override
					    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
					        // Only user drags seek the player; the updater's own setProgress calls
					        // pass fromUser false, so they never seek back.
					        if( mediaPlayer!=null && fromUser )
					            mediaPlayer.seekTo( progress );
					    }
					});
	}

	private void clear() {

		paused = false;

	}

   /**
    * Rebuilds array_ax and array_time from temp/<group>times.xml in the assets. Each time element
    * adds one slide name and its start in seconds, min*60+sec; e.g. min 1 and sec 5 give 65. After
    * the loop, even if parsing failed, the track length in seconds is appended as the closing
    * boundary, so finalTime must be set first, as onCreate does.
    */
   public static void parseTimes(){

		array_ax.clear();
		array_time.clear();

		// Counts slides from 1 and ends one past the last; e.g. it is 4 after three slides.
		int id=1;
		try {
			
			XmlPullParserFactory pullParserFactory;
		
			pullParserFactory = XmlPullParserFactory.newInstance();
		
		XmlPullParser parser = pullParserFactory.newPullParser();

	InputStream in = Public.context.getAssets().open("temp/"+GROUP_NAME+"times.xml");
	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	DocumentBuilder db = dbf.newDocumentBuilder();
	Document doc = db.parse(in, null);
    doc.getDocumentElement().normalize();
   
    NodeList nodeLst = doc.getElementsByTagName("time");

    for (int s = 0; s < nodeLst.getLength(); s++) {

        Node fstNode = nodeLst.item(s);
        if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
        	
            array_ax.add(""+GROUP_NAME+id);
            id++;
            Element timeElmnt = (Element) fstNode;
            NodeList minNmElmntLst = timeElmnt.getElementsByTagName("min");
            Element minNmElmnt = (Element) minNmElmntLst.item(0);
            NodeList minNm = minNmElmnt.getChildNodes();
            Node data2 = minNm.item(0);
        
            
            NodeList secNmElmntLst = timeElmnt.getElementsByTagName("sec");
            Element secNmElmnt = (Element) secNmElmntLst.item(0);
            NodeList secNm = secNmElmnt.getChildNodes();
            Node data3 = secNm.item(0);
   
            array_time.add(Integer.parseInt(data2.getNodeValue())*60+Integer.parseInt(data3.getNodeValue()));
           
           
        }
    }


    }
    catch (Exception e) {
    	e.printStackTrace();}      
		array_time.add((int) TimeUnit.MILLISECONDS.toSeconds((long)finalTime));
		info_img_name = "slide"+id;	
	  }  
	
    
    
    /**
     * Starts playback from the current position, syncs the seek bar, and schedules UpdateSongTime
     * after 100 ms; removeCallbacks in onPause stops those updates.
     */
    public void play(View view){  
    	finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        
        mediaPlayer.start();
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int)startTime);
        myHandler.postDelayed(UpdateSongTime,100);
        playButton.setImageResource(R.drawable.pause);
        // Clearing it lets the next stop at position zero reset the button and pager again.
        resetDone=false;

    }

	/**
	 * Only pauses the player and swaps the icon; UpdateSongTime keeps rescheduling itself until
	 * onPause removes it.
	 */
	public void pause(View view){
		  mediaPlayer.pause();
		  playButton.setImageResource(R.drawable.play);

	}
	
	 private boolean justStopped = false;
	 /**
	  * Current playback second, kept between runs of UpdateSongTime.
	  */
	 int current=0;

	    /**
	     * Runs on the main thread through myHandler and reposts itself before the slide check, so
	     * the early return below does not stop the updates.
	     */
	    private Runnable UpdateSongTime = new Runnable() {
	        public void run() {
	            startTime = mediaPlayer.getCurrentPosition();
	        	
	        	
	            startTimeField.setText(String.format("%d : %d", 
							
			    	TimeUnit.MILLISECONDS.toMinutes((long) startTime),  
			    	
			        TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
			 
			        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

	            seekbar.setProgress((int)startTime);
	            myHandler.postDelayed(this, 100);
			
	            
		 	       // Position 0 while stopped resets the button and pager; resetDone keeps this from
		 	       // repeating each tick.
		 	       if(startTime == 0 && !mediaPlayer.isPlaying()){

		 	    	  if(justStopped){
		 	        justStopped=false;
		 	        playButton.setImageResource(R.drawable.play);
		 	       mViewPager.setCurrentItem(0);

		 	    	  } else if(resetDone==false) {
		 	            playButton.setImageResource(R.drawable.play);
		 		 	    mViewPager.setCurrentItem(0);
		 	     
		 	            resetDone=true;
		 	        }
		 	       }

				
				// While playing, the slide changes only when the current second equals a start
				// time exactly, and the pager stays put between those seconds. The first match
				// wins, so among equal times the earlier slide is shown.
				if(mediaPlayer.isPlaying()){
	        	current = (int) TimeUnit.MILLISECONDS.toSeconds((long)startTime);
				
	      for(int i =0; i < array_time.size();i++)
	        	{
				
	        		if ( (current== Integer.parseInt(array_time.get(i).toString())))
	        	    {	

	        		    mViewPager.setCurrentItem(i);
	        			return;
	        	}
	        }
	       
	        }

	        }
	        };
	  

			
			
			
			
			
			
	    /**
	     * Page that shows the image img/<name>.jpg for the 1-based position in ARG_OBJECT, using
	     * the static array_ax. A long press seeks the player to that slide's start, multiplying
	     * seconds by 1000 for milliseconds; e.g. a start of 65 seeks to 65000.
	     */
	    public static class DemoObjectFragment extends Fragment {   
	        public static final String ARG_OBJECT = "object";   
	        @Override        
	        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	            // The last two arguments ensure LayoutParams are inflated properly.
	            View rootView = inflater.inflate(R.layout.swip_object, container, false);

	            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				final int index;
				// Turns the 1-based argument back into a list index.
				index=getArguments().getInt(ARG_OBJECT)-1;
	             String s = (String) array_ax.get(index); 

	        	ImageView info = (ImageView) rootView.findViewById(R.id.image1);
	            try {
					InputStream in = Public.context.getAssets().open("img/" + s + ".jpg");
					myDrawable2 = Drawable.createFromStream(in, null);
					in.close();
	                info.setImageDrawable(myDrawable2);
				} catch (IOException e) {
					e.printStackTrace();
				}
	                
	    			info.setOnLongClickListener(new View.OnLongClickListener(){
	    				@Override
	    				public boolean onLongClick(View arg0) {
	    					 mediaPlayer.seekTo(Integer.parseInt(array_time.get(index).toString())*1000);

	    					return false;
	    				}});
	                        return rootView;        
	        }    
	    }  
	    
	    /**
	     * The page count comes from array_ax, so parseTimes must fill it before setAdapter. Pages
	     * can be destroyed and rebuilt, and each rebuild reads the static lists again.
	     */
	    public static class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {        
	    	
	        public DemoCollectionPagerAdapter(FragmentManager fm) {            
	            super(fm);        
	            }        
	        
	        
	        @Override        
	        public Fragment getItem(int i) {           
	            Fragment fragment = new DemoObjectFragment();            
	            
	            Bundle args = new Bundle();            
	            // Page i gets argument i+1, which the fragment turns back into i.
	            args.putInt(DemoObjectFragment.ARG_OBJECT, i + 1); // Our object is just an integer :-P            
	            fragment.setArguments(args);            
	            return fragment;        
	        }        
	        
	        @Override        
	        public int getCount() {            
	            return array_ax.size();        
	        }        
	        
	        @Override        
	        public CharSequence getPageTitle(int position) {           
	            // Every page has the same blank title.
	            return " ";        
	            
	        }    
	    } 
		
	    /**
	     * If the position is still under one second, play and then pause run, which starts the
	     * updater chain and sets the play icon; the updater is removed right after. The saved
	     * value is the startTime last set by play, the updater or a seek, not a fresh read.
	     */
	    @Override
	    protected void onPause()
	    {if((int) TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition())==0)
	    {	play(findViewById(R.id.imageButton1));
			pause(findViewById(R.id.imageButton1));
	    }
	        myHandler.removeCallbacks(UpdateSongTime);

	        // clear() resets this at the next onCreate.
	        paused=true;
	    	
	        editor.putLong(GROUP_NAME, (long) startTime);editor.commit();
	        super.onPause();
	    }
	    @Override
	    protected void onDestroy()
	    {
	        // mediaPlayer is static and set to null after release, so it must not be used after
	        // this. It is null when onCreate found no mp3.
	        if (mediaPlayer != null) {
	        mediaPlayer.stop();
	        mediaPlayer.release();
	        mediaPlayer=null;
	        }
	        super.onDestroy();
	    }

	    /**
	     * Only while the player is still playing, the updater is restarted through play and the
	     * pager moves to the slide holding the current second, using the same interval search as
	     * the seek bar's release handler.
	     */
	    @Override
		protected void onResume()
		{
		        if (mediaPlayer.isPlaying() )
		        {
		        // if the player was playing before switching activities, restart it right away
		        	play(findViewById(R.id.imageButton1));



		        	  startTime = mediaPlayer.getCurrentPosition(); 
		        	        	int current = (int) TimeUnit.MILLISECONDS.toSeconds((long) startTime);

			        	for(int i =0; i < array_ax.size();i++)
			        	{
			        		if ( (Integer.parseInt(array_time.get(i).toString()) <= current &&
			        			current < Integer.parseInt(array_time.get(i+1).toString())))
			        	    {	        			
			        			if(i>0)
			        			{
			        				while(i>= 1 && Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i-1).toString()))
			        				{
			        					i--;
			        				}						        	
			        			}
			        			mViewPager.setCurrentItem(i);
			        			i=array_ax.size();
			        	}
			        }	

		    
		        }

		        super.onResume();
			}
	    

		
		 /**
		  * Opens the info screen without the middle splash that help shows.
		  */
		 public void dialog() {
			    
			    Intent intent = new Intent(Main.this , Info.class);
				startActivity(intent);
			}
		 
		
		 
		 /**
		  * Takes a View, the signature of a layout click handler; it shows the middle splash and
		  * then opens Info.
		  */
		 public void help(final View v) 
			{
			Pandora.get().displayMiddleSplash();
			Intent intent = new Intent(Main.this , Info.class);
			startActivity(intent);
		}
		 public void apps(final View v) 
			{
			 // Shows the Pandora app list.
			 Pandora.get().displayAppList();
			}
		 public void next(final View v) {
			}
		
	 
}
