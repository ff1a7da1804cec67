/*
 * An empty generic base that adds nothing to RecyclerView.Adapter.
 */
package ad.bridge;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractVideoAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

}
