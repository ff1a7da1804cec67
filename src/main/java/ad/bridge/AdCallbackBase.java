package ad.bridge;

/** AdCallback.AdCallbackBase under its top-level name. */
public abstract class AdCallbackBase extends AdCallback.AdCallbackBase {
}
