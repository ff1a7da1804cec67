package ad.bridge;

/** The game-side hook that AdPluginProxy's callback stub is built with. */
public class AdInstance extends HookBase {
}
