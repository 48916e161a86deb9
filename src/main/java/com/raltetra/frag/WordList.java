/*
 * Shows dictionary entries from the app's SQLite database in a RecyclerView under three tabs,
 * coded 180 for keyword search, 191 for favorites and 202 for history. Each edit of the search
 * field, and each tab change, starts a SearchTask that runs queryWords off the UI thread and hands
 * the fresh list to showTopResults. Scrolling near the end of a list of at least 100 rows starts a
 * LoadMoreTask that runs fetchPage from the last row's key and passes the result to showResults.
 * tabType, items, loading, endReached, skippedCount and firstItemIndex are shared between those
 * tasks and the UI callbacks. onCreateView must build the adapter before onActivityCreated wires
 * the activity's views and runs the first search, and the host activity must implement
 * OnWordSelectedListener.
 */
package com.raltetra.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.advancedenglish.R;
import com.raltetra.engamharicdictionary.Oxapp;
import com.raltetra.engamharicdictionary.WordEntry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TextWatcher so it can be attached to the activity's search field in
 * onActivityCreated, and implements the list callbacks so it can be passed as the adapter's click
 * listener.
 */
public class WordList extends Fragment implements TextWatcher,AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
    private DictionaryAdapter adapter;
    private EditText searchEditText;
    private Button searchButton;
    private Button favoriteButton;
    private Button historyButton;
    private RecyclerView recyclerView;
    /**
     * A value of 0 matches typed text against the KeyWord column, and anything else matches the
     * Defnition column; with 1, onTextChanged first passes the text through encodeQuery.
     */
    private int searchMode;
    private FloatingActionButton fabButton;
	private View progressBar;
    /**
     * Adapter position to scroll to after a page loads. It is set by the scroll handlers and
     * shifted by skippedCount in showResults.
     */
    private int firstItemIndex = 0;
    /**
     * Number of leading rows that fetchPage dropped from the old list, so that showResults can
     * keep the same entry in view.
     */
    private int skippedCount=0;
    /**
     * Prevents overlapping LoadMoreTasks and also blocks startSearch. It is set before a page load
     * starts and cleared in LoadMoreTask.onPostExecute.
     */
    private boolean loading=false;
    /**
     * Stops further page loads on the favorites and history tabs. The search tab ignores it.
     */
    private boolean endReached=false;

    /**
     * Frame obtained from Oxapp whose first child is cast to VirtualKeyboard and pointed at the
     * search field.
     */
    FrameLayout overlayContainer;
    /**
     * The list now shown. fetchPage copies it as the base for the next page, so it must be
     * non-null before any load.
     */
    ArrayList<WordEntry> items;

    /**
     * Saved to and restored from the instance state under the key "position".
     */
    String position = "a";
    /**
     * Host activity, cast in onAttach.
     */
    OnWordSelectedListener listener;
    private EditText searchTarget;
    // 180 = search, 191 = favorites, 202 = history
    private int tabType = 180;
    /**
     * Last text typed. startSearch and selectTab rerun it, so switching tabs or resuming keeps the
     * same query.
     */
    private String query = "";
    private SearchTask lastSearch; // only the latest search shows its results

    /**
     * Bundle key under which tabType survives recreation.
     */
    private String loadTypeKey = "saved_load_type";

    /**
     * Runs on the main thread. Code 919 reloads the current tab, and codes 102 and 1293 go to the
     * delayed hooks. Code 102 is posted one second after onActivityCreated.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 102:
                    onDelayedLoad();
                    break;
                case 919:
                    reloadTab();
                    break;
                case 1293:
                    onDelayedRefresh();
                    break;

            }
        }
    };

    private void onDelayedRefresh() {


    }

    private void onDelayedLoad() {

    }

    /**
     * Drops every queued message so that no reload fires after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeMessages(102);
        handler.removeMessages(919);
        handler.removeMessages(1293);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the delayed-load message is cancelled here; a queued reload (919) can still run
        // while the fragment is paused.
        handler.removeMessages(102);
        super.onPause();
    }

    @Override
    public void onStop() {
        handler.removeMessages(102);
        handler.removeMessages(919);
        handler.removeMessages(1293);

        super.onStop();
    }

    /**
     * Reruns the search when the list came back empty. The adapter is null until onCreateView, and
     * then nothing runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adapter!=null && adapter.getItemCount()==0){
            startSearch();
        }
        onDelayedLoad();
     }

    @Override
    public void onStart() {


        super.onStart();
    }

    /**
     * Does nothing while a page load is in flight. It sends the raw query even when searchMode is
     * 1, unlike onTextChanged.
     */
    public void startSearch() {
        if(!loading) {
            new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,query);
        }
    }

    /**
     * Setting the text to empty fires onTextChanged, which switches to the search tab and searches
     * with an empty string. queryWords turns that into "a" when searchMode is 0.
     */
    protected void clearSearch() {
        this.searchEditText.requestFocus();
        this.searchEditText.setText("");
    }


    /**
     * Repeats the current tab's query from the top, through selectTab.
     */
    public void reloadTab() {
        selectTab(tabType);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
		// Stores the chosen entry in app-wide state before notifying the host. The listener
		// receives null, so the entry reaches it only through what setCurrentWord stores.
		Oxapp.getInstance().setCurrentWord( adapter.getEntry(pos));
		adapter.setSelectedPosition(pos);
		if(listener!=null){
	                listener.onArticleSelected(null);
		}
    }

  
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
    		int pos, long id) {
    	
    	
    // Only history rows offer a menu. Returning false on the other tabs leaves the long click
    // unconsumed.
    if(tabType==202){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		

		// This local adapter shadows the field. Option index 0 deletes the pressed row and index 1
		// clears all history; the list is not reloaded here afterwards.
		DefinitionAdapter adapter =new DefinitionAdapter(getActivity(), new String[] {"Delete","Delete all history"}, null) ;

		// Captured as final so the dialog callback can use it after this method returns.
		final WordEntry entry = (WordEntry) parent.getAdapter().getItem(pos);

		dialog.setAdapter(adapter , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(which==0)
				deleteHistory(entry,false);
				else
				if(which==1)
					deleteHistory(entry,true);
			}
		});
		dialog.create().show();
		return true;
	}
	return false;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
   		
   		// Paging starts only once 100 or more rows are shown. The first search returns at most 100
   		// rows, so a shorter result has nothing more to load.
   		if(adapter!=null && adapter.getItemCount()<100)
   			return;
   		// Fires when the last row is visible, the list is longer than the screen and no load is
   		// running.
   		if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=visibleItemCount && !loading)
   		{
            // The search tab pages on regardless of endReached, because fetchPage resets
            // endReached only in the search branch.
            if(tabType == 180 ){
                loading = true;
                // Aims at the middle of the visible rows, rounding up. For example, first 90 and
                // 11 visible gives 90 + 5 + 1 = 96.
                firstItemIndex = firstVisibleItem+visibleItemCount/2 + (visibleItemCount%2  > 0? 1:0);
                Log.d("LoadMore:","firstitem index "+firstItemIndex);
			WordEntry entry = (WordEntry)view.getAdapter().getItem(totalItemCount-1);
			// The last entry's id is the paging key, and fetchPage continues with ids above it.
			new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.id + "");
            }else
            if(endReached)
                return;

            else {
                loading = true;
                firstItemIndex = firstVisibleItem + visibleItemCount / 2 + (visibleItemCount % 2 > 0 ? 1 : 0);
                Log.d("LoadMore:", "firstitem index " + firstItemIndex);
                WordEntry entry = (WordEntry) view.getAdapter().getItem(totalItemCount - 1);
                // History pages are keyed by historyId and run newest first. The other tabs use
                // the dictionary id.
                if(tabType == 202)
                    new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.historyId + "");
                else
                    new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.id + "");

            }

   		}
 	
   }

    @Override
    public void onTextChanged(CharSequence query, int start, int before, int count) {
        // The parameter shadows the field, so this copies the new text into the field.
        this.query = query.toString();
        // Any edit forces the search tab, even if favorites or history was open.
        tabType = 180;
        highlightTab(R.id.btn_search_tab);
        // Each keystroke starts a new task. Only the last one to start shows its results, because
        // of the lastSearch check.
        if(searchMode != 1)
            new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,query.toString());
        else
            new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,encodeQuery(query.toString()));
    }
    /**
     * Reloads the list for the clicked tab first, then restyles the three buttons.
     */
    private void onTabClicked(View view) {

        switch (view.getId()){

            case R.id.btn_search_tab:
                selectTab(180);
                highlightTab(R.id.btn_search_tab);
                break;
            case R.id.btn_favorite_tab:
                selectTab(191);
                highlightTab(R.id.btn_favorite_tab);
                break;
            case R.id.btn_history_tab:
                selectTab(202);
                highlightTab(R.id.btn_history_tab);
                break;
            default:
                break;
        }



    }

    /**
     * Buttons are looked up in the activity, not in this fragment's view. The matching button gets
     * the selected drawable and the other two get the plain one.
     */
    private void highlightTab(int viewId) {
        int[] viewIds = new int[]{R.id.btn_favorite_tab,R.id.btn_history_tab,R.id.btn_search_tab};
        for(int id:viewIds){
            if(id==viewId)
                getActivity().findViewById(id).setBackgroundResource(R.drawable.roundede_nave_button_selected);
            else
                getActivity().findViewById(id).setBackgroundResource(R.drawable.roundede_nave_button);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on a LoadMoreTask worker thread and returns a sliding window over the rows. It copies
     * items, fetches up to 50 rows past lastId, then drops as many leading rows as it fetched. For
     * example, with 100 rows shown and 50 fetched, it removes 50, sets skippedCount to 50 and
     * appends 50, giving 100 rows again.
     */
    public ArrayList<WordEntry> fetchPage(int lastId) {
        Cursor cursor;

        ArrayList<WordEntry> list = new ArrayList<WordEntry>();
        list.addAll(items);
        // The favorites page is the ids above lastId with the favorite column equal to 1. The
        // LIMIT is carried inside the selection string.
        if( tabType == 191){

            cursor = Oxapp.getInstance().getDatabase().query(AppConstants.dictTable,null
                    ,"_id > ? AND "+AppConstants.favoriteColumn+" = ? LIMIT 50", new String[] {  lastId+"","1" }, null, null, null);

            // Reset per call so that an end-of-data result does not shift the scroll.
            skippedCount = 0;

            // When the cursor holds at least as many rows as the list, the method marks the end
            // and returns the unchanged copy at the bottom.
            if(cursor == null  || list.size() <= cursor.getCount()){
                endReached = true;

            }
            else
            {
                // Removes one leading row per fetched row. Because the list is longer than the
                // count here, the list keeps its length.
                for(int i=0;i<cursor.getCount();i++){
                    try {
                        list.remove(0);
                        skippedCount++;
                    }
                    catch (IndexOutOfBoundsException e){
                        break;
                    }
                }
                while (cursor.moveToNext()) {
                    WordEntry item = new WordEntry();
                    // With a null projection, columns are read by position: id, keyword,
                    // definition, favorite.
                    item.id = cursor.getInt(0);
                    item.keyword = cursor.getString(1);
                    item.definition = cursor.getString(2);
                    item.favorite = cursor.getInt(3);
                    list.add(item);

                }//while
                cursor.close();
                return list;

            }

        }//if
        else
            if( tabType == 202){

                // History rows below lastId, newest first. Column 0 is the history key and column
                // 1 is the dictionary id.
                cursor = Oxapp.getInstance().getDatabase().rawQuery(
                        "SELECT * FROM "+AppConstants.recentTable+
                                " Where _id < ? ORDER BY _id DESC Limit 50", new String[] {  lastId+"" });

                skippedCount = 0;

                if(cursor == null  || list.size() <= cursor.getCount()){
                    endReached = true;

                }
                else
                {
                    // The loop body is empty, so unlike the other tabs the history list keeps its
                    // earlier rows. It grows by each page and skippedCount stays 0.
                    for(int i=0;i<cursor.getCount();i++){
                        try {
                           //keep this data
                        }
                        catch (IndexOutOfBoundsException e){
                            break;
                        }
                    }
                    while (cursor.moveToNext()) {
                        WordEntry item = new WordEntry();
                        item.historyId= cursor.getInt(0);
                        item.id = cursor.getInt(1);
                        item.keyword = cursor.getString(2);
                        item.definition = cursor.getString(3);
                        item.favorite = cursor.getInt(4);
                        list.add(item);

                    }//while
                    cursor.close();
                    return list;

                }






            }
            else {
                {
                    // The search tab continues in id order from lastId. The selection has no
                    // keyword condition.
                    cursor = Oxapp.getInstance().getDatabase().query(AppConstants.dictTable, null, "_id>? LIMIT 50", new String[]{lastId + ""}, null, null, null);

                }


                skippedCount = 0;

                if( cursor == null || list.size() <= cursor.getCount()){
                    endReached = true;

                }
                else
                {
                    // Only this branch clears endReached. Favorites and history clear it only when
                    // queryWords reloads them.
                    endReached = false;
                    for(int i=0;i<cursor.getCount();i++){
                        try {
                                list.remove(0);
                            skippedCount++;
                        }
                        catch (IndexOutOfBoundsException e){
                            break;
                        }
                    }

                while (cursor.moveToNext()) {
                    WordEntry item = new WordEntry();
                    item.id = cursor.getInt(0);
                    item.keyword = cursor.getString(1);
                    item.definition = cursor.getString(2);
                    item.favorite = cursor.getInt(3);
                    list.add(item);

                }//while
                cursor.close();
                return list;
            }
          }
       // Reached only after endReached was set. The unchanged copy of items is returned, so
       // showResults redraws the same rows.
       return list;
    }

    /**
     * Requires the adapter from onCreateView. The floating button is shown only on the history
     * tab, and the list reloads with the current query.
     */
    public void selectTab(int newTabType) {

        tabType = newTabType;
        adapter.setMode(tabType);
        if(tabType == 202 && fabButton!=null){
            fabButton.show();
        }
        else
            if(fabButton!=null) {
                fabButton.hide();
            }

        new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,query);

    }

    public void setupAdapter(RecyclerView listView)
    {
       // Starts empty; the first SearchTask fills it through showTopResults.
       adapter=new DictionaryAdapter(getActivity(), new ArrayList<WordEntry>());
	adapter.setItemClickListener(this);
        adapter.setMode(tabType);
	listView.setAdapter(adapter);
        
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
	    // Restored in onCreateView before the view is inflated.
	    outstate.putString("position", position);
        outstate.putInt(loadTypeKey,tabType);
        super.onSaveInstanceState(outstate);
        
       // Stores a reference to this fragment under "wordlist" so the host can fetch it with
       // getFragment after recreation.
       getFragmentManager().putFragment(outstate, "wordlist", this);

    }

    /**
     * The parameter is the last row's key as a string, parsed back to an int before fetchPage
     * runs.
     */
    protected class LoadMoreTask extends AsyncTask<String, Void,  ArrayList<WordEntry> >{

        @Override
        protected ArrayList<WordEntry> doInBackground(String... params) {
            int lastId = Integer.parseInt(params[0]);
            return   WordList.this.fetchPage(lastId);
        }

        @Override
        protected void onPreExecute() {

            // Also set by the scroll handler before execute; setting it here covers any other
            // caller.
            WordList.this.loading = true;
        }

        @Override
        protected void onPostExecute( ArrayList<WordEntry> result) {

            // Replaces items with the new window before loading clears, so the next page builds on
            // it.
            WordList.this.showResults(result);
            WordList.this.loading = false;
        }

    }

    /**
     * The parameter is the query text, either raw or encoded.
     */
    protected class SearchTask extends AsyncTask<String, Void,  ArrayList<WordEntry> >{

        @Override
        protected ArrayList<WordEntry> doInBackground(String... params) {
            String nextLetter = params[0];
            return   WordList.this.queryWords(nextLetter);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread when the task starts, so the most recently started task always
            // wins.
            WordList.this.lastSearch = this;
            if( WordList.this.progressBar!=null)
                WordList.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute( ArrayList<WordEntry> result) {
            // Stale tasks return before hiding the progress bar, so it stays visible until the
            // latest search finishes.
            if( WordList.this.lastSearch != this)
                return;
            if( WordList.this.progressBar!=null)
                WordList.this.progressBar.setVisibility(View.GONE);
            WordList.this.showTopResults(result);
        }

    }
    /**
     * Turns each character into its index in the app alphabet, joined by commas. With an alphabet
     * of ["a","b","c"], "cab" gives "2,0,1". An unknown character adds nothing but still gets its
     * comma, so "cxa" gives "2,,0".
     */
    public static String encodeQuery(String query){
        StringBuilder results = new StringBuilder();
        String[] alphabetArray = Oxapp.getInstance().getAlphabet();
        List<String > alphabets = Arrays.asList(alphabetArray );
        for(int i=0;i<query.length();i++){
            // Works on single UTF-16 units, so a character outside the basic plane is looked up as
            // two halves.
            int index = alphabets.indexOf(query.substring(i,i+1));
            if(index>=0) {
                results.append(index);

            }

               if(i<query.length()-1)
                   results.append(",");




        }
        return  results.toString();


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        // Restores the tab before setupAdapter, so the adapter starts in the saved mode.
        if(savedInstanceState!=null) {
            position = savedInstanceState.getString("position");
            tabType = savedInstanceState.getInt(loadTypeKey);
        }
        View view = inflater.inflate(R.layout.include_list_viewpager, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.wordListTV);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // RecyclerView counterpart of onScroll, with the same rules for when to load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(adapter!=null && adapter.getItemCount()<100)
                    return;

                int firstVisibleItem= linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem= linearLayoutManager.findLastVisibleItemPosition();
                // This is one less than the number of rows on screen. For example, first 90 and
                // last 99 gives 9.
                int visibleItemCount=lastVisibleItem-firstVisibleItem;

                // Fires when the last visible row is within two of the end. For example, with 100
                // rows, position 98 triggers a load.
                if(lastVisibleItem >= adapter.getItemCount()-2 && adapter.getItemCount()!=visibleItemCount && !loading)
                {

                    if(tabType == 180 ){
                        loading = true;
                        firstItemIndex = firstVisibleItem+visibleItemCount/2 + (visibleItemCount%2  > 0? 1:0);
                        Log.d("LoadMore:","firstitem index "+firstItemIndex);
                        // The key comes from the adapter's last entry, not from a visible view.
                        WordEntry entry = adapter.getEntry(adapter.getItemCount()-1);
                        new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.id + "");
                    }else
                    if(endReached)
                        return;
                    else {
                        loading = true;
                        firstItemIndex = firstVisibleItem + visibleItemCount / 2 + (visibleItemCount % 2 > 0 ? 1 : 0);
                        Log.d("LoadMore:", "firstitem index " + firstItemIndex);
                        WordEntry entry = adapter.getEntry(adapter.getItemCount()-1);
                        if(tabType == 202)
                            new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.historyId + "");
                        else
                            new LoadMoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.id + "");

                    }

                }
            }
        });
        progressBar = view.findViewById(R.id.progBar);
        // Must run before onActivityCreated, which calls startSearch and later selectTab, both of
        // which need the adapter.
        setupAdapter(recyclerView);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the system soft keyboard hidden for this window.
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // These ids belong to the activity's layout, so the host must contain them or the listener
        // calls below fail.
        searchEditText = (EditText)getActivity().findViewById(R.id.searchET);
        searchEditText.addTextChangedListener(this);
        searchButton = (Button)getActivity().findViewById(R.id.btn_search_tab);
        favoriteButton = (Button)getActivity().findViewById(R.id.btn_favorite_tab);
        historyButton = (Button)getActivity().findViewById(R.id.btn_history_tab);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClicked(view);
            }
        };
        searchButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        // On the first call the frame is fetched and may be null. Later calls reuse it and point
        // the keyboard at the current search field.
        if(overlayContainer==null) {
            overlayContainer = Oxapp.getInstance().getKeyboardFrame();
            if (overlayContainer != null) {

                ((VirtualKeyboard) overlayContainer.getChildAt(0)).setTarget(searchEditText);
            }
        }else {
            ((VirtualKeyboard) overlayContainer.getChildAt(0)).setTarget(searchEditText);
        }
        // Reset before the first search so that fetchPage always has a list to copy.
        items = new ArrayList<WordEntry>();

        TextView titleTv  = (TextView) getActivity().findViewById(R.id.TitleTv);
        // After recreation, the search runs only if the list is empty; on a first start it always
        // runs.
        if(savedInstanceState!=null){

            if(adapter!=null && adapter.getItemCount()==0){
                startSearch();
            }

        }
        else {
            startSearch();

        }

        ImageButton clearBtn = (ImageButton) getActivity().findViewById(R.id.clearIBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
		
            @Override
            public void onClick(View v) {
                clearSearch();
            }
    	});

        fabButton = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fabButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The history is cleared only if the snackbar action is tapped. It then reloads
                // the history tab to show the empty list.
                Snackbar.make(view, "Clear history ?? ", Snackbar.LENGTH_LONG)
                        .setAction("  OK  ", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                deleteHistory(null, true);
                                selectTab(202);
                            }
                        })
                        .show();

            }
        });

        // Starts hidden even when the history tab was restored. It appears once selectTab(202)
        // runs.
        fabButton.hide();
        handler.sendMessageDelayed(handler.obtainMessage(102),1000);
    }
    

    /**
     * Fails at once with a readable message if the host lacks the listener interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnWordSelectedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWordSelectedListener");
        }

    }
    
    //Show more results and advance the list to show new items at the top
    public void showResults(ArrayList<WordEntry> entries)
    {	
        items = entries;
        if(adapter==null) {
            adapter = new DictionaryAdapter(getActivity(), new ArrayList<WordEntry>());
        }
        adapter.setEntries(items);
        adapter.setMode(tabType);
        if(tabType == 202)
            adapter.setShowAds(true);
        else
            adapter.setShowAds(false);
        // Keeps the same entry in view after the window slides. For example, firstItemIndex 96
        // minus 50 dropped rows gives position 46.
        recyclerView.scrollToPosition(firstItemIndex-skippedCount);
    }

    /**
     * With all set to true the whole table is cleared and entry is ignored, so the floating button
     * can pass null. Otherwise one row is removed by historyId.
     */
    public static void deleteHistory(WordEntry entry,boolean all) {

        if(all)
            Oxapp.getInstance().getDatabase().delete(AppConstants.recentTable,null,null);
        else
            Oxapp.getInstance().getDatabase().delete(AppConstants.recentTable,"_id=?",new String[] {entry.historyId+""});

    }

    /**
     * Runs on a SearchTask worker thread and builds the first page for the current tab. It returns
     * up to 200 favorites, the latest 100 history rows, or up to 100 rows matching the prefix.
     */
    protected ArrayList<WordEntry> queryWords(String letter) {
        Cursor c;

        ArrayList<WordEntry> list = new ArrayList<WordEntry>();

        // An empty keyword query falls back to words starting with "a" instead of returning
        // everything.
        if ( TextUtils.isEmpty(letter) && searchMode==0)
            letter = "a";
        if (tabType ==  191) {
            c = Oxapp.getInstance().getDatabase().rawQuery("SELECT * FROM "+ AppConstants.dictTable+" Where "+AppConstants.favoriteColumn+"=? Limit 200", new String[]{"1"});
            while (c.moveToNext()) {
                WordEntry item = new WordEntry();
                item.id = c.getInt(0);
                item.keyword = c.getString(1);
                item.definition = c.getString(2);
                item.favorite = c.getInt(3);
                list.add(item);

            }//while
            c.close();
            // Fewer than 100 favorites means nothing is left to page. For example, 40 gives true
            // and 150 gives false.
            endReached = list.size() < 100;

        }//if
        else if (tabType == 202) {
            if (adapter != null) {
                adapter.dirty = true;
            }

            c = Oxapp.getInstance().getDatabase().rawQuery("SELECT * FROM " + AppConstants.recentTable + " ORDER BY _id DESC LIMIT 100", null);
            while (c.moveToNext()) {
                WordEntry item = new WordEntry();
                item.historyId= c.getInt(0);
                item.id = c.getInt(1);
                item.keyword = c.getString(2);
                item.definition = c.getString(3);
                item.favorite = c.getInt(4);
                list.add(item);

            }//while
            c.close();
                // A history table shorter than 100 rows needs no further pages.
                endReached = list.size() < 100;



        } //if
        else
        {
            if(searchMode==0)
		     c = Oxapp.getInstance().getDatabase().rawQuery("SELECT * FROM "+ AppConstants.dictTable+" WHERE KeyWord like '"+letter.replace("'","''")+"%' LIMIT 100", null);
            else
                c = Oxapp.getInstance().getDatabase().rawQuery("SELECT * FROM "+ AppConstants.dictTable+" WHERE Defnition like '"+letter.replace("'","''")+"%' LIMIT 100", null);

            while (c.moveToNext()) {
                WordEntry item = new WordEntry();
                item.id = c.getInt(0);
                item.keyword = c.getString(1);
                item.definition = c.getString(2);
                item.favorite = c.getInt(3);
                list.add(item);

            }//while
            c.close();
        }

	
        return list;
    }

    //Show a fresh result list and scroll back to the top
        public void showTopResults(ArrayList<WordEntry> entries)
        {
            // Replaces items so that a later fetchPage pages on from this list.
            items = entries;
           if(adapter==null) {
                adapter = new DictionaryAdapter(getActivity(), new ArrayList<WordEntry>());
            }
            adapter.setEntries(items);
            adapter.setMode(tabType);
            if(tabType == 202)
                adapter.setShowAds(true);

            // A fresh result always starts at the top, unlike showResults, which keeps the reading
            // position.
            recyclerView.scrollToPosition(0);


    }

    /**
     * Implemented by the host activity. onItemClick calls it with null after storing the chosen
     * word.
     */
    public interface OnWordSelectedListener {
        public void onArticleSelected(View v);
    }

}
