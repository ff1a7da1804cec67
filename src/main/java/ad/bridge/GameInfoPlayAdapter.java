/*
 * Binds each GameInfo to a cell showing its name, its play_game_number followed by a fixed suffix,
 * and its icon loaded with an 8 dp value converted to pixels and a default placeholder; clicks on
 * the layout view are registered.
 */
package ad.bridge;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.entity.GameInfo;
import com.ralmevo.center.R;

public class GameInfoPlayAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    public GameInfoPlayAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        helper.setText(R.id.tv,item.appName)
                .setText(R.id.amount,item.play_game_number+"人在玩")
                .addOnClickListener(R.id.layout);
        ImageLoaderUtil.loadImage(helper.getView(R.id.image),item.iconUrl, DensityUtils.dpToPx(BaseApplication.getHostContext(),8), R.drawable.default_bg);
    }
}
