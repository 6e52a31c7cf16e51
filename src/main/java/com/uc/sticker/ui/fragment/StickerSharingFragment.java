/*
 * Builds the sticker sharing screen. It reads the sticker, share links, mode key, source tag and
 * push title from the fragment arguments and hands each channel tap, with those values, to a
 * StickerPresenter. Every download state change is forwarded to the same presenter along with the
 * sticker and source tag. setProgressVisible, part of the SharingView contract, shows or hides one
 * channel's progress bar. The arguments must be set before initView runs, since getArguments is
 * read with no null check.
 */
package com.uc.sticker.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.loader.StickerDownloadListener;
import com.uc.sticker.loader.StickerPresenter;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.view.SharingView;

/**
 * 分享贴纸界面
 */
public class StickerSharingFragment extends DownloadObserverFragment implements View.OnClickListener, SharingView {
    
    /**
     * setProgressVisible selects these by channel number: 1 WhatsApp, 2 Messenger, 3 Twitter, 4
     * Facebook.
     */
    private ProgressBar whatsappProgress, messengerProgress,
            facebookProgress, twitterProgress;
    
    /**
     * modeKey goes to the WhatsApp, Messenger and Twitter clicks; shareUrl goes only to the
     * Facebook click.
     */
    private String modeKey, shareUrl, shareHomeUrl, shareFrom;
    String pushTitle;
    StickerDownloadListener presenter;

    private TitleHeadLayout titleHead;
    private Sticker sticker;

    @Override
    protected int getLayoutId() {
        return R.layout.app_sticker_sharing_layout;
    }

    @Override
    protected View getExtraView() {
        // This screen adds no extra view.
        return null;
    }

    @Override
    protected void initView() {
        titleHead = (TitleHeadLayout) contentView.findViewById(R.id.title_header);
        whatsappProgress = (ProgressBar) contentView.findViewById(R.id.pb_share_whatsapp);
        messengerProgress = (ProgressBar) contentView.findViewById(R.id.pb_share_mg);
        facebookProgress = (ProgressBar) contentView.findViewById(R.id.pb_share_fb);
        twitterProgress = (ProgressBar) contentView.findViewById(R.id.pb_share_tw);

        titleHead.setTitleText(R.string.sticker_sharing_tittle);
        titleHead.setVisibilityByRight(View.GONE);

        contentView.findViewById(R.id.app_sharing_facebook_column_layout).setOnClickListener(this);
        contentView.findViewById(R.id.app_sharing_whatsapp_column_layout).setOnClickListener(this);
        contentView.findViewById(R.id.app_sharing_messenger_column_layout).setOnClickListener(this);
        contentView.findViewById(R.id.rlLike_us_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.app_sharing_tw_column_layout).setOnClickListener(this);

        modeKey = getArguments().getString("MODE_KEY");
        shareUrl = getArguments().getString("SHARE_URL");
        shareHomeUrl = getArguments().getString("SHARE_HOME_URL");
        shareFrom = getArguments().getString("key_share_f");
        // A blank source tag is stored as the empty string before it reaches the presenter.
        if(FileTypeUtils.isBlank(shareFrom)) shareFrom = "";
        pushTitle = getArguments().getString("key_push_title");
        sticker = getArguments().getParcelable("SHARE_STICK");
        presenter = new StickerPresenter(this, this);
    }

    @Override
    public void setProgressVisible(int channel, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden bar takes up no layout space.
        int flag = visible ? View.VISIBLE : View.GONE; 
        switch (channel) {
        case 1:
            whatsappProgress.setVisibility(flag);
            break;
        case 2:
            messengerProgress.setVisibility(flag);
            break;
        case 3:
            twitterProgress.setVisibility(flag);
            break;
        case 4:
            facebookProgress.setVisibility(flag);
            break;
        // Channel numbers outside 1 to 4 are ignored.
        default:
            break;
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {
        super.onTaskStateChanged(task, state);
        // Every state is passed on, and the presenter decides which ones matter.
        presenter.onDownloadResult(task, sticker, state, shareFrom);
    }

    @Override
    public void onClick(View view) {
        // The like-us row is handled before the switch because it needs none of the sharing data.
        if (view.getId() == R.id.rlLike_us_facebook) {
            presenter.onLikeFacebookClick();

        } else {
            switch (view.getId()) {
            case R.id.app_sharing_facebook_column_layout:
                // Facebook gets shareUrl where the other channels get modeKey.
                presenter.onFacebookClick(sticker, shareUrl, shareFrom, pushTitle);
                break;
            case R.id.app_sharing_whatsapp_column_layout:
                presenter.onWhatsappClick(sticker, modeKey, shareFrom, pushTitle);
                break;
            case R.id.app_sharing_messenger_column_layout:
                presenter.onMessengerClick(sticker, modeKey, shareFrom, pushTitle);
                break;
            case R.id.app_sharing_tw_column_layout:
                presenter.onTwitterClick(sticker, modeKey, shareFrom, pushTitle);
                break;
            default:
                break;
            }
        }
    }
    
}
