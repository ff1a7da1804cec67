/*
 * Generic marker interface with no methods; BasePresenter stores one as its view.
 */
package ad.bridge;

public interface PresenterView<T> {
}
