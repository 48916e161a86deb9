package com.raltetra.frag;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltetra.advancedenglish.R;
import com.raltetra.engamharicdictionary.Oxapp;
import com.raltetra.engamharicdictionary.WordEntry;

public class DetailsFrag extends Fragment {
	private String headword="";
	private ProgressBar loadingBar;
	TextView keywordView;
	WebView webView;
	WordEntry currentWord;
	ImageButton speakButton;
	ImageButton favButton;

	TextToSpeech tts;
	/**
	 * QUEUE_FLUSH drops any speech still queued, so each tap replaces the previous utterance.
	 */
	private void speak(final String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	
	public DetailsFrag() {
		Color.rgb(34, 60, 150);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}
	@Override
    public void onStart(){
    	super.onStart();
    	// Each start re-reads the current word and adds it to the recents list; a failure there is
    	// caught and printed so the word is still shown.
    	currentWord = Oxapp.getInstance().getCurrentWord();
    	try {
			System.err.println("Rececccc"+ Oxapp.getInstance().getRecents().add(currentWord));
		} catch (final Exception e1) {
			e1.printStackTrace();
		}				
		// When extras are present, their string array is handed to showWord, but showWord does not
		// read its argument and always renders Oxapp's current word.
		Bundle data=getActivity().getIntent().getExtras();
		if(data!=null){
			final String[] currentWord=data.getStringArray("currentWord");
			showWord(currentWord);
		}else{
			showWord(Oxapp.getInstance().getWordArgs());
		}

    }
    
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	 // Refreshes the view when message 3628 arrives
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(final Message msg) {
            if (msg.what == 3628) {
            	refresh();
            }
        }
    };
    
