/*
 * Binds a list of WordEntry items to a RecyclerView, inflating an ad row for entries flagged isAd
 * and a word row for the rest. The mode field decides what each word row's action button does: in
 * mode 202 it deletes the word from the recent table, otherwise it toggles the favorite flag, and
 * in mode 191 unmarking also drops the row. Word rows parse the entry's "|"-separated definition
 * into a short definition and a type, speak the keyword through the app's TextToSpeech, and
 * forward row clicks to an AdapterView.OnItemClickListener. The entries list is the caller's own
 * list and is edited in place on removals.
 */
package com.raltetra.frag;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.advancedenglish.R;
import com.raltetra.engamharicdictionary.Oxapp;
import com.raltetra.engamharicdictionary.WordEntry;

import java.util.ArrayList;

public class DictionaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	Context context;
	/**
	 * selectedPosition of -1 means no row is selected; mode starts at 180, which is neither 202
	 * nor 191, so the action button toggles favorites.
	 */
	int selectedPosition=-1, mode=180;
	TextToSpeech tts;
	private AdapterView.OnItemClickListener itemClickListener;
	ArrayList<WordEntry> entries;
	private FavoriteListener favoriteListener;
	/**
	 * When set, setEntries splices this entry into each new list it receives.
	 */
	private WordEntry pendingEntry;
	/**
	 * View type returned for ad entries; every other entry gets the default type from super.
	 */
	static int VIEW_TYPE_AD = 593;
	boolean dirty;

	public DictionaryAdapter(Context context, ArrayList<WordEntry> entries) {
		this.context = context;
		this.entries = entries;
		this.tts=Oxapp.getInstance().getTextToSpeech();
		Oxapp.getInstance().shouldShowAds();
	}

	/**
	 * Deletes the recent-words row whose _id matches and reports whether any row went away, so the
	 * caller drops the item from the list only after a real delete.
	 */
	private boolean deleteEntry(int id) {
		int res = Oxapp.getInstance().getDatabase().delete(AppConstants.recentTable, "_id=?", new String[]{""+id});
		return res>0;
	}

	/**
	 * Inflates native_adview_layout for VIEW_TYPE_AD and dict_adaptor for any other type; parent
	 * is passed only for layout params, not attached.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowView = null;
		if(viewType == VIEW_TYPE_AD){
			LayoutInflater inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.native_adview_layout, parent, false);
			return new AdViewHolder(rowView);
		}else{
			LayoutInflater inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.dict_adaptor, parent, false);
			return new WordViewHolder(rowView);
		}	
	}

	/**
	 * Returns null instead of throwing for any index outside 0..getItemCount()-1, e.g. -1 or the
	 * list size.
	 */
	public WordEntry getEntry(int index){
		if(index<0||index>(getItemCount()-1))return null;
		return entries.get(index);
	}
	
	/**
	 * Redraws all rows so the new selection can be shown.
	 */
	public void setSelectedPosition(int rowIndex) {
		this.selectedPosition = rowIndex;
		notifyDataSetChanged();
	}

	/**
	 * Clears the selection but does not refresh, so rows already bound keep their old button icon
	 * until they are rebound.
	 */
	public void setMode(int mode) {
		this.mode=mode;
		this.selectedPosition=-1;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		this.itemClickListener = listener;
	}

	/**
	 * A pending entry goes to index 3 when the list has more than three items, else to the end;
	 * e.g. a 5-item list becomes 6 items with it fourth, a 3-item list gets it last. The passed
	 * list itself is modified.
	 */
	public void setEntries(ArrayList<WordEntry> ents) {
		this.entries=ents;
		if(this.pendingEntry != null && this.entries != null){
			if(this.entries.size()> 3)
				this.entries.add(3, pendingEntry);
			else this.entries.add(pendingEntry);
		}
		this.notifyDataSetChanged();
	}
	
	public void setShowAds(boolean showAds){
	}

	/**
	 * Reads isAd from the entry at that position; ads map to 593, words to the default type.
	 */
	@Override
	public int getItemViewType(int position) {
		if(this.getEntry(position).isAd){
			return VIEW_TYPE_AD;
		}
		return super.getItemViewType(position);
	}

	/**
	 * entries must be non-null here; an empty list shows no rows.
	 */
	@Override
	public int getItemCount() {
		return entries.size();
	}

	/**
	 * Called after a favorite is toggled; the code here passes 1 whether the word was marked or
	 * unmarked.
	 */
	public interface FavoriteListener{
		public void onFavoriteChanged(int fav);
	}

	/**
	 * Sends a null parent and the clicked view's id as the id argument; with no listener the click
	 * is ignored.
	 */
	private void notifyItemClick(int adapterPosition, View v) {
		if(this.itemClickListener != null)
			this.itemClickListener.onItemClick(null, v, adapterPosition, v.getId());
	}

	/**
	 * Any exception while binding is printed and the row stays partly bound, so one bad entry does
	 * not stop the list.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		try {
			if(viewHolder instanceof AdViewHolder){
				((AdViewHolder) viewHolder).bind(getEntry(position));
			}else{//Normal Entry
				((WordViewHolder) viewHolder).bind(getEntry(position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids are just positions, so they shift when rows are removed.
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Shows the ad view that an ad entry carries.
	 */
	private class AdViewHolder extends RecyclerView.ViewHolder{

		public View adContainer;

		public AdViewHolder(View itemView) {
			super(itemView);
			this.adContainer = itemView.findViewById(R.id.adContainer);
		}

		public void bind(WordEntry wordEntry){
			if(wordEntry.adView!= null){
				((CardView) this.adContainer).removeAllViews();
				// A View can have only one parent, so the ad view is detached from whatever
				// container held it before, or addView would throw.
				if(wordEntry.adView.getParent()!= null)
					((ViewGroup) wordEntry.adView.getParent()).removeAllViews();
				((CardView) this.adContainer).addView(wordEntry.adView);
			}
		}



	}

	/**
	 * Word row; the whole row is its own click listener and forwards to notifyItemClick.
	 */
	public class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		View rowView;

		public WordViewHolder(View itemView) {
			super(itemView);
			this.rowView = itemView;

			rowView.setOnClickListener(this);
		}

		/**
		 * Looks up the child views on each bind and rebuilds icons, listeners and texts from the
		 * entry.
		 */
		public void bind(WordEntry entry){
			TextView kwordTv = rowView.findViewById(R.id.kwordtv);
			TextView disctTv = rowView.findViewById(R.id.disctv);
			TextView typeTV = rowView.findViewById(R.id.typeTv);
			ImageButton speakBtn = rowView.findViewById(R.id.speakBtn);
			ImageButton faButton = rowView.findViewById(R.id.fav_list_btn1);
			// 202: delete mode
			if(mode == 202) faButton.setImageResource(R.drawable.ic_action_delete);
			else if(entry.favorite!=null && entry.favorite>=1) faButton.setImageResource(R.drawable.ic_star_selected);
			else faButton.setImageResource(R.drawable.ic_star_unselected);
			// Keeps the accessibility description in step with the button's current action.
			faButton.setContentDescription(context.getString(mode == 202 ? R.string.delete : R.string.favorite));

			faButton.setVisibility(View.VISIBLE);
			// In delete mode the list item goes only if the database delete succeeded; otherwise
			// the flag is flipped on the entry itself (null counts as not favorite), the icon
			// changes or, in mode 191, the row is removed, and the state is persisted.
			faButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode == 202) {//Delete the entry from the recent words table
						if (deleteEntry(entry.historyId)) {
							entries.remove(getAdapterPosition());
							notifyItemRemoved(getAdapterPosition());
						}
					} else {//Toggle the favorite state.
						if(entry.favorite != null && entry.favorite >= 1){//Already a favorite: unmark it
							entry.favorite = 0;
							if (191 == mode) {//Favorites list: remove the item from the view
								entries.remove(getAdapterPosition());
								notifyItemRemoved(getAdapterPosition());
							} else {
								((ImageView) v).setImageResource(R.drawable.ic_star_unselected);
							}
						}else {//Not a favorite word yet. so favorite it
							entry.favorite=1;//set the favorite flag so the next time the listview refreshes, it remembers correctly.
							((ImageView) v).setImageResource(R.drawable.ic_star_selected);
						}
						//in any case, persist the favorite state
						Oxapp.getInstance().updateFavorite(entry);
						if(favoriteListener != null)favoriteListener.onFavoriteChanged(1);
					}
				}
			});

			speakBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Speaks only the text before the first "(", e.g. "run (verb)" gives "run ". A
					// shorter-than-two-character result such as "I" from "I(pron)" gets a trailing
					// period.
					String keyword = ""+entry.keyword.split("\\(")[0];
					if(keyword.length()< 2) keyword+=".";
					tts.speak(keyword, TextToSpeech.QUEUE_FLUSH, null);
				}
			});
			kwordTv.setText(entry.keyword);
			String definition="";
			// The first segment starting with "=" becomes the definition with every "=" removed,
			// e.g. "=to move fast" gives "to move fast".
			String defs[] = entry.definition.split("\\|");
			for(String s: defs){
				if(s.startsWith("=")){
					definition = s.replace("=", "");
					break;
				}
			}
			// Fallback when no "=" segment exists: strip the keyword#|*|* prefix, keep the text
			// between the first and second "#" if a "#" remains, then drop "*" and turn "|" into
			// ": " and "->" into "see also > ". E.g. keyword "go" with "go#|*|*move|away" gives
			// "move: away".
			if(TextUtils.isEmpty(definition)){
				String td =entry.definition.replace(entry.keyword+"#|*|*", "");
				if(td.contains("#")){
					String parts[] = td.split("#");
					definition=parts[1];
				}else definition = td;
				definition=definition.replace("*","").replace("|", ": ").replace("->", "see also > ");
			}
			String type="";
			// The type is the first segment that starts with "*" and has more than one character,
			// with "*" removed and "->" turned into "see: "; e.g. "*v" shows as "[v] ".
			for(String s: defs){
				if(s.startsWith("*") && s.length()> 1){
					type = s.replace("*", "").replace("->", "see: ");
					break;
				}
			}
			// Overwrites the earlier text, dropping each "amp;" so "R&amp;D" shows as "R&D".
			kwordTv.setText(entry.keyword.replace("amp;", ""));
			typeTV.setText("["+type+"] ");
			disctTv.setText(definition);
		}

		//Interface implementations for the rowView
		@Override
		public void onClick(View v) {
			notifyItemClick(this.getAdapterPosition(), v);
		}
	}

}
