package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.MessageController;
import com.meldevo.beam.views.MessageFragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessMessageScrollListener extends RecyclerView.OnScrollListener{

	
	public static String logTag = "EndlessScrollMessageListener";
	int firstVisibleItem, visibleItemCount, totalItemCount;
 
    /**
     * -1 marks "no layout pass yet"; after the first scroll it becomes 0, and loading clears only
     * when the item count grows past it.
     */
    private int previousTotal = -1; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private final int visibleThreshold = 30; // The minimum amount of items to have above your current scroll position
										// before loading more.
    
    private final MessageController conversationController = MessageController.getInstance();
    private final Context context;
    
    private final MessageFragment conversationView;
    private final LinearLayoutManager layoutManager;
    
    public EndlessMessageScrollListener(Context context, MessageFragment conversationView, LinearLayoutManager layoutManager) {
        this.context = context;
    	this.conversationView = conversationView;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    	super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    	super.onScrolled(recyclerView, dx, dy);
    	
    	try{
 
	        visibleItemCount = recyclerView.getChildCount();
	        totalItemCount = layoutManager.getItemCount();
	        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
	
	        if (loading) {
	            if (totalItemCount > previousTotal && previousTotal != -1) {
	                loading = false;
	                previousTotal = totalItemCount;
	            }
	        }
	        // Older messages load at the top, so the trigger is the first visible position being
	        // within 30 of the start.
	        if (!loading && (firstVisibleItem) <= (visibleThreshold)) {
	            // End has been reached
	        	
	        	com.meldevo.utils.Log.log(logTag, " onEndlessScroll: loading more entry");
	        	
	            //call controller to load next chunk of messages
	        	loadMore();
	            // Blocks further loads until the item count grows past previousTotal.
	            loading = true;
	        }
	        if(previousTotal == -1)previousTotal = 0;
    	}catch(Exception e){
    		//ignore any errors we might see while scrolling
    	}
    }
    
    public void loadMore(){
    	conversationController.loadMessagesFromTimestamp(50);
    }
	
	
	
}
