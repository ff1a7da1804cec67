package ad.bridge;

/** Type of MyApplication's plugin configuration listener field. */
public class PluginConfigListener {
}
