/*
 * Shows a four-row menu for one live channel: favorite toggle, channel list, error report and
 * source choice. showChannel stores the channel, shows the dialog and sets the heart icon from the
 * saved favorite state. Each row's focus listener marks that row's icon selected. Each click
 * either toggles the favorite in place or opens another dialog and dismisses this one. The click
 * handlers read the channel and favorite flag set by showChannel.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actiontv.tv.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.FavoriteChannels;
import com.lanvelor.util.PlayerManager;

public class ChannelOptionsDialog extends BaseDialog {
    /**
     * Set only by showChannel and null until then; the favorite and source handlers skip their
     * channel work while it is null.
     */
    private LiveChannelInfo channel;

    private LinearLayout favoriteLayout;
    private LinearLayout playerLayout;
    private LinearLayout reportLayout;
    private LinearLayout sourceLayout;
    private ImageView favoriteIcon;
    /**
     * Local copy of the saved favorite state, used only to pick the icon; loaded in showChannel
     * and flipped on every favorite click.
     */
    private boolean favorite;

    public ChannelOptionsDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_channel_options);
        favoriteLayout = findViewById(R.id.ll_favorite);
        playerLayout = findViewById(R.id.ll_player);
        reportLayout = findViewById(R.id.ll_report);
        favoriteIcon = findViewById(R.id.iv_favorite);
        sourceLayout = findViewById(R.id.ll_source);

        favoriteLayout.setOnFocusChangeListener((v, hasFocus) -> onFavoriteFocusChange(v, hasFocus));
        favoriteLayout.setOnClickListener((view)-> onFavoriteClick(view));

        playerLayout.setOnFocusChangeListener((v, hasFocus) -> onPlayerFocusChange(v, hasFocus));
        playerLayout.setOnClickListener((view) -> onPlayerClick(context, view));

        reportLayout.setOnFocusChangeListener((v, hasFocus) -> onReportFocusChange(v, hasFocus));
        reportLayout.setOnClickListener((view) -> onReportClick(view));

        sourceLayout.setOnFocusChangeListener((v, hasFocus) -> onSourceFocusChange(v, hasFocus));
        sourceLayout.setOnClickListener((view) -> onSourceClick(context, view));
    }

    private void onFavoriteFocusChange(View view, boolean focused) {
        // Marks the icon selected while the row has focus, so its drawable can show the focused
        // state.
        favoriteIcon.setSelected(focused);
    }

    /**
     * The flag is flipped on its own, separately from the saved toggle, so the icon follows the
     * flag even when no channel is set.
     */
    private void onFavoriteClick(View view) {
        if (favorite) {
            favorite = false;
        } else {
            favorite = true;
        }

        if (channel != null) {
            FavoriteChannels.toggleFavorite(getContext(), channel);
        }

        // Example: favorite was false, this click makes it true, so icon_favorite_on is chosen.
        int resId = R.drawable.icon_favorite_off;
        if (favorite)
            resId = R.drawable.icon_favorite_on;
        favoriteIcon.setImageResource(resId);
    }

    private void onPlayerFocusChange(View view, boolean focused) {
        findViewById(R.id.iv_player).setSelected(focused);
    }

    /**
     * The dialog's context is cast to FullScreenPlayerActivity to open the channel list, so this
     * dialog must be built with that activity; it closes afterwards.
     */
    private void onPlayerClick(Context context, View view) {
        ((FullScreenPlayerActivity)context).showChannelListDialog();
        dismiss();
    }

    private void onReportFocusChange(View view, boolean focused) {
        findViewById(R.id.iv_report).setSelected(focused);
    }

    private void onReportClick(View view) {
        // 6000 is passed through as the dialog type.
        ErrorReportDialog dialog = new ErrorReportDialog(getContext(), channel, 6000);
        // -1 is passed as the position to showReport.
        dialog.showReport(-1);
        dismiss();
    }

    private void onSourceFocusChange(View view, boolean focused) {
        findViewById(R.id.iv_source).setSelected(focused);
    }

    private void onSourceClick(Context context, View view) {
        // The new source applies only when this dialog closes with getSelected true; its selected
        // index then becomes the player's path position.
        ResourceSelectDialog dialog = new ResourceSelectDialog(context, -1);
        dialog.setOnDismissListener((dlg)-> {
            if (dialog.getSelected()) {
                PlayerManager.getInstance().setPathPos(dialog.getSelectedIndex());
            }

        });
        // Without a channel from showChannel there are no sources to list.
        if (channel != null) {
            dialog.showItems(channel.getUrl());
        }
        // This menu closes at once, whether or not the source dialog was shown.
        dismiss();
    }

    public void showChannel(LiveChannelInfo channel) {
        // Stored before show() so that every click handler sees the new channel.
        this.channel = channel;
        show();
        // With a null channel the flag keeps its earlier value, and the icon shows that value.
        if (this.channel != null) {
            favorite = FavoriteChannels.isFavorite(this.channel.getDname());
        }

        int resId = R.drawable.icon_favorite_off;
        if (favorite)
            resId = R.drawable.icon_favorite_on;
        favoriteIcon.setImageResource(resId);
    }
}
