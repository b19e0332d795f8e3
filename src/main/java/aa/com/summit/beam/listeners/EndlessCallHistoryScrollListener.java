package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.AvatarLoader;
import com.meldevo.beam.views.CallHistoryFragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessCallHistoryScrollListener extends RecyclerView.OnScrollListener{

	
	public static String logTag = "EndlessScrollCallHistoryListener";
	/**
	 * Same loading gate as the other endless scroll listeners.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;
 
    /**
     * -1 marks "no layout pass yet"; after the first scroll it becomes 0, and loading clears only
     * when the item count grows past it.
     */
    private int previousTotal = -1; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private final int visibleThreshold = 30; // The minimum amount of items to have below your current scroll position
										// before loading more.
    private int page = 0;
    
    private final AvatarLoader historyLoader = AvatarLoader.getInstance();
    private final Context context;
    
    private final CallHistoryFragment historyView;
    private final LinearLayoutManager layoutManager;
    
    public EndlessCallHistoryScrollListener(Context context, CallHistoryFragment historyView, LinearLayoutManager layoutManager) {
        this.context = context;
    	this.historyView = historyView;
        this.layoutManager = layoutManager;
    }
    
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    	super.onScrollStateChanged(recyclerView, newState);
    	
    	//hide the context menu whenever scrolling starts
    	if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
    		historyView.dismissPopup();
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
	            // Loading stays true until more items arrive, so one threshold crossing requests
	            // only one page.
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
	        	
	            // Pages start at 1 for the first loaded-on-scroll request; reset() returns to page
	            // 0.
	            page++;
	            //call loader to load the next entries
	            loadPage(page);
	            loading = true;
	        }
	        if(previousTotal == -1)previousTotal = 0;
    	}catch(Exception e){
    		//ignore any errors we might see while scrolling
    	}
    }
    
    public void loadPage(int page){
    	historyLoader.loadCallPage(context, page);
    }
    /**
     * Call when the list is reloaded so page counting and the loading gate start over.
     */
    public void reset(){
    	page = 0;
    	previousTotal = -1;
    	loading = true;
    }
    
    public int getPage(){
    	return this.page;
    }
	
	
	
}
