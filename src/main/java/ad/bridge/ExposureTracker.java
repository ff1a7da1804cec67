/*
 * Records when list items in a RecyclerView come on screen and sends one "game_exposure" event for
 * a GameInfo item that stayed visible for at least 600 ms. When a child view attaches, the
 * matching data item gets its explosureTime stamped. When it detaches, or when exposeVisibleItems
 * sweeps the visible range, exposeItem measures the elapsed time and reports. Call setAdapter and
 * setRecyclerView before register(). The adapter must also be a DataAdapter, because every lookup
 * casts to it.
 */
package ad.bridge;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannevel.box.entity.GameInfo;

import java.util.HashMap;

public class ExposureTracker<T extends RecyclerView.Adapter, V extends ExposureItem>
		implements RecyclerView.OnChildAttachStateChangeListener {
	
	private T adapter;
	private RecyclerView recyclerView;
	/**
	 * Reporting is gated on this flag, so exposures are only sent between register() and
	 * unregister().
	 */
	private boolean registered = false;
	
	public void setAdapter(T adapter) {
		this.adapter = adapter;
	}
	
	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}
	
	public void register() {
		if (recyclerView != null) {
			recyclerView.addOnChildAttachStateChangeListener(this);
			registered = true;
		}
	}
	
	public void unregister() {
		if (recyclerView != null) {
			recyclerView.removeOnChildAttachStateChangeListener(this);
			registered = false;
		}
	}
	
	@Override
	public void onChildViewAttachedToWindow(View view) {
		
		RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
		if (viewHolder != null) {
			// Adapter positions include header rows, so subtracting getHeaderLayoutCount gives the
			// index into getData(). For example, position 3 with 1 header maps to data index 2.
			int i = viewHolder.getAdapterPosition() - ((DataAdapter) adapter).getHeaderLayoutCount();
			// The index must fit both the adapter count and the data list, so header rows and an
			// empty list stamp nothing.
			if (i >= 0 && i < adapter.getItemCount() && ((DataAdapter) adapter).getData().size() > 0 && i < ((DataAdapter) adapter).getData().size()) {
				Object object = ((DataAdapter) adapter).getData().get(i);
				// This stamp is the start time that exposeItem later subtracts from the current
				// time.
				if (object != null && object instanceof ExposureItem) {
					((ExposureItem) object).explosureTime = System.currentTimeMillis();
				}
			}
		}
	}
	
	@Override
	public void onChildViewDetachedFromWindow(View view) {
		
		RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
		if (viewHolder != null) {
			// Each view leaving the screen triggers the exposure check for its item.
			exposeItem(viewHolder.getAdapterPosition());
		}
	}
	
	public void exposeItem(int i) {
		// Uses the same header offset as the attach callback so both resolve to the same data
		// item.
		i -= ((DataAdapter) adapter).getHeaderLayoutCount();
		int count = adapter.getItemCount();
		if (i >= 0 && i < count && ((DataAdapter) adapter).getData().size() > 0 && i < ((DataAdapter) adapter).getData().size()) {
			Object object = ((DataAdapter) adapter).getData().get(i);
			if (object != null && object instanceof GameInfo) {
				GameInfo gameInfo = (GameInfo) object;
				long duration = System.currentTimeMillis() - gameInfo.explosureTime;
				// isExplosured is set before the event is sent, so each item reports once. A short
				// view does not consume it: attached at t=1000 and checked at t=1500 gives 500 ms,
				// so nothing is sent and a later check may still report.
				if (registered && !gameInfo.isExplosured && duration >= 600) {
					gameInfo.isExplosured = true;
					if (gameInfo != null) {
						// The reported position comes from the item's own field, not from the list
						// index i.
						HashMap<String, String> paramMap = EventParams.buildParams(null, null, null, null, gameInfo.position + "");
						paramMap.put("game_id", gameInfo._id);
						StatsReporter.trackEvent("game_exposure", paramMap);
						
						LogUtil.logTagged("exposureUtils_for_live", "exposureImp gameInfo._id:" + gameInfo._id + " i:" + i);
					}
				}
			}
		}
	}
	
	/**
	 * Only LinearLayoutManager and its subclasses are handled; any other layout manager sends
	 * nothing. With no visible items both positions are RecyclerView.NO_POSITION (-1), and
	 * exposeItem rejects the resulting negative index.
	 */
	public void exposeVisibleItems() {
		if (recyclerView != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
				int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
				LogUtil.logTagged("exposureUtils_for_live", "统计新闻列表当前屏的曝光  @firstItemPosition = " + firstItemPosition + ", @lastItemPosition = " + lastItemPosition);
				for (int i = firstItemPosition; i <= lastItemPosition; i++) {
					exposeItem(i);
				}
			}
		}
	}
}
