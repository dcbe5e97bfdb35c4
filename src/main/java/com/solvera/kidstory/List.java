/*
 * Lists the story groups from assets/groups.xml in a grid and opens Main for the tapped one.
 * parseXML fills three static parallel lists (name, title, image) with one entry per group
 * element, at the same index in all three. onCreate copies titles and images into arrays for the
 * Adapter. The click listener reads the name and title at the tapped position and passes them as
 * the "group" and "title" extras that Main reads. Each cell loads its picture from img_first/ and
 * fades in, and a back press shows the end splash before the screen closes.
 */
package com.solvera.kidstory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pandora.Pandora;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserFactory;

public class List extends Activity {

	/**
	 * Parallel lists indexed by grid position; they are static, so they outlive the activity, and
	 * each parseXML call clears them.
	 */
	static ArrayList<String> array_title = new ArrayList<String>();
	static ArrayList<String> array_name = new ArrayList<String>();
	static ArrayList<String> array_image = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_list);
		// Enables the splash, app-list and banner features that onBackPressed and Main later
		// display through Pandora.get().
		Pandora.create(this, "identity")
				.active_end_splash()
				.active_middle_splash()
				.active_app_list()
				.active_banner();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The lists must be filled before they are copied into the arrays below.
		parseXML();
		String[] title_list = array_title.toArray(new String[0]);

		String[] title_image = array_image.toArray(new String[0]);
		GridView list = (GridView) findViewById(R.id.grid);
		// Only titles and images reach the adapter; names stay in array_name and are read by
		// position when a cell is clicked.
		Adapter adapter = new Adapter(getApplicationContext(), title_list,title_image);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				
				Intent intent = new Intent(List.this ,
						 Main.class);
				// The position indexes all three lists alike, so the tapped cell's name becomes
				// the group Main uses to find its mp3 and slide files.
				intent.putExtra("group",array_name.get(position).toString());
				intent.putExtra("title",array_title.get(position).toString());
				startActivity(intent);
			
				
			}

		});
	}

	/**
	 * Reads groups.xml with a DOM parser and appends each group's name, title and image text in
	 * document order, taking the first child node of the first matching element; e.g.
	 * <group><name>cat</name><title>T</title><image>a.png</image></group> adds cat, T and a.png.
	 * The lists are cleared first, so reopening the screen does not duplicate entries. Any
	 * exception is printed and stops reading, which leaves the entries already added.
	 */
	void parseXML() {

		array_name.clear();
		array_title.clear();
		array_image.clear();
		

		try {

			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			pullParserFactory.newPullParser();

			// Public.context is the application object set in Public.onCreate.
			InputStream in = Public.context.getAssets()
					.open("groups.xml");

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in, null);
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("group");

			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element groupElmnt = (Element) fstNode;
					NodeList nameElmntLst = groupElmnt
							.getElementsByTagName("name");
					Element nameElmnt = (Element) nameElmntLst.item(0);
					NodeList nameNodes = nameElmnt.getChildNodes();
					Node data2 = nameNodes.item(0);
					array_name.add(data2.getNodeValue());

					NodeList titleElmntLst = groupElmnt
							.getElementsByTagName("title");
					Element titleElmnt = (Element) titleElmntLst.item(0);
					NodeList titleNodes = titleElmnt.getChildNodes();
					Node data3 = titleNodes.item(0);
					array_title.add(data3.getNodeValue());

					NodeList imageElmntLst = groupElmnt
							.getElementsByTagName("image");
					Element imageElmnt = (Element) imageElmntLst.item(0);
					NodeList image = imageElmnt.getChildNodes();
					Node data4 = image.item(0);
					array_image.add(data4.getNodeValue());

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("ViewHolder")
	public class Adapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] titles,images;
		Typeface type_face;

		public Adapter(Context context, String[] titles,String[] images ) 
		{
			super(context, R.layout.track, titles);
			this.context = context;
			this.titles = titles;this.images = images;
			type_face = Typeface.createFromAsset(context.getAssets(),"font/BTitrBd.ttf");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.track, parent, false);
			
			
			
			ImageView flag_image = (ImageView) rowView.findViewById(R.id.flag);
	
			
			
			InputStream ims;
			try {
				
				
				// The file name comes from the group's image element; if the file is missing, the
				// exception is caught and the ImageView stays empty.
				ims = getAssets().open("img_first/"+images[position]);

			    // load image as Drawable
			    Drawable d = Drawable.createFromStream(ims, null);
			    ims.close();
			    // set image to ImageView
			    flag_image.setImageDrawable(d);
			}
			catch(Exception ex)
			{
				
			}
			
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
			rowView.setAnimation(fadeIn);

			// The duration cycles by position: 0, 500, 1000 and 1500 ms for positions 0 to 3, then
			// back to 0 at position 4, so every fourth cell starting at position 0 appears at
			// once.
			fadeIn.setDuration(((position%4)*500));
			
			return rowView;
		}

	}
	

	@Override
	public void onBackPressed() {
		
		
			// The end splash is shown before the activity finishes.
			Pandora.get().displayEndSplash();
			super.onBackPressed();
		
		
	}
}
