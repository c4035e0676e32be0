/*
 * Shows locally stored records awaiting upload as a paged list, ten rows per page by default.
 * Every load goes through getPendingRecordsList. It hides the paging buttons and reads the pending
 * count to recompute totalPages and clamp pCounter. It then appends the current page's rows from
 * DBGeolog into listData, and either shows the no-records text or builds a LazyAdapter over
 * listData. The prev, next and refresh handlers change pCounter and clear the adapter before
 * reloading, and db is opened and closed around each query.
 */
package com.britelio.cramat_lib.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.list.LazyAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPendingUploads extends ActivityBaseNavigation {

	
	private DBGeolog db;
	
	/**
	 * Rows per page; it is also the divisor for totalPages and the page size passed to
	 * select10PendingRecords.
	 */
	private int limit = 10;
	private ListView list;
	private LazyAdapter adapter;
	private TextView heading, noRecords;
	private Button prev, next, refresh;
	
	/**
	 * Row maps keyed title, thumbnailUrl, description and timeStamp; each load appends to this
	 * list, and the same list object is handed to the adapter.
	 */
	private ArrayList<HashMap<String, String>> listData;

	/**
	 * pCounter is the 1-based page being shown; totalPages is recomputed from the record count on
	 * every load.
	 */
	private int pCounter = 1, totalPages;

	/** Fetching the Activity Root Layout ID */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		View view = getLayoutInflater().inflate(R.layout.pending_uploads, null);
		addLayout.addView(view);
		
		listData = new ArrayList<HashMap<String, String>>();
		db = new DBGeolog(this);

		// The buttons must be looked up before the first load, because stuffBeforeLoadingList and
		// stuffAfterLoadingList change the visibility of prev and next through these fields.
		previousButton();
		nextButton();
		refreshButton();
		getPendingRecordsList();
	}

	private void previousButton()
	{
		
		prev = (Button) findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// On the first page the counter stays at 1, and page 1 is still reloaded and
				// announced.
				if (pCounter <= 1)
					pCounter = 1;
				else
					pCounter--;

				adapter.clearData();
				adapter.notifyDataSetChanged();
				getPendingRecordsList();
				Toast.makeText(getApplicationContext(),"Showing page-"+pCounter+" of " + totalPages, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void nextButton()
	{
		
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// On the last page the counter stays put, so the same page is reloaded.
				if (pCounter < totalPages)
					pCounter++;

				adapter.clearData();
				adapter.notifyDataSetChanged();
				getPendingRecordsList();
				Toast.makeText(getApplicationContext(),"Showing page-"+pCounter+" of " + totalPages, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void refreshButton()
	{
		refresh=(Button)findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// When the first load found no rows, getAdapter was never called, so the adapter
				// is only touched when rows exist.
				if(listData.size() != 0)
				{
					adapter.clearData();
					adapter.notifyDataSetChanged();
				}

				getPendingRecordsList();
			}

		});
	}

	private void getCountPendingRecords()
	{
		Cursor c = null;
		try 
		{
			db.open();
			c = db.countPendingRecords(); 

			if (c.moveToFirst()) 
			{
				int recordCount = c.getInt(c.getColumnIndex("totalRecords"));
				// Float division before ceil rounds a partial page up: 23 records / 10 gives 2.3,
				// so 3 pages; 0 records gives 0 pages, and the clamp below then sets pCounter to
				// 1.
				float pageFloat = (float) recordCount / limit;
				totalPages = (int) Math.ceil(pageFloat);
				// A page past the last one, as after uploads finish, falls back to the last page.
				pCounter = Math.max(1, Math.min(pCounter, totalPages));

			}
			db.close();
		} 
		finally 
		{
			if (c != null)
				c.close();
		}
	}

	private void stuffBeforeLoadingList()
	{
		heading=(TextView)findViewById(R.id.heading);
		noRecords=(TextView)findViewById(R.id.noRecords);
		prev.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
	}

	private void stuffAfterLoadingList()
	{
		prev.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
	}
	
	private void createArrayListFromLocalDatabaseTable()
	{
		Cursor c = null;

		try 
		{
			db.open();
			// The page number and page size go to the query; which rows a page holds is decided
			// inside DBGeolog.
			c = db.select10PendingRecords(limit, pCounter);

			if (c.moveToFirst()) 
			{
				do 
				{
					float lat = c.getFloat(c.getColumnIndex("lat"));
					float lon = c.getFloat(c.getColumnIndex("lon"));
					float accuracy = c.getFloat(c.getColumnIndex("accuracy"));
					String imageName = c.getString(c.getColumnIndex("imageName"));
					String category = c.getString(c.getColumnIndex("category"));
					String capturedTimeStamp = c.getString(c.getColumnIndex("capturedTimeStamp"));
					
					String title = category+" - "+imageName;
					String description = "Lat="+ Float.toString(lat) + " Lon="+ Float.toString(lon) + " Accuracy="+ Float.toString(accuracy);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					// The image name doubles as the thumbnail key read by the adapter.
					map.put("thumbnailUrl", imageName);
					map.put("description", description);
					map.put("timeStamp", capturedTimeStamp);

					listData.add(map);
				} 
				while (c.moveToNext());

			}
			db.close();
		} 
		finally 
		{
			if (c != null) 
				c.close();
		}
	}

	private void getAdapter()
	{
		final Handler handler = new Handler();
		// The thread only posts back to the Handler created on the calling UI thread, so the
		// ListView and adapter are set up on the UI thread after the current load returns.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				Runnable runnable = new Runnable()
				{

					@Override
					public void run()
					{
						list =(ListView)findViewById(R.id.list);
						adapter = new LazyAdapter(ActivityPendingUploads.this, listData);
						list.setAdapter(adapter);

						list.setOnItemClickListener( new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id)
							{

								// Tapping a row only shows a notice; there is no per-item action.
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_under_process), Toast.LENGTH_SHORT).show();

							}
						});
					}                	
				};
				handler.post(runnable);
			}

		};
		thread.start();  
	}
	
	private void getPendingRecordsList()
	{
		// This must run first: it looks up heading and noRecords, which are used below.
		stuffBeforeLoadingList();
		getCountPendingRecords(); 
		createArrayListFromLocalDatabaseTable();

		if(listData.size()==0)
		{			
			noRecords.setText(getResources().getString(R.string.heading_no_pending_uploads));
			heading.setVisibility(View.GONE);
		}
		else
		{
			noRecords.setText("");
			heading.setVisibility(View.VISIBLE);
			getAdapter();
			stuffAfterLoadingList(); 
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Intent myIntent = new Intent();
		// Back always opens the dashboard, located by class name in this app's package, and closes
		// this screen instead of returning to the previous activity.
		myIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activities.ActivityDashboard"));
		startActivity(myIntent);

		finish();
	}

}
