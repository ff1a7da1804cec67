/*
 * Binds each GameInfo to a card cell: its name goes into the text view, clicks on the layout view
 * are registered, and the icon loads with a 6 dp value converted to pixels and a default
 * placeholder.
 */
package ad.bridge;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.entity.GameInfo;
import com.ralmevo.center.R;

public class GameInfoCardAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    public GameInfoCardAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        helper.setText(R.id.tv,item.appName)
                .addOnClickListener(R.id.layout);
        ImageLoaderUtil.loadImage(helper.getView(R.id.image),item.iconUrl, DensityUtils.dpToPx(BaseApplication.getHostContext(),6), R.drawable.default_bg);
    }



}
