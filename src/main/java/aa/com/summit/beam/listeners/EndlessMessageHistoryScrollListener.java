package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.MessageHistoryController;
import com.meldevo.beam.views.MessageHistoryFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import oblafen.model.ConversationFilter;

public class EndlessMessageHistoryScrollListener extends RecyclerView.OnScrollListener{

	
	public static String logTag = "EndlessScrollMessageHistoryListener";
	int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * -1 marks "no layout pass yet"; after the first scroll it becomes 0, and loading clears only
     * when the item count grows past it.
     */
    private int previousTotal = -1; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private final int visibleThreshold = 30; // The minimum amount of items to have below your current scroll position
										// before loading more.
    private final MessageHistoryController historyController = MessageHistoryController.getInstance();
    private final MessageHistoryFragment messageListView;
    private final LinearLayoutManager layoutManager;
    
    public EndlessMessageHistoryScrollListener(MessageHistoryFragment messageListView, LinearLayoutManager layoutManager) {
    	this.messageListView = messageListView;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    	super.onScrollStateChanged(recyclerView, newState);
    	
    	//hide the context menu whenever scrolling starts
    	if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
        	messageListView.dismissContextMenu();
        }
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    	super.onScrolled(recyclerView, dx, dy);
    	
    	try{
 
	        visibleItemCount = recyclerView.getChildCount();
	        totalItemCount = layoutManager.getItemCount();
	        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
	
	        if (loading) {
	            // Loading stays true until the count grows, so one trigger is followed by one
	            // load.
	            if (totalItemCount > previousTotal && previousTotal != -1) {
	                loading = false;
	                previousTotal = totalItemCount;
	            }
	        }
	        // Triggers when 30 or fewer items remain below the first visible one.
	        if (!loading && (totalItemCount - visibleItemCount)
	                <= (firstVisibleItem + visibleThreshold)) {
	            // End has been reached
	        	
	        	com.meldevo.utils.Log.log(logTag, " onEndlessScroll: loading more entry");
	        	
	        	loadMoreIfEmpty();
	        	// Set even when loadMoreIfEmpty loads nothing, so with a filter or search active
	        	// no further trigger fires until the count grows or reset() is called.
	        	loading = true;
	        }
	        
	        if(previousTotal == -1)previousTotal = 0;
	        
    	}catch(Exception e){
    		//ignore any errors we might see while scrolling
    	}
    }
    
    
    /**
     * Loads more only for the unfiltered list with an empty search query.
     */
    public void loadMoreIfEmpty(){

    	if(historyController.getFilter() == ConversationFilter.ALL
    			&& historyController.getSearchQuery().length() == 0){
    		historyController.loadMore();
    	}
    }
    
    public void reset(){
    	previousTotal = -1;
    	loading = true;
    }
    
    
	
	
	
}
