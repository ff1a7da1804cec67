/*
 * Binds each GameVideo to a cell that shows only its cover image, loaded with a 6 dp value
 * converted to pixels and a default placeholder, and registers clicks on the layout view.
 */
package ad.bridge;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.entity.GameVideo;
import com.ralmevo.center.R;

public class GameVideoCardAdapter extends BaseQuickAdapter<GameVideo,BaseViewHolder> {

    public GameVideoCardAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameVideo item) {
        helper.addOnClickListener(R.id.layout);
        ImageLoaderUtil.loadImage(helper.getView(R.id.image),item.cover_image, DensityUtils.dpToPx(BaseApplication.getHostContext(),6), R.drawable.default_bg);
    }
}
