/*
 * Abstract presenter with lifecycle hooks that subclasses implement, a public view set through
 * setView, and an integer status kept in an AtomicInteger so a status set on one thread is seen by
 * reads on another.
 */
package ad.bridge;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasePresenter<T> {

    public PresenterView view;

    private final AtomicInteger status = new AtomicInteger(0);

    public final void setStatus(final int newStatus) {
        status.getAndSet(newStatus);
    }

    public int getStatus() {
        return status.get();
    }

    public abstract void onUpdate(T change);

    public abstract void onLoad(Object params);

    public abstract void onAttach(Object params);

    public abstract void onDestroy();

    public abstract boolean onValidate(Object params);

    public void setView(PresenterView view) {
        this.view = view;
    }

}
