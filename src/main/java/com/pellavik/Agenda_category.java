/*
 * Shows a list of agenda events fetched from a server, grouped under header rows, and opens a
 * detail screen for the tapped event. onCreateView builds a comma-separated group list from the
 * "login1" preferences, puts it in the request URL and hands a parse task to getURLData. The parse
 * task resets the shared lists in onPreExecute, fills them in doInBackground through the adapter's
 * addItem and addSeparatorItem, and in onPostExecute attaches the adapter and the click handler.
 * The adapter reads those same lists by position and highlights a row when it matches the event
 * stored under "key_name" in the "Calender" preferences.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.pellavik.Utils.Global;
import com.pellavik.Utils.getURLData;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agenda_category extends Fragment {
	private ListView _listView;
	View rootView = null;
	private DirectoryCustomAdapter mAdapter;
	/**
	 * mTitle, mDate, arraydetail, category_img and link are parallel lists: index i in each
	 * describes list row i, so every add must touch all five or later rows shift out of step.
	 */
	private ArrayList<String> mTitle;
	private ArrayList<String> mDate;
	private TextView _textView_notbar;
    private ArrayList<String> arraydetail;
	private LayoutInflater mInflater;
	/**
	 * Hold the row indexes of header rows; getItemViewType reads only mSeparatorsSet, and the
	 * other four get the same indexes because all five lists grow together.
	 */
	private TreeSet<Integer> mSeparatorsSet;
	private TreeSet<Integer> mSeparatorsSet1;
	private TreeSet<Integer> mSeparatorsSet3;
	private TreeSet<Integer> mSeparatorsSet4;
	private TreeSet<Integer> mSeparatorsSet5;
	String directory_category, directory_CategoryLink;
	/**
	 * category_date and category_Ldate collect each event date split at its last slash, e.g.
	 * "12/05/2016" gives "12/05" and "2016".
	 */
	ArrayList<String> category_c,category_detail,category_date,category_Ldate;
	ArrayList<String> Array_date, category_img, link;
	/**
	 * Shared by every getView call; each call resets it and points it at the holder of the row
	 * being built.
	 */
	ViewHolder holder;
	/**
	 * Scratch values overwritten for each JSON entry in doInBackground.
	 */
	String title, date, news_text,image_path;

	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	/**
	 * Two view types, so ListView recycles item rows and header rows in separate pools and never
	 * hands a header view to an item position.
	 */
	private final static int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	public Agenda_category() {
	}

	/**
	 * Gets each event's image path; onPreExecute does not recreate it, so a repeated load appends
	 * to it.
	 */
	ArrayList<String> image= new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_acitivitias_, container,
				false);
		
		mAdapter = new DirectoryCustomAdapter();
		_listView = (ListView) rootView.findViewById(R.id.actividies_list);
                FontTextView_Bold textView_Bold =(FontTextView_Bold)rootView.findViewById(R.id.textView3);
                textView_Bold.setText("Agenda");
               ImageView Image =(ImageView)rootView.findViewById(R.id.imageView2);
                Image.setImageResource(R.drawable.agenda_white);
 
                SharedPreferences shead = getActivity().getSharedPreferences("login1",
                Context.MODE_PRIVATE);
                 
        //get data from sharepreference
                
                 // here get the array value //
               
                 int id_size= shead.getInt("id_size", 0);
                 // groupid_size sets how many ids the loop reads, while id_size only decides which
                 // pass leaves off the comma.
                 int groupid_size = shead.getInt("groupid_size", 0);
                  // comma separated list of the stored group ids
                  String grupadded="0";
                 // Builds the group parameter; "0" marks an empty result, so the first name
                 // replaces it instead of being appended. With groupid_size 3, id_size 3 and names
                 // a, b, c the passes give "a,", "a,b," and "a,b,c". With groupid_size 0 the loop
                 // never runs and the query sends "0".
                 for(int id_size_count=0;id_size_count<groupid_size;id_size_count++)
                 {
                        String groupname = shead.getString("groupid" + id_size_count,"");

                        System.out.println(id_size_count);
                        System.out.println(id_size);
                    if(id_size_count==id_size-1)
                    {                     
                        if(grupadded.equals("0"))
                        {
                            grupadded=groupname;
                        }
                        else
                        {
                         grupadded=grupadded+groupname;
                        }
                      
                    }
                    else{
                        
                          if(grupadded.equals("0"))
                            {
                                grupadded=groupname+",";
                            }
                            else
                            {
                            grupadded=grupadded+groupname+",";
                            }                            
                    }
                    
                  
                }
                    System.out.println(grupadded);
                    
                           // The group list goes into the query string as it is, without URL
                           // encoding.
                           String url="http://api.example/adminpannel/getallevents.php?group="+grupadded;
                    
                    
            
		// getURLData downloads in the background and then starts the parse task. When there is
		// no response, the parse task never starts and the list never gets an adapter.
                	AsyncTask<String, Integer, String> execute = new AsyncTask<String, Integer, String>() {

				// Runs on the UI thread after parsing; only here does the list get its adapter, so
				// all rows appear at once as the progress bar is hidden.
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Any exception thrown while wiring the list is swallowed.
					try {
						
						rootView.findViewById(R.id.progressBar).setVisibility(
								View.GONE);
						_listView.setAdapter(mAdapter);
						_listView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {

								// A tap clears the whole "Calender" preferences file when key_name
								// is present, then notifyDataSetChanged redraws so no row keeps
								// the highlight.
								SharedPreferences shheader = getActivity()
										.getSharedPreferences("Calender",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor heditor = shheader.edit();
								if (shheader.contains("key_name")) {
									heditor.clear();
									heditor.commit();
								}
								mAdapter.notifyDataSetChanged();
								
								// The detail screen takes its values from the tapped row's views,
								// including the hidden ones getView fills, rather than from the
								// lists, so they are whatever getView last bound to that row.
								Intent drt=new Intent(getActivity(),CheeseDetailActivity.class);
								drt.putExtra("position", position);

								TextView t=(TextView)arg1.findViewById(R.id.tv_Calendernewzheading);
								TextView dt=(TextView)arg1.findViewById(R.id.tv_CalendernewzDetail1);
								
								String text_t=t.getText().toString();
								TextView calendar_date=(TextView)arg1.findViewById(R.id.invisible_text);
								
								String text_dt=dt.getText().toString();
								TextView category_image=(TextView)arg1.findViewById(R.id.category_image);
							String image=category_image.getText().toString();
							
							TextView link = (TextView)arg1.findViewById(R.id.link);
							String call_link = link.getText().toString();
							
							drt.putExtra("link", call_link);
							drt.putExtra("title", text_t);
							// The date extra comes from the hidden invisible_text view, which
							// holds the full date string such as "12/05/2016".
							drt.putExtra("date", calendar_date.getText().toString());
							drt.putExtra("text_news", text_dt);
								
							// An empty image path is replaced by a fixed placeholder image
							// address.
							if(!image.equals("")){
								drt.putExtra("Image", image);
							}
							else
							{
								drt.putExtra("Image", "http://api.example/adminpannel/images/nophoto.jpg");
							}
							
								startActivity(drt);
								System.out.println(position);
							}
						});

					} catch (Exception e) {
					}
				}

				// Runs before doInBackground, so the lists and separator sets exist before the
				// first add; recreating them here makes each load start from an empty list.
				protected void onPreExecute() {
					super.onPreExecute();
					category_c = new ArrayList<String>();
					category_detail= new ArrayList<String>();
					category_date = new ArrayList<String>();
					category_Ldate= new ArrayList<String>();
				
					Array_date = new ArrayList<String>();
					mTitle = new ArrayList<String>();
					mDate = new ArrayList<String>();
					category_img = new ArrayList<String>();
					link = new ArrayList<String>();
					arraydetail = new ArrayList<String>();
                    mSeparatorsSet = new TreeSet();
                    mSeparatorsSet1 = new TreeSet();
                    mSeparatorsSet3 = new TreeSet();
                    mSeparatorsSet4 = new TreeSet();
                    mSeparatorsSet5 = new TreeSet();
				}

				@Override
				protected String doInBackground(String... arg0) {
					// arg0[0] is the response text that getURLData passes to this task.
					System.out.println("Responce "+arg0[0]);
					try {
						JSONObject responseJsonObject = new JSONObject(arg0[0]);
						
						// Both arrays must be present; if either key is missing getJSONArray
						// throws, the outer catch ends parsing and no rows are added.
						JSONArray agendaJsonArray = responseJsonObject.getJSONArray("agenda");
						JSONArray groupAgendaJsonArray = responseJsonObject.getJSONArray("group_agenda");

						// A header row is added only for a section with at least one entry, so an
						// empty section shows no header.
						if(agendaJsonArray.length()>0)
						{
						directory_category="Agenda";
						
					
				    	 // Header rows store the string "null" as their date and empty detail,
				    	 // image and link.
				    	 mAdapter.addSeparatorItem(directory_category, "null",
				    			 "", "","");
						for (int i = 0; i < agendaJsonArray.length(); i++) {
							try {
								JSONObject jsonObject = agendaJsonArray.getJSONObject(i);
								title = jsonObject.getString("title");
								date = jsonObject.getString("date");
								news_text =jsonObject.getString("text_news");
								// Newlines become <br /> so Html.fromHtml in getView keeps the
								// line breaks; the group section below does not do this.
								news_text = news_text.replace("\n", "<br />");
								image_path= jsonObject.getString("image");
								
								// Splits at the last slash: "12/05/2016" gives "12/05" and "2016".
								// A date with no slash makes substring throw
								// StringIndexOutOfBoundsException, which the inner catch does not
								// take, so the outer catch stops the whole parse.
								String category_name  = date.substring(0,date.lastIndexOf("/"));
								
								String category_lastDate = date.substring(date.lastIndexOf("/")+1,date.length());
								

								Log.e("PERSON NAME==>>", title);
								Log.e("PERSON PHONE NUMBER==>>", date);
								Log.e("PERSON DETAIL==>>", news_text);
						        category_date.add(category_name);
						        category_Ldate.add(category_lastDate);
					
							image.add(image_path);
							// A missing event_link throws JSONException here, after the date lists
							// and image were already updated, so the adapter skips this event but
							// those lists keep it.
							mAdapter.addItem(title,
									date,news_text,image_path,jsonObject.getString("event_link"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						}
						
						if(groupAgendaJsonArray.length()>0)
						{
							directory_category="Agenda de Grupo";
							
						
					    	 mAdapter.addSeparatorItem(directory_category, "null",
					    			 "", "","");
					    	 // Each group entry goes through the same steps as in the first
					    	 // section, under its own header.
					    	 for (int i = 0; i < groupAgendaJsonArray.length(); i++) {
									try {
										JSONObject jsonObject = groupAgendaJsonArray.getJSONObject(i);
										title = jsonObject.getString("title");
										date = jsonObject.getString("date");
										news_text =jsonObject.getString("text_news");
										image_path= jsonObject.getString("image");
										
										String category_name  = date.substring(0,date.lastIndexOf("/"));
										
										String category_lastDate = date.substring(date.lastIndexOf("/")+1,date.length());
										

										Log.e("PERSON NAME==>>", title);
										Log.e("PERSON PHONE NUMBER==>>", date);
										Log.e("PERSON DETAIL==>>", news_text);
								        category_date.add(category_name);
								        category_Ldate.add(category_lastDate);
							
									image.add(image_path);
									mAdapter.addItem(title,
											date,news_text,image_path,jsonObject.getString("event_link"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
						}
						
					 
					} 
                    catch (Exception e) 
                    {
						e.printStackTrace();
					}

					// The result is unused: the adapter already holds the rows, and onPostExecute
					// does not read its argument.
					return null;
				}
			};

			// getURLData receives the parse task it runs with the downloaded response.
			new getURLData(execute) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A failed download ends the wait with a message.
					if (result == null && getActivity() != null) {
						rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
						Toast.makeText(getActivity(), "No se pudo cargar. Inténtelo de nuevo.", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(url);

		return rootView;
	}

public boolean onTouch(View v, MotionEvent event) {
	return false;
}

	/**
	 * Serves rows from the fragment's parallel lists; it holds no data of its own.
	 */
	private class DirectoryCustomAdapter extends BaseAdapter {

		public DirectoryCustomAdapter() {
			super();
			// Needs an attached activity, which holds because the adapter is built in
			// onCreateView.
			mInflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	
		public void addItem(final String item,final  String item1,final String item2,final String item3, final String item4) {
			mTitle.add(item);
			mDate.add(item1);
			arraydetail.add(item2);
			category_img.add(item3);
			link.add(item4);
		}

		/**
		 * Appends a header row and records its index; size()-1 is the index just added, e.g. the
		 * first header on an empty list lands at 0.
		 */
		public void addSeparatorItem(final String item,final  String item1,final String item2,final  String item3,final  String item4) {
			mTitle.add(item);
			mDate.add(item1);
			arraydetail.add(item2);
			category_img.add(item3);
			link.add(item4);
			
			// save separator position
         
            mSeparatorsSet.add(mTitle.size() - 1);
            mSeparatorsSet1.add(mDate.size() - 1);
            mSeparatorsSet3.add(arraydetail.size() - 1);
            mSeparatorsSet4.add(category_img.size() - 1);
            mSeparatorsSet5.add(link.size() - 1);
		}


		/**
		 * A position is a header only if addSeparatorItem recorded it.
		 */
		public int getItemViewType(int position) {
			int index=0;
			
			if(mSeparatorsSet.contains(position)){
				index=TYPE_SEPARATOR;
			}
			else{
				index=TYPE_ITEM;
			}
			
			return index;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mTitle.size();
		}

		@Override
		public String getItem(int arg0) {
			// For a header this returns the section name.
			return mTitle.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			holder=null;
			int rowType = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView
					+ " type = " + rowType);

			// A new row inflates the layout for its type; a recycled convertView already carries
			// its holder in the tag and has the right type because getViewTypeCount keeps the
			// pools apart.
			if (convertView == null) {
			
				holder = new ViewHolder();
				
				switch (rowType) {
				case TYPE_ITEM:
					row = mInflater.inflate(R.layout.avisos_details_activity, null);
					holder.name = (TextView) row.findViewById(R.id.tv_Calendernewzheading);
					holder.month = (FontTextView) row.findViewById(R.id.tv_CalenderdateMonth);
					holder.link = (TextView) row.findViewById(R.id.link);
					holder.detail = (TextView) row.findViewById(R.id.tv_CalendernewzDetail);
					holder.raw_detail = (TextView) row.findViewById(R.id.tv_CalendernewzDetail1);
					holder.TV_DATE = (FontTextView_Bold) row.findViewById(R.id.tv_date);
					holder.date_text = (TextView) row.findViewById(R.id.date_text);
					holder.image = (TextView) row.findViewById(R.id.category_image);
					holder.date= (TextView) row.findViewById(R.id.invisible_text);
					holder.lin = (LinearLayout) row.findViewById(R.id.ll_main);
					break;
				case TYPE_SEPARATOR:
					row = mInflater.inflate(R.layout.directory_header_list, null);
					holder.name = (TextView) row.findViewById(R.id.Directory_header);
					holder.month = (FontTextView) row.findViewById(R.id.directory_name);
					holder.detail = (TextView) row.findViewById(R.id.tv_Dial);
					  holder.TV_DATE = (FontTextView_Bold) row.findViewById(R.id.tv_date);
					holder.date_text = (TextView) row.findViewById(R.id.date_text);
					holder.lin = (LinearLayout) row.findViewById(R.id.ll_main);
					holder.image = (TextView) row.findViewById(R.id.category_image);
					holder.date= (TextView) row.findViewById(R.id.invisible_text);
					holder.link = (TextView) row.findViewById(R.id.link);
				
					break;
				}
				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
	
			}
			
			try
            {
                     // The setters run in order, and the first exception skips the rest. Separator
                     // rows never set raw_detail, so they stop there.
                     holder.date.setText(mDate.get(position));
                     holder.name.setText(mTitle.get(position));
                     holder.link.setText(link.get(position));
			    holder.name.setTypeface(Global
						.getFont(getActivity()));
                   
			    holder.detail.setText(Html.fromHtml(arraydetail.get(position)));
			    holder.raw_detail.setText(arraydetail.get(position));
			   
			    
			    String calendar_date = mDate.get(position);

			    // For "12/05/2016" the parts are day "12", month "05" parsed to 5, and year
			    // "2016". A date with fewer than three parts throws and skips the highlight and
			    // month label.
			    String[] parse_calendar_date = calendar_date.split("\\/");
				String calendar_month = parse_calendar_date[1];
				String calendar_day = parse_calendar_date[0];
				int month = Integer.parseInt(calendar_month);
				
				holder.TV_DATE.setText(calendar_day);
				
			// Builds the highlight key from title and date, e.g. "Feria(12/05/2016)", to compare
			// with the stored key_name value.
			String current_month = mTitle.get(position)+"("+parse_calendar_date[0]+"/"+parse_calendar_date[1]+"/"+parse_calendar_date[2]+")";
				
			    SharedPreferences sharedPreferences_book = parent.getContext().getSharedPreferences("Calender", Context.MODE_PRIVATE);
				SharedPreferences.Editor heditor_book = sharedPreferences_book.edit();
				if (sharedPreferences_book.contains("key_name")) {
					String book_text = sharedPreferences_book.getString("key_name",
							null);
					if (book_text.equals(current_month)) {
						// A matching row gets the highlight colour; every other path sets white,
						// so a recycled row never keeps an old highlight.
						holder.lin.setBackgroundColor(Color.parseColor("#FF737F"));
					}
					else
					{
					  holder.lin.setBackgroundColor(Color.WHITE);
					}
				}
				else
				{
					holder.lin.setBackgroundColor(Color.WHITE);
					
				}
				
				System.out.println("Week "+month);
	            
            // Maps months 1 to 12 to Spanish three-letter abbreviations; any other number leaves
            // the label as it was, so a recycled row keeps its old text.
            switch (month) {
            case 1:	                 
                     holder.month.setText("ENE");
                     break;
            case 2:
            	  holder.month.setText("FEB");
                break;
            case 3:
            	  holder.month.setText("MAR");
                break;
            case 4:
            	  holder.month.setText("ABR");
                break;
            case 5:
            	  holder.month.setText("MAY");
                break;
            case 6:
            	  holder.month.setText("JUN");
                break;
            case 7:
            	  holder.month.setText("JUL");
                break;
            case 8:
            	  holder.month.setText("AGO");
                break;
            case 9:
            	  holder.month.setText("SEP");
                break;
            case 10:
            	  holder.month.setText("OCT");
                break;
            case 11:
            	  holder.month.setText("NOV");
                break;
            case 12:
            	  holder.month.setText("DIC");
                break;
           
            }

            }
			catch(Exception err)
            {
            }
			 
                  try
            {
		    // Sits outside the first try so the hidden image path is set even when date parsing
		    // failed; an index out of range leaves it empty.
		    holder.image.setText(category_img.get(position));
            }catch(Exception err)
            {
               holder.image.setText("");
            }
			// The month typeface is set on every row, outside both try blocks.
			holder.month.setTypeface(Global
						.getFont(getActivity()));
			
			return row;
		}

	}
	
	
	/**
	 * Header rows leave raw_detail unset, so it is null for them.
	 */
	public static class ViewHolder {
		public TextView name;
		/**
		 * Its background shows the highlight colour or white.
		 */
		LinearLayout lin;
		FontTextView month;
                /**
                 * Shows the day of the month.
                 */
                FontTextView_Bold TV_DATE;
		public TextView detail,raw_detail;
		public TextView date_text;
                /**
                 * Hidden views that carry the image path, full date and link for the click
                 * handler.
                 */
                public TextView image,date,link;

		
	}
}