    public void refresh(){
    }   
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Drops any pending refresh message so the handler does not act on a destroyed fragment.
    	handler.removeMessages(3628);
    }

    public void updateFavIcon(){
    	if(currentWord==null)return;
    	// A null flag counts as not favorite; any value of 1 or more shows the selected star.
    	if(currentWord.favorite!=null &&  currentWord.favorite>=1){
    		this.favButton.setImageResource(R.drawable.ic_star_selected);
    	}else{
    		this.favButton.setImageResource(R.drawable.ic_star_unselected);
    	}
    }
    
    /**
     * Flips the flag between 0 and 1, with null treated as 0, updates the star at once, then
     * stores the word in Oxapp and persists the flag through updateFavorite.
     */
    protected void toggleFavorite() {
       	if(currentWord==null)return;
        if(currentWord.favorite!=null &&  currentWord.favorite>=1){
        	   currentWord.favorite=0;
        	   this.favButton.setImageResource(R.drawable.ic_star_unselected);
       	}else{
			currentWord.favorite = 1;
			this.favButton.setImageResource(R.drawable.ic_star_selected);
       	}
        Oxapp.getInstance().setCurrentWord(currentWord);
 		Oxapp.getInstance().updateFavorite(currentWord);  	
	}
    /** called to show the fragment user interface. */
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.details_layout, container, false);
	}
	
	/** called right after the widgets are ready to use */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity's hierarchy, which holds the layout inflated in
		// onCreateView by the time this runs.
		keywordView=(TextView)getActivity().findViewById(R.id.detailkwTV);
		final LinearLayout adLL= (LinearLayout)getActivity().findViewById(R.id.dt_adsContainer);
		speakButton=(ImageButton)getActivity().findViewById(R.id.detailSpeakBtn);
		favButton=(ImageButton)getActivity().findViewById(R.id.fav_details_btn);
		final LinearLayout container=(LinearLayout)getActivity().findViewById(R.id.conatnerLL);
	    tts = Oxapp.getInstance().getTextToSpeech();
		loadingBar=(ProgressBar)getActivity().findViewById(R.id.loadingPBar);
		webView=(WebView)getActivity().findViewById(R.id.webView22);
		final WebSettings sett=webView.getSettings();
		sett.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	             if (url.startsWith("aed://")){
	            	 final String word=url.replace("aed://","");
	                 Log.w("AED","see also word:=== "+word);
	            	 final WordEntry w=queryWord(word);
	            	 if(w!=null){
	            		 Oxapp.getInstance().setCurrentWord(w);
	            		 showWord(null);
	            	 }
	             }else{
	            	 view.loadUrl(url);
	             }
	             return true;
	         }
		});
		favButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {			
				toggleFavorite();
			}
		});
		speakButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// headword is set by the background formatter, so it is empty until the first
				// entry is formatted; a one-letter word such as "a" is spoken as "a.".
				if(headword.length()<=1){
					speak(headword+".");
				}else{
					speak(headword);
				}
			}
		});
		currentWord = Oxapp.getInstance().getCurrentWord();
		showWord(null);

	}
	
	public void showWord(final String[] myList){
			    	// Reading the word from Oxapp here is what lets the link handler switch words
			    	// just by calling setCurrentWord first.
			    	currentWord = Oxapp.getInstance().getCurrentWord();
			    	if(currentWord==null)return;
			    	keywordView.setText(currentWord.keyword);
			    	updateFavIcon();
			    	final WordFormatTask w = new WordFormatTask();
			    	w.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,currentWord);	    
	} 
				private class WordFormatTask extends AsyncTask<WordEntry, Void, String>{
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingBar.setVisibility(View.VISIBLE);
					}
					@Override
					protected String doInBackground(final WordEntry... args) {
						// The definition is a "|"-separated list whose segment prefix picks the
						// style: "*" for headings, "=" for senses with "*"-separated examples,
						// "->" for cross-references and "+" for bullets.
						final String HIGHLIGHTCOLOR="#0060bb";
						final WordEntry w=args[0];
						if(w==null) {
							Log.d("DetailsFragment", "null word");
							return "<div>" + "Ooops! Error" + "</div>";
						}
					   final String data=w.definition;
					   final String kw=w.keyword;
					   // Written on the worker thread and read by the speak button on the main
					   // thread.
					   headword=kw.replace("amp;","");
					   final String[] wordDef=data.split("\\|");
					   String type="";
					   // type is the first starred segment longer than "*", stripped of stars; if
					   // there is none it stays "", and since every string starts with "", every
					   // later starred key without "->" takes the grey style.
					   for (final String p : wordDef) {
						if(p.startsWith("*") && p.length()>1){
							type=p.replace("*","").replace("->","see: ");
							break;
						}
					   }
					   String[] allElements= null;
						// Without any "=" the entry's leading "keyword#|*|*" is removed, and if a
						// "#" remains only the text between the first and second "#" is kept
						// before splitting.
						if(!data.contains("=")){
							String cleaned=data.replace(kw + "#|*|*","");
							if(cleaned.contains("#")){
								cleaned=cleaned.split("#")[1];
							}
							allElements=cleaned.split("\\|");
						}else{
							allElements=data.split("\\|");
						}
						final int elemLen=allElements.length;
							StringBuilder sb = new StringBuilder();
							StringBuilder finalSb = new StringBuilder();
							sb.append("<div>"); //begin div
							for(int m=0;m<elemLen;m++){
								String key=null;
								final String element=allElements[m];
								if(element.startsWith("*")){   //has format *name * pos etc									                             	
										if(element.length()>1){
											final String single="<div style=\"color: #888888 \" ><font face='serif'><small>";
											key=element;
											key=key.replace("*", "");
											// For "*->run fast" the link target is "run", the text
											// after "->" up to the first space.
											if(key.contains("->")){
												String s;
							                    final String[] strArr = key.split("->");

					                            int len = strArr.length;
					                            if(len>1){
					                                    s=strArr[1].split(" ")[0];
					                            }else{
					                                    s="";
					                            }
					                           key= key.replace("->", "");
					                           final String out="<a href=\"aed://"+s+"\">" +s +"</a><br />";
											   finalSb.append("see also: "+out);
										    }else if(key.startsWith(type)){
											   finalSb.append(single+key+"</small></font></div><br/>");
				 					  	    }else if(key.startsWith("HELP NOTE")){
				 					  	    	finalSb.append("<div style=\"background-color: #fdfdac; padding=5px; \" ><i>"+key.replace("HELP NOTE", "&#128161;<b>HELP NOTE:</b>") 
				 					  	    			+"</i></div><br>");
				 					  	    }else if(key.startsWith("IDIOMS")){
				 					  	    	finalSb.append("<div style=\"background-color: #e1ff9a; padding:3px \" ><b>"+key+"</b></div>");

												
					 					  	   }
										    else{
					 				    	   final String double_="<div style=\"background-color: #fbddba; padding:3px \" >";
					 				    	   finalSb.append(double_+"<font face='normal'><i><b>"+key+"</b></i></font></div>");
					 					   	}
									}
								}else if(element.startsWith("=")){
									// "==" is replaced before the single "=" so that "==big"
									// becomes "[synonym]big" and not two arrows; "=/=" becomes
									// "[opposite]".
									String start=element.replace("==", "[synonym]").replace("=/=", "[opposite]").replace("=", "&#10149;");

									// For "=run*he runs*she ran" the first part "&#10149;run"
									// becomes the blue heading and the other two parts become
									// bullets.
									final String[] parts=start.split("[*]");
									if(start.contains("HELP NOTE")){
										finalSb.append("<div style=\"background-color: #fdfdac; padding=5px; \""+"><i>"+start.replace("&#10149;", "").replace("HELP NOTE", "&#128161;<b>HELP NOTE:</b>") +"</i></div><br/>");
									}else{
										finalSb.append("<font color='"+HIGHLIGHTCOLOR+"' face='normal'><b><small>"+parts[0]+"<br/>"+"</b></font></small><br />");
									for(int m2=1;m2<parts.length;m2++){
									     	   final String bullet="<font face='serif'>&#8226;";							    	  
									   finalSb.append("<i><small>"+bullet+parts[m2]+"</font></i></small><br />");
									       }		  
									}
								}else if(element.startsWith("->")){
									final String out=element.replace("->", "");
									final String text="<a href=\"aed://"+out+"\">" +out +"</a><br />";
									finalSb.append("see also: "+text);
								}else if(element.startsWith("+")){
									if(element.contains("HELP NOTE")){
										finalSb.append("<div style=\"background-color: #fdfdac; padding=5px; \" ><i>"+element.replace("+", "").replace("HELP NOTE", "&#128161;<b>HELP NOTE:</b>") 
												+"</i></div><br/>");
										
									}else {
										String bullet="<font face='serif'>";
										// Every "+" in the segment, not only the leading one,
										// becomes a bullet mark.
										bullet+=element.replace("+", "&#8226; ");
										finalSb.append("<i><small>"+bullet+"</font></i></small><br />");

									}
								}
						   }							
							sb.append(finalSb);
							sb.append("</div>"); //end div	
							return  sb.toString();
					}
					@Override
					protected void onPostExecute(final String result) {
						// Runs on the main thread after formatting, so touching the WebView and
						// the progress bar here is allowed.
						webView.loadData(result, "text/html","utf8");
				    	loadingBar.setVisibility(View.GONE);
					}
				}

	protected WordEntry queryWord(final String key){
		WordEntry wordEntry=null;
		// LIKE with a bound parameter matches the key as given, and in SQLite it ignores ASCII
		// case, so "Run" finds "run"; only the first matching row is used.
		final Cursor c= Oxapp.getInstance().getDatabase().rawQuery("SELECT * FROM "+AppConstants.dictTable+" WHERE KeyWord LIKE ?", new String[]{key});
		if((c!=null) && (c.getCount()!=0)){
			c.moveToFirst();
			wordEntry=new WordEntry();
			// Columns are read by position: id, keyword, definition, favorite flag; null is
			// returned when no row matches.
			wordEntry.id=c.getInt(0); // Id
			wordEntry.keyword=c.getString(1);  // KeyWord 1
			wordEntry.definition=c.getString(2); // KeyValue 2
			wordEntry.favorite=c.getInt(3);                 // favourite flag 3

		}
		return wordEntry;
	}

}
