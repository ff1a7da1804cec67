/*
 * Builds the app's modal dialogs on the BaseDialog style: a permission-denied prompt, a privacy
 * and user-agreement prompt with tappable links, a generic two-button prompt, a game-invite card
 * and a download-progress box. Each factory inflates a layout, finds its views by id, fills them
 * and wires click listeners that close the dialog and, where given, call back to the caller or
 * open another screen. The permission and agreement factories return the dialog unshown, so the
 * caller must call show(); the other three show it before returning. Results reach the caller only
 * through the ConfirmCallback and ButtonCallback interfaces declared here.
 */
package ad.bridge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lannevel.box.ui.activity.GameDetailActivity;
import com.lannevel.box.ui.activity.X5WebViewActivity;
import com.ralmevo.center.R;

import java.util.HashMap;

public class DialogHelper {

    /**
     * Shared Glide options for round avatars; the same default head drawable is shown while
     * loading, when the load fails, and when the URL is null, which is Glide's fallback case.
     */
    private static RequestOptions defaultRequestOptions = RequestOptions
            .bitmapTransform(new CircleCrop())
            .placeholder(R.drawable.defaulthead)
            .error(R.drawable.defaulthead)
            .fallback(R.drawable.defaulthead);

    /**
     * 权限被拒绝弹窗
     */
    public static Dialog createPermissionNeverAskDialog(final Context context, String title) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        // Not cancelable, so the back key cannot close it; only the two buttons dismiss it.
        dialog.setCancelable(false);
        TextView contentView = dialog.findViewById(R.id.tv_permisstion_content);
        TextView closeBtn = dialog.findViewById(R.id.btn_close);
        TextView okBtn = dialog.findViewById(R.id.btn_ok);
        // A null or empty title keeps whatever text the layout already defines.
        if(!TextUtils.isEmpty(title)){
            contentView.setText(title);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's system settings page so the user can grant the permission by
                // hand, then closes the prompt.
                PermissionHelper.openAppSettings(context);
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 协议弹窗
     */
    public static Dialog createOpenInfoProtectedDialog(final Context context, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        TextView agreeBtn = dialog.findViewById(R.id.dialog_ok);
        // The dialog_ok button only closes the dialog and reports nothing to the caller.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView disagreeBtn = dialog.findViewById(R.id.dialog_cancel);
        // The dialog_cancel button calls the callback but does not dismiss, so the dialog stays up
        // unless the callback closes it; a null callback makes this button do nothing.
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onConfirm();
                }
            }
        });

        TextView body3= dialog.findViewById(R.id.dialog_description3);
        SpannableString body3String = new SpannableString(context.getResources().getString(R.string.info_protected_desc3));
        SpannableString andString = new SpannableString(context.getResources().getString(R.string.and));

        SpannableString span2String = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));

        // The span runs from 0 to the string's length, so a tap anywhere on the link text opens
        // the privacy policy in the web view, with a title and a black-title flag passed as
        // extras.
        span2String.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.logTagged("devtag", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppUrls.privacyPolicyUrl,
                        new X5WebViewActivity.IntentConfigurator() {
                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "隐私政策");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed color without an underline, overriding the default
                // link styling applied by super.
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, span2String.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString span3String = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        // Same as the privacy span, but opens the user-agreement URL under its own title.
        span3String.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.logTagged("devtag", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppUrls.userPolicyUrl,
                        new X5WebViewActivity.IntentConfigurator() {
                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "用户协议");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, span3String.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appends rather than sets, so any text the layout puts in this view stays in front; the
        // pieces go in order: lead text, privacy link, joining word, user-agreement link.
        body3.append(body3String);
        body3.append(span2String);
        body3.append(andString);
        body3.append(span3String);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans and
        // the links would be dead.
        body3.setMovementMethod(LinkMovementMethod.getInstance());
        // Outside touches cannot close it, but setCancelable is left at its default, so the back
        // key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Invoked when the agreement dialog's dialog_cancel button is tapped.
     */
    public interface ConfirmCallback{
        public void onConfirm();
    }

    /**
     * 通用的 左右弹窗
     */
    public static Dialog createLeftRightDialog(final Context context, String title, String desc, String leftText,
                                               String rightText, int icon, DialogInterface.OnDismissListener dismissListener,
                                               ButtonCallback buttonCallback){
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView titleTv = dialog.findViewById(R.id.content_text);
        TextView leftBtn = dialog.findViewById(R.id.btn_left);
        TextView rightBtn = dialog.findViewById(R.id.btn_right);

        // Title and description are hidden with GONE when null or empty, so the layout collapses
        // instead of leaving a blank gap.
        if(TextUtils.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
        }else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }


        // Labels are set as given; a null label shows as empty text.
        leftBtn.setText(leftText);
        rightBtn.setText(rightText);

        TextView desTv =  dialog.findViewById(R.id.desc);
        if(TextUtils.isEmpty(desc)){
            desTv.setVisibility(View.GONE);
        }else {
            desTv.setVisibility(View.VISIBLE);
            desTv.setText(desc);
        }

        ImageView iconImg = dialog.findViewById(R.id.icon);
        // Both -1 and 0 mean no icon: passing 0 hides the ImageView, while any other value is used
        // as a drawable resource id.
        if(icon == -1 || icon == 0){
            iconImg.setVisibility(View.GONE);
        }else {
            iconImg.setVisibility(View.VISIBLE);
            iconImg.setImageResource(icon);
        }
        if(dismissListener != null){
            dialog.setOnDismissListener(dismissListener);
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back; with a null callback each button is a plain
                // close.
                dialog.dismiss();
                if(buttonCallback != null){
                    buttonCallback.clickLeftBtn();
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(buttonCallback != null){
                    buttonCallback.clickRightBtn();
                }
            }
        });

        // Unlike the permission and agreement factories, this one shows the dialog before
        // returning it.
        dialog.show();
        return dialog;
    }

    /**
     * Tells the caller which of the two buttons was tapped, after dismiss has been called.
     */
    public interface ButtonCallback{
        void clickLeftBtn();
        void clickRightBtn();
    }


    /**
     * 游戏的分享弹窗
     */
    public static Dialog createGameShareDialog(final Context context, String iconUrl, final String gameName, final String gameId,
                                               String fromIconUrl, String fromName){
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_game_share_from_pro);
        TextView gameNameTv = dialog.findViewById(R.id.game_name);
        gameNameTv.setText(gameName);
        TextView fromNameTv = dialog.findViewById(R.id.from_name);
        fromNameTv.setText(fromName);
        ImageView game_icon = dialog.findViewById(R.id.game_icon);
        // The game icon goes through the rounded-corner loader with an 8dp radius converted to
        // pixels; the sender avatar below uses Glide with the circle-crop options.
        ImageLoaderUtil.loadRoundImage(game_icon, iconUrl, DensityUtils.dpToPx(context, 8.0F), R.drawable.default_bg);

        ImageView from_avatar = dialog.findViewById(R.id.from_avatar);

        Glide.with(context).load(fromIconUrl)
                .apply(defaultRequestOptions)
                .into(from_avatar);

        dialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen for gameId; here the "from" extra is an int, while the
                // stats map below uses a string source tag.
                Intent intent = new Intent(context, GameDetailActivity.class);
                intent.putExtra("id", gameId);
                intent.putExtra("name", gameName);
                intent.putExtra("from", 3);
                context.startActivity(intent);

                // Reports a game_detail event tagged with the game id and the invite-pop source.
                HashMap<String, String> h = new HashMap<>();
                h.put("game_id", gameId);
                h.put("from", "invite_pop");
                StatsReporter.trackEvent("game_detail", h);

                // Dismissed only after the activity start and the stats report.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The back key cannot close it; only the close and play buttons do.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a non-cancelable progress dialog with no buttons wired, so the caller must keep the
     * returned Dialog and dismiss it when the download ends.
     */
    public static Dialog createApkDownloadDialog(final Context context){
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_apk_download_progress);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


}
