/*
 * An adapter's backing list plus its header-row count.
 */
package ad.bridge;

import java.util.List;

/** An adapter that exposes the list it shows. */
public interface DataAdapter<T> {
    List<T> getData();

    int getHeaderLayoutCount();
}
